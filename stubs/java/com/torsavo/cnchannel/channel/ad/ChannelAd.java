/*
 * Stand-in for the channel's ad network, an ad service that is not rebuilt here. It keeps the
 * state an ad has (loaded, showing) and tells the listener and the report hook each step: index 1
 * is an interstitial, index 2 a reward video that rewards when opened. Nothing is fetched or drawn.
 */
package com.torsavo.cnchannel.channel.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torsavo.cnchannel.base.ad.IAd;
import com.torsavo.cnchannel.base.ad.IAdListener;
import com.torsavo.cnchannel.base.report.IInfocReport;

public class ChannelAd implements IAd {
    private static final String TAG = "ChannelAd";
    private static final int MEDIATION_TYPE = 0;
    private static final int ACTION_LOAD = 1;
    private static final int ACTION_SHOW = 2;
    private static final int ACTION_CLOSE = 3;
    private final int mIndex;
    private final String mTag;
    private IAdListener mListener;
    private IInfocReport mReport;
    private boolean mLoaded = false;
    private boolean mShowing = false;

    public static void initService(Context context) {
        Log.i(TAG, "ad service set up for " + context.getPackageName());
    }

    public ChannelAd(int index) {
        mIndex = index;
        mTag = "ad_" + index;
    }

    public void setAdListener(IAdListener listener) {
        mListener = listener;
    }

    private boolean isRewardVideo() {
        return mIndex == AdsFactory.AD_INGAME;
    }

    private void report(int action, int failure) {
        if (mReport != null) {
            mReport.doInfocReport(mIndex, MEDIATION_TYPE, action, failure, 0, mTag, "");
        }
    }

    @Override
    public void setIInfocReport(IInfocReport report) {
        mReport = report;
    }

    @Override
    public void initSdk(Activity activity) {
        prepareAd(activity, false);
    }

    @Override
    public void prepareAd(Activity activity, boolean isAsync) {
        mLoaded = true;
        report(ACTION_LOAD, 0);
        if (mListener == null) {
            return;
        }
        if (isRewardVideo()) {
            mListener.IRewardVideoOnAdLoaded(mTag);
        } else {
            mListener.IInterstitialOnAdLoaded(mTag);
        }
    }

    @Override
    public boolean canAdShow(Activity activity) {
        return mLoaded;
    }

    @Override
    public boolean showAd(Activity activity) {
        if (!mLoaded) {
            report(ACTION_SHOW, 1);
            if (mListener != null) {
                if (isRewardVideo()) {
                    mListener.IRewardVideoShowFailed("no ad loaded");
                } else {
                    mListener.IInterstitialShowFailed("no ad loaded");
                }
            }
            return false;
        }
        mLoaded = false;
        mShowing = true;
        report(ACTION_SHOW, 0);
        if (mListener != null) {
            if (isRewardVideo()) {
                mListener.IRewardVideoOnAdOpening(mTag);
                mListener.IRewardVideoOnAdRewarded(true);
            } else {
                mListener.IInterstitialOnAdOpening(mTag);
            }
        }
        return true;
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    /**
     * Closes the ad while it shows.
     */
    @Override
    public boolean onBackPressed(Activity activity) {
        if (!mShowing) {
            return false;
        }
        mShowing = false;
        report(ACTION_CLOSE, 0);
        if (mListener != null) {
            if (isRewardVideo()) {
                mListener.IRewardVideoOnAdClosed(mTag);
            } else {
                mListener.IInterstitialOnAdClosed(mTag);
            }
        }
        return true;
    }
}
