/*
 * Shows a consent dialog before the game and remembers agreement as a boolean in private
 * preferences, so an agreed user is answered at once on later calls. Agreement is told to the
 * caller's listener and then to each listener queued with addAgreeListener, after which the queue
 * is emptied; a decline tells only the caller. Two static switches, set before showing, choose
 * whether the policy opens in an in-app WebView or another app, and whether the dialog can be
 * dismissed. Pressing the policy button closes the dialog, and the dialog is shown again
 * afterwards.
 */
package com.telvevio.policy.gdpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;

import com.torsavo.cnchannel.base.util.DataConfigUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The privacy consent. Agreement is stored in the app's preferences and asked for only once.
 */
public class GDPRController {
    /**
     * Renaming this file or the key below would forget every earlier agreement.
     */
    private static final String PREF_NAME = "gdpr_policy";
    private static final String KEY_AGREED = "gdpr_agreed";
    private static final String KEY_POLICY_URL = "PrivacyPolicyUrl";
    private static boolean sOpenUrlInWebview = false;
    private static boolean sMustAgreeToPlayGame = false;
    /**
     * Kept across calls; a decline leaves it untouched.
     */
    private static final List<IAgreeListener> sAgreeListeners = new ArrayList<>();

    public interface IAgreeListener {
        void onGDPRAgreed(boolean isAgree);
    }

    //是否在应用内的webview打开隐私政策的url
    public static void setOpenUrlInWebview(boolean value) {
        sOpenUrlInWebview = value;
    }

    //必须同意才能进入游戏: 对话框不能被返回键或点击外部关闭
    public static void setMustAgreeToPlayGame(boolean value) {
        sMustAgreeToPlayGame = value;
    }

    /**
     * Each added listener hears the next agreement once; a decline is not told to them.
     */
    public static void addAgreeListener(IAgreeListener listener) {
        sAgreeListeners.add(listener);
    }

    /**
     * false until the positive button has been pressed once on this install.
     */
    public static boolean checkIfGDPRAgreed(Context context) {
        return getPreferences(context).getBoolean(KEY_AGREED, false);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The queue is copied and cleared before the loop. A listener that queues another while being
     * told therefore does not change the list being walked; the new one waits for the next
     * agreement.
     */
    private static void notifyAgreed(IAgreeListener listener) {
        listener.onGDPRAgreed(true);
        List<IAgreeListener> added = new ArrayList<>(sAgreeListeners);
        sAgreeListeners.clear();
        for (IAgreeListener agreeListener : added) {
            agreeListener.onGDPRAgreed(true);
        }
    }

    /**
     * Answers true at once when agreement is stored; otherwise asks. Declining, or dismissing the
     * dialog where that is allowed, answers false and stores nothing.
     */
    public static void showGDPRDialog(final Activity activity, final IAgreeListener listener) {
        // A stored agreement skips the dialog but still drains the queued listeners.
        if (checkIfGDPRAgreed(activity)) {
            notifyAgreed(listener);
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage("我们非常重视您的个人信息和隐私保护。请您在游戏前仔细阅读《隐私政策》，点击“同意”即表示您已阅读并同意全部条款。")
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply writes in the background, but the in-memory value is visible at
                        // once, so the next checkIfGDPRAgreed already answers true.
                        getPreferences(activity).edit().putBoolean(KEY_AGREED, true).apply();
                        notifyAgreed(listener);
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is stored, so the next call shows the dialog again, and queued
                        // listeners stay queued.
                        listener.onGDPRAgreed(false);
                    }
                })
                .setNeutralButton("隐私政策", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button click has already dismissed this dialog; openPolicy brings it
                        // back.
                        openPolicy(activity, listener);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Reached by the back key or an outside touch only while setCancelable
                        // allowed it, that is, when sMustAgreeToPlayGame was false at show time.
                        listener.onGDPRAgreed(false);
                    }
                })
                .setCancelable(!sMustAgreeToPlayGame)
                .create();
        dialog.show();
    }

    /**
     * Opens the configured policy address; the consent dialog comes back after it.
     */
    private static void openPolicy(final Activity activity, final IAgreeListener listener) {
        String url = DataConfigUtil.getStringByKey(KEY_POLICY_URL);
        if (sOpenUrlInWebview) {
            WebView webView = new WebView(activity);
            webView.loadUrl(url);
            Dialog page = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
            page.setContentView(webView);
            // The consent dialog returns only once the full-screen page is dismissed, for example
            // by the back key.
            page.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showGDPRDialog(activity, listener);
                }
            });
            page.show();
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // Shown again at once, so the dialog is waiting when the user returns from the viewer.
            showGDPRDialog(activity, listener);
        }
    }
}
