package com.dravorio.miniworld;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.telvevio.policy.gdpr.GDPRController;
import com.torsavo.cnchannel.base.net.SharePreferenceHelper;
import com.torsavo.cnchannel.base.util.DataConfigUtil;
import com.torsavo.cnchannel.channel.ad.AdsFactory;
import com.torsavo.cnchannel.channel.pay.PayAgentHolder;
import com.torsavo.cnchannel.nativeutil.ChannelNativeUtility;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * What the tests share. Robolectric keeps static fields from one test to the next, where a device
 * would start a new process: resetProcess() puts the app's singletons back as a new process has them.
 */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static Object field(Class<?> owner, Object target, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void setField(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static void resetProcess() throws Exception {
        setField(ChannelNativeUtility.class, null, "sInstance", null);
        setField(AdsFactory.class, null, "sInstance", null);
        setField(PayAgentHolder.class, null, "sInstance", null);
        setField(GDPRController.class, null, "sOpenUrlInWebview", false);
        setField(GDPRController.class, null, "sMustAgreeToPlayGame", false);
        ((List<?>) field(GDPRController.class, null, "sAgreeListeners")).clear();
        setField(SharePreferenceHelper.class, null, "mSp", null);
        SharePreferenceHelper.init(RuntimeEnvironment.getApplication());
        DataConfigUtil.setTestMode(false);
        DataConfigUtil.setLogOpen(false);
    }

    /** Changes one value of the config that GameApp read from assets/DataConfig.json. */
    static void setConfig(String key, String value) throws Exception {
        ((JSONObject) field(DataConfigUtil.class, null, "sConfig")).put(key, value);
    }

    /** What the game was sent through UnityPlayer.UnitySendMessage, as "gameObject|method|message". */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    static void assertSent(String message) {
        assertTrue("not sent: " + message + " in " + unityMessages(), unityMessages().contains(message));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** The launcher activity of the manifest, started by its launch intent as a device starts the app. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** UnityPlayerActivity started and agreed to, as the game runs once consent is given. */
    static UnityPlayerActivity startGame() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        if (!GDPRController.checkIfGDPRAgreed(game)) {
            click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        }
        return game;
    }

    private static final class ExitTrapped extends Error {
    }

    /** Runs the action and tells whether it ended the process (System.exit), which is trapped. */
    static boolean exits(Runnable action) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped();
            }
        });
        try {
            action.run();
            return false;
        } catch (Throwable thrown) {
            for (Throwable cause = thrown; cause != null; cause = cause.getCause()) {
                if (cause instanceof ExitTrapped) {
                    return true;
                }
            }
            throw thrown;
        } finally {
            System.setSecurityManager(null);
        }
    }
}
