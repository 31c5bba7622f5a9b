package com.torsavo.cnchannel.channel;

import com.torsavo.cnchannel.base.AbsApplication;

/**
 * The channel's application part: one shared instance, started from GameApp.onCreate.
 */
public class BaseApplication extends AbsApplication {
    private static final BaseApplication sInstance = new BaseApplication();

    public static BaseApplication getInstance() {
        return sInstance;
    }
}
