/*
 * Robolectric tests of the channel ad flow as the game drives it through ChannelNativeUtility.
 * Each test starts from reset singletons and a game activity whose consent dialog has been agreed
 * to. What was sent to the game is read back as Unity-tagged log lines of the form
 * gameObject|method|message. The channel is chosen by the ChannelName config key, which tests
 * change with setConfig before ChannelAdsInit.
 */
package com.dravorio.miniworld;

import static com.dravorio.miniworld.AppTestSupport.assertSent;
import static com.dravorio.miniworld.AppTestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.torsavo.cnchannel.base.permission.PermissonActivity;
import com.torsavo.cnchannel.nativeutil.ChannelNativeUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private UnityPlayerActivity game;
    private ChannelNativeUtility channel;

    /**
     * Robolectric keeps static fields between tests, so without resetProcess singletons and flags
     * from an earlier test would carry over.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcess();
        game = AppTestSupport.startGame();
        channel = ChannelNativeUtility.getInstance();
    }

    /**
     * Only ACTION_DOWN is dispatched, with no matching key-up.
     */
    private void backKey() {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void xiaomiStartsTheAdsAfterThePermissionStep() {
        // With the config as read from assets, init first hands over to PermissonActivity and
        // sends the game nothing yet.
        channel.ChannelAdsInit(game, "AdObj");
        assertTrue(unityMessages().isEmpty());
        Intent step = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissonActivity.class.getName(), step.getComponent().getClassName());

        PermissonActivity permissions = Robolectric.buildActivity(PermissonActivity.class, step).setup().get();
        // 100 is CODE_MULTI_PERMISSION. Empty arrays, as a cancelled request delivers, still end
        // the step, and only then do both ads report loaded.
        permissions.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertSent("AdObj|HandleCNChannelAdImplInterstitialOnAdLoaded|ad_1");
        assertSent("AdObj|HandleCNChannelAdImplRewardVideoOnAdLoaded|ad_2");
        // The load report for ad 2 carries scene=2 and reserve3=ad_2, with 21 as both
        // mediation_type and ad_source for this channel.
        assertSent("CNChannelToolsObj|HandleReportInfoc|scene=2&action=1&mediation_type=21&ad_source=21&failure=0&reserve1=0&reserve3=ad_2&reserve4=&");
    }

    @Test
    public void oppoStartsTheAdsAtOnceAndReportsItsAdSource() throws Exception {
        AppTestSupport.setConfig("ChannelName", "oppo");
        AppTestSupport.setConfig("ChannelId", "6");
        // Before init no ad is loaded, so index 2 cannot show.
        assertFalse(channel.AsyncCanShowAd(2));
        channel.ChannelAdsInit(game, "AdObj");
        // This channel has no permission step: the ads load during ChannelAdsInit itself.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(channel.AsyncCanShowAd(2));
        assertSent("AdObj|HandleCNChannelAdImplRewardVideoOnAdLoaded|ad_2");
        // The asserted report is the one for ad 1: scene=1, reserve3=ad_1, and 24 as both
        // mediation_type and ad_source.
        assertSent("CNChannelToolsObj|HandleReportInfoc|scene=1&action=1&mediation_type=24&ad_source=24&failure=0&reserve1=0&reserve3=ad_1&reserve4=&");
    }

    @Test
    public void rewardVideoIsRewardedWhenTheBackKeyClosesIt() throws Exception {
        AppTestSupport.setConfig("ChannelName", "oppo");
        channel.ChannelAdsInit(game, "AdObj");
        ShadowLog.clear();

        assertTrue(channel.AsyncShowAd(2));
        assertSent("AdObj|HandleCNChannelAdImplRewardVideoOnAdOpening|ad_2");
        // While the reward video is open, other keys still reach UnityPlayer; 24 is
        // KEYCODE_VOLUME_UP.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("injectEvent key 24", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
        ShadowLog.clear();
        // Back while the video is open closes it and grants the reward (both sent as 1), uses up
        // the loaded ad and is not passed on to UnityPlayer.
        backKey();
        assertSent("AdObj|HandleCNChannelAdImplRewardVideoOnAdClosed|1");
        assertSent("AdObj|HandleCNChannelAdImplRewardVideoOnAdRewarded|1");
        assertFalse(channel.AsyncCanShowAd(2));
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());

        // With no ad open, back reaches UnityPlayer as key 4, KEYCODE_BACK.
        backKey();
        assertEquals("injectEvent key 4", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
    }

    @Test
    public void showingWithNothingLoadedFails() throws Exception {
        AppTestSupport.setConfig("ChannelName", "oppo");
        channel.ChannelAdsInit(game, "AdObj");
        assertTrue(channel.AsyncShowAd(1));
        assertSent("AdObj|HandleCNChannelAdImplInterstitialOnAdOpening|ad_1");

        // The first show used the ad loaded at init, and nothing has loaded since, so this show
        // fails with a message instead of opening.
        assertFalse(channel.AsyncShowAd(1));
        assertSent("AdObj|HandleCNChannelAdImplInterstitialShowFailed|no ad loaded");
        // Only a new load makes index 1 showable again.
        channel.AsyncLoadAd(1);
        assertTrue(channel.AsyncCanShowAd(1));
    }

    @Test
    public void unknownIndexIsNeitherShownNorReported() throws Exception {
        AppTestSupport.setConfig("ChannelName", "oppo");
        channel.ChannelAdsInit(game, "AdObj");
        ShadowLog.clear();
        // 7 is neither 1 nor 2. The log was cleared just above, so the empty check covers only
        // these three calls.
        channel.AsyncLoadAd(7);
        assertFalse(channel.AsyncCanShowAd(7));
        assertFalse(channel.AsyncShowAd(7));
        assertTrue(unityMessages().isEmpty());
    }
}
