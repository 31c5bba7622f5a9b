/*
 * Reads the device's ANDROID_ID through an application context that init must store first; before
 * init, getAndroidId has no context to use.
 */
package com.telvevio.base.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

public class TelvevioNativeUtil {
    private static Context sContext;

    public static void init(Activity activity) {
        sContext = activity.getApplicationContext();
    }

    /**
     * The device's ANDROID_ID setting.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
