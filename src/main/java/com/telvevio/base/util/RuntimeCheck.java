/*
 * Posts delayed work to the main thread through one shared Handler on the main looper. The handler
 * is built by init or lazily on first use.
 */
package com.telvevio.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RuntimeCheck {
    private static Handler sMainHandler;

    public static void init(Context context) {
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs the task on the main looper after delayMillis.
     */
    public static void runOnMainThread(Runnable runnable, long delayMillis) {
        // init ignores its context, so passing null still builds the handler.
        if (sMainHandler == null) {
            init(null);
        }
        sMainHandler.postDelayed(runnable, delayMillis);
    }
}
