/*
 * Follows app start-up. GameApp installs the crash handler, loads the data config, prepares
 * preferences and starts the TelvevioSDK, then MainActivity shows a consent dialog whose buttons
 * agree, decline or show the privacy policy. Agreement is stored, so later launches go straight
 * through, and UnityPlayerActivity adds the player view and resumes it. Declining or cancelling
 * ends the process and stores nothing. The policy opens in a WebView dialog for xiaomi and by a
 * view intent for googleplay, and the dialog is cancelable only in the googleplay case.
 */
package com.dravorio.miniworld;

import static com.dravorio.miniworld.AppTestSupport.assertSent;
import static com.dravorio.miniworld.AppTestSupport.click;
import static com.dravorio.miniworld.AppTestSupport.exits;
import static com.dravorio.miniworld.AppTestSupport.latestAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telvevio.policy.gdpr.GDPRController;
import com.torsavo.cnchannel.base.net.SharePreferenceHelper;
import com.torsavo.cnchannel.base.util.DataConfigUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import main.java.com.puzzle.miniworld.MyCrashHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcess();
    }

    /**
     * Collects the message text of every UnityPlayer log entry, which is how player calls such as
     * resume are observed.
     */
    private static List<String> playerCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void gameAppStartsCrashHandlerConfigAndPush() {
        // Robolectric creates the manifest's application class before the test, so GameApp's
        // start-up has already run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApp);
        assertSame(MyCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertEquals("xiaomi", DataConfigUtil.getStringByKey("ChannelName"));
        // A missing key gives an empty string.
        assertEquals("", DataConfigUtil.getStringByKey("NoSuchKey"));
        SharePreferenceHelper.setString("started", "yes");
        assertEquals("yes", SharePreferenceHelper.getString("started", ""));
        // A TelvevioSDK log entry shows the SDK was started during application start-up.
        assertFalse(ShadowLog.getLogsForTag("TelvevioSDK").isEmpty());
    }

    @Test
    public void crashIsLoggedAndHandedOn() {
        final List<Throwable> handedOn = new ArrayList<>();
        // Installed before register so the crash handler captures it as the handler to pass
        // crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        MyCrashHandler.getInstance().register(RuntimeEnvironment.getApplication());
        RuntimeException crash = new RuntimeException("boom");
        // The default handler is fetched again because register replaced it.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(1, handedOn.size());
        assertSame(crash, handedOn.get(0));
        assertSame(crash, ShadowLog.getLogsForTag("MyCrashHandler").get(0).throwable);
    }

    @Test
    public void agreeingStartsTheGameOnceAndForAll() throws Exception {
        Activity main = AppTestSupport.launch();
        assertTrue(main instanceof MainActivity);
        AlertDialog consent = latestAlert();
        assertTrue(consent.isShowing());
        // For xiaomi the dialog cannot be dismissed without a choice.
        assertFalse("xiaomi must agree to play", shadowOf(consent).isCancelable());

        click(consent, AlertDialog.BUTTON_POSITIVE);
        // Agreeing finishes MainActivity and starts the game activity.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());

        // Dialog count before the game starts. Building the game must add no dialog once agreement
        // is stored.
        int dialogs = ShadowDialog.getShownDialogs().size();
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
        assertEquals("no second dialog", dialogs, ShadowDialog.getShownDialogs().size());
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(playerCalls().contains("resume"));
        // Crasheye is on by default here, and its first log entry includes the channel name.
        assertTrue(ShadowLog.getLogsForTag("Crasheye").get(0).msg.contains("xiaomi"));

        // A second launch finishes at once without showing a new dialog.
        Activity again = AppTestSupport.launch();
        assertTrue(again.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void gameAskedFirstResumesOnAgreementWithoutCrasheyeWhenOff() throws Exception {
        // Turns Crasheye off through the config.
        AppTestSupport.setConfig("issupportcrasheye", "0");
        // Started directly without agreement, the game shows the consent dialog and holds back
        // resume.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertFalse(playerCalls().contains("resume"));

        click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        // Agreeing in the game's own dialog resumes the player.
        assertTrue(playerCalls().contains("resume"));
        assertTrue(ShadowLog.getLogsForTag("Crasheye").isEmpty());
    }

    @Test
    public void decliningEndsTheProcessAndStoresNothing() throws Exception {
        Activity main = AppTestSupport.launch();
        // exits is true when the click ends the process.
        assertTrue(exits(() -> click(latestAlert(), AlertDialog.BUTTON_NEGATIVE)));
        assertTrue(main.isFinishing());
        // The process is killed and no agreement is stored.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(GDPRController.checkIfGDPRAgreed(main));
    }

    @Test
    public void policyOpensInWebViewForListedChannel() throws Exception {
        AppTestSupport.launch();
        click(latestAlert(), AlertDialog.BUTTON_NEUTRAL);
        Dialog page = ShadowDialog.getLatestDialog();
        // The WebView is the first child of the policy dialog's content view.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(DataConfigUtil.getStringByKey("PrivacyPolicyUrl"), shadowOf(webView).getLastLoadedUrl());

        page.dismiss();
        // Idling lets the dismissal's handling run before the consent dialog is checked again.
        AppTestSupport.idle();
        assertTrue(latestAlert().isShowing());
    }

    @Test
    public void policyOpensByIntentAndDismissDeclinesForOtherChannel() throws Exception {
        // With googleplay as the channel, the policy opens through an ACTION_VIEW intent instead
        // of a WebView.
        AppTestSupport.setConfig("ChannelName", "googleplay");
        Activity main = AppTestSupport.launch();
        click(latestAlert(), AlertDialog.BUTTON_NEUTRAL);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(DataConfigUtil.getStringByKey("PrivacyPolicyUrl"), view.getDataString());

        AlertDialog consent = latestAlert();
        assertTrue(consent.isShowing());
        // Here the dialog can be cancelled, and cancelling counts as declining.
        assertTrue(shadowOf(consent).isCancelable());
        assertTrue(exits(() -> {
            consent.cancel();
            // Idling lets the cancel handling run, which is what ends the process.
            AppTestSupport.idle();
        }));
        assertFalse(GDPRController.checkIfGDPRAgreed(main));
    }
}
