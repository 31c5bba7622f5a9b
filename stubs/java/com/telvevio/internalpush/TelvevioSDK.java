/*
 * Stand-in for the push service's SDK, which can't be had here: it only logs its init.
 */
package com.telvevio.internalpush;

import android.app.Application;
import android.util.Log;

public class TelvevioSDK {
    private static final String TAG = "TelvevioSDK";

    public static void init(Application application) {
        Log.i(TAG, "push init " + application.getPackageName());
    }
}
