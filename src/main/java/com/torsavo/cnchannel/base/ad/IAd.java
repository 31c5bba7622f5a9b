/*
 * Contract for one ad unit driven from an Activity. After its SDK is initialised, it loads, tells
 * whether it can be shown and shows itself, while intents, pause, resume and the back key are
 * forwarded to it.
 */
package com.torsavo.cnchannel.base.ad;

import android.app.Activity;
import android.content.Intent;

import com.torsavo.cnchannel.base.report.IInfocReport;

public interface IAd {
    void setIInfocReport(IInfocReport report);

    void initSdk(Activity activity);

    void prepareAd(Activity activity, boolean isAsync);

    boolean canAdShow(Activity activity);

    boolean showAd(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onResume(Activity activity);

    /**
     * true when the ad took the back press.
     */
    boolean onBackPressed(Activity activity);
}
