/*
 * Callbacks an ad sends for its two kinds, interstitial and reward video: loaded, load failure,
 * opening, closed, click and show failure, plus a reward result for video only. Success events
 * carry a tag, failures a message.
 */
package com.torsavo.cnchannel.base.ad;

public interface IAdListener {
    void IInterstitialOnAdLoaded(String tag);

    void IInterstitialOnAdFailedToLoad(String message);

    void IInterstitialOnAdOpening(String tag);

    void IInterstitialOnAdClosed(String tag);

    void IInterstitialOnAdClick(String tag);

    void IInterstitialShowFailed(String message);

    void IRewardVideoOnAdLoaded(String tag);

    void IRewardVideoOnAdFailedToLoad(String message);

    void IRewardVideoOnAdOpening(String tag);

    void IRewardVideoOnAdClosed(String tag);

    void IRewardVideoOnAdRewarded(boolean isReward);

    void IRewardVideoOnAdClick(String tag);

    void IRewardVideoShowFailed(String message);
}
