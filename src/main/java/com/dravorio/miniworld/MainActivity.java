/*
 * Launcher screen that shows the privacy-policy dialog before the game can start. The channel name
 * decides whether the policy URL opens in an in-app webview and whether agreement is required. The
 * dialog's listener then either opens UnityPlayerActivity and closes this screen, or exits the
 * process. The vertical LinearLayout holds no views of its own.
 */
package com.dravorio.miniworld;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.torsavo.cnchannel.base.net.SystemUtil;
import com.torsavo.cnchannel.nativeutil.ChannelNativeUtility;
import com.telvevio.policy.gdpr.GDPRController;

public class MainActivity extends Activity {
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layout = new LinearLayout(this);
        Log.d("__gdpr","onCreate:");
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        // The channel name is fetched again for every test, and each contains check is
        // case-sensitive. A name such as "xiaomi_cn" matches both here and in the next block.
        if ((ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("oppo"))
                || (ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("xiaomi"))
                || (ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("yyb"))
                || (ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("huawei"))
                || (ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("vivo"))
                || (ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("honor"))
        ) {
            GDPRController.setOpenUrlInWebview(true);  //是否在应用内的webview打开隐私政策的url
        }
        // This wider list adds cnArm, cnTapTapArm and play800, and every channel in it sets the
        // must-agree flag. "cnTapTapArm" does not contain "cnArm", so both names are listed.
        if ( (ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("xiaomi"))
                || (ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("oppo"))
                 || (ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("cnArm"))
                  || (ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("cnTapTapArm"))
                ||(ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("yyb"))
                 ||(ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("play800"))
                ||(ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("huawei"))
                ||(ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("honor"))
                ||(ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("vivo"))
      ) {
            GDPRController.setMustAgreeToPlayGame(true);
        }

        GDPRController.showGDPRDialog(MainActivity.this, new GDPRController.IAgreeListener() {
            @Override
            public void onGDPRAgreed(boolean isAgree) {
                Log.d("gdpr", "用户是否同意隐私协议:" + isAgree);

                // Any answer other than agreement ends the game process instead of continuing.
                if (isAgree) {
                    startGame();
                } else {
                    SystemUtil.exitGameProcess(MainActivity.this);
                }
            }
        });


    }

    private void startGame(){
        Intent startGame = new Intent().setClass(MainActivity.this,UnityPlayerActivity.class);
        startActivity(startGame);

        // Finishing removes this screen from the back stack, so leaving the game does not return
        // to the dialog.
        MainActivity.this.finish();
    }
}
