package main.java.com.puzzle.miniworld;

import android.content.Context;
import android.util.Log;

/**
 * Default uncaught-exception handler: logs the crash, then hands it on to the handler that was
 * there before.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "MyCrashHandler";
    private static final MyCrashHandler sInstance = new MyCrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    public static MyCrashHandler getInstance() {
        return sInstance;
    }

    public void register(Context context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Registered again (a second onCreate), the handler must not hand the crash on to itself.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "crash in " + thread.getName() + " (" + mContext.getPackageName() + ")", ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
