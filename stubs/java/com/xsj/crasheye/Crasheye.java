/*
 * Stand-in for the Crasheye crash-report service, which can't be had here: it logs what it is
 * given.
 */
package com.xsj.crasheye;

import android.content.Context;
import android.util.Log;

public class Crasheye {
    private static final String TAG = "Crasheye";

    public static void setChannelID(String channelId) {
        Log.i(TAG, "channel " + channelId);
    }

    public static void initWithMonoNativeHandle(Context context, String appKey) {
        Log.i(TAG, "init " + appKey);
    }
}
