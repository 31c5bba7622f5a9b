package com.torsavo.cnchannel.base;

import android.app.Activity;
import android.content.Intent;

/**
 * The Activity lifecycle as the pay agents and their holder receive it.
 */
public interface IActivity {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);

    /**
     * true when the back press is consumed.
     */
    boolean onBackPressed(Activity activity);
}
