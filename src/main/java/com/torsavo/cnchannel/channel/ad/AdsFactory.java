package com.torsavo.cnchannel.channel.ad;

import android.app.Application;

import com.torsavo.cnchannel.base.ad.IAd;
import com.torsavo.cnchannel.base.ad.IAdListener;

/**
 * Hands out the channel's ads: index 1 is the splash (interstitial) ad, index 2 the in-game
 * (reward video) ad. Each is made on its first request and kept.
 */
public class AdsFactory {
    public static final int AD_SPLASH = 1;
    public static final int AD_INGAME = 2;
    private static AdsFactory sInstance = null;
    private boolean mSdkInited = false;
    private ChannelAd mSplashAd;
    private ChannelAd mInGameAd;

    public static synchronized AdsFactory getInstance() {
        if (sInstance == null) {
            sInstance = new AdsFactory();
        }
        return sInstance;
    }

    public void InitAdSdk(Application application) {
        if (!mSdkInited) {
            ChannelAd.initService(application);
            mSdkInited = true;
        }
    }

    /**
     * null for an unknown index. A non-null listener replaces the one the ad holds.
     */
    public IAd getAdInstance(int index, IAdListener listener) {
        ChannelAd ad;
        if (index == AD_SPLASH) {
            if (mSplashAd == null) {
                mSplashAd = new ChannelAd(index);
            }
            ad = mSplashAd;
        } else if (index == AD_INGAME) {
            if (mInGameAd == null) {
                mInGameAd = new ChannelAd(index);
            }
            ad = mInGameAd;
        } else {
            return null;
        }
        if (listener != null) {
            ad.setAdListener(listener);
        }
        return ad;
    }
}
