/*
 * Application class that runs at process start: it registers a crash handler, then initializes the
 * channel base application and the push SDK, passing itself as the context each time. A private
 * helper reads the app's label from the package manager.
 */
package com.dravorio.miniworld;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;

import com.torsavo.cnchannel.channel.BaseApplication;
import com.telvevio.internalpush.TelvevioSDK;

import main.java.com.puzzle.miniworld.MyCrashHandler;

public class GameApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // The crash handler is registered before the channel and push initializations that follow
        // it.
        MyCrashHandler.getInstance().register(this);

        BaseApplication.getInstance().onCreate(this);

        TelvevioSDK.init(this);
    }

    private String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }
}
