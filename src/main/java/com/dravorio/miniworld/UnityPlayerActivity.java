/*
 * Hosts the Unity player in an Android activity and connects it to channel-specific payment, ads,
 * consent and runtime permissions. onCreate configures the window, applies consent rules based on
 * the channel name, shows the consent dialog and creates the UnityPlayer, then initialises the
 * payment holder. Later lifecycle, intent, result and configuration callbacks are forwarded to the
 * player and to the holder from PayAgentHolder.createInstance(), and some of them to ad instances
 * from AdsFactory. Unity resumes only after consent, tracked through mHasCallOnResume. Permission
 * methods answer by UnitySendMessage to the SDKManager object with a status string: "1" granted,
 * "2" denied, "3" denied permanently or not asked.
 */
package com.dravorio.miniworld;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torsavo.cnchannel.base.pay.AbsPayAgent;
import com.torsavo.cnchannel.base.pay.AbsPayAgentHolder;
import com.torsavo.cnchannel.base.util.DataConfigUtil;
import com.torsavo.cnchannel.channel.ad.AdsFactory;
import com.torsavo.cnchannel.channel.pay.PayAgentHolder;
import com.torsavo.cnchannel.nativeutil.ChannelNativeUtility;
import com.telvevio.base.util.PermissionUtils;
import com.telvevio.policy.gdpr.GDPRController;
import com.unity3d.player.UnityPlayer;
import com.xsj.crasheye.Crasheye;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity {
    /**
     * Created once, either in the consent callback or later in onCreate, whichever runs first;
     * lifecycle and input methods below dereference it, so it has to exist by the end of onCreate.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * Set to true by onResume and never cleared, so consent that arrives after the activity has
     * resumed still resumes the player itself.
     */
    private boolean mHasCallOnResume = false;
    //权限相关常量
    private final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    /**
     * Read and write are requested together as one group under a single request code, so their
     * result is classified as a whole.
     */
    private final String[] PERMISSIONS_EXTERNAL_STORAGE = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    /**
     * These codes must stay distinct from each other and from 999, since
     * onRequestPermissionsResult dispatches on them and also forwards every code to the payment
     * holder.
     */
    private final int REQUEST_CODE_CAMERA = 1;//权限请求码:相机
    private final int REQUEST_CODE_READ_WRITE_EXTERNAL_STORAGE = 2;//权限请求码:读写外部存储卡
    private final int REQUEST_CODE_READ_PHONE_STATE = 3;//权限请求码:获取设备信息
    private int intRequestCodeFirebaseUidByGameLogin = 345;

    /**
     * Lets content lay out under the status bar and hides it; on API 28 and above the window may
     * also extend into the display cutout along the short edges.
     */
    public void openFullScreenModel() {

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Cutout mode exists from P, that is on API 28 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The attributes are read, changed and then written back with setAttributes, which is
            // what applies the new cutout mode to the window.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Replaces the resources' configuration with default values, which include a font scale of 1,
     * so text is not scaled by the user's system font size; onCreate calls it after the player
     * view is set.
     */
    public void setFixedFontSize() {
        Resources customRes = getResources();

        Configuration customConf = new Configuration();
        customConf.setToDefaults(); // Set it to default;
        customRes.updateConfiguration(customConf, customRes.getDisplayMetrics());
    }

    /**
     * The title feature is requested before any content is set, as the platform requires; consent
     * options are set and the agree listener is registered before the dialog is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // ChannelToolsGetChannelName is queried again for each substring test; a channel name
        // containing any listed substring turns on the controller's open-in-webview option.
        if (ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("oppo") || ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("xiaomi") || ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("yyb") || ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("huawei") || ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("vivo") || ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("honor")) {
            GDPRController.setOpenUrlInWebview(true);
        }
        // A wider list of substrings turns on the must-agree-to-play option; the two lists overlap
        // but differ, so a channel can match one and not the other.
        if (ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("xiaomi") || ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("oppo") || ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("cnArm") || ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("cnTapTapArm") || ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("yyb") || ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("play800") || ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("huawei") || ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("honor") || ChannelNativeUtility.ChannelToolsGetChannelName(this).contains("vivo")) {
            GDPRController.setMustAgreeToPlayGame(true);
        }

        // Registered before the dialog so it is in place when agreement is reported; it starts
        // Crasheye only when the data config key "issupportcrasheye" holds exactly "1", tagging
        // reports with the configured ChannelName.
        GDPRController.addAgreeListener(new GDPRController.IAgreeListener() {
            @Override
            public void onGDPRAgreed(boolean isAgree) {

                // 用户同意后，按渠道配置初始化Crasheye
                if ("1".equals(DataConfigUtil.getStringByKey("issupportcrasheye"))) {
                    Crasheye.setChannelID(DataConfigUtil.getStringByKey("ChannelName"));
                    Crasheye.initWithMonoNativeHandle(UnityPlayerActivity.this, "YOUR_CRASHEYE_APP_KEY");
                }
            }
        });

        // If this callback runs before the block below, it creates the player and the later null
        // check skips creation; otherwise it finds the existing player. Either way it takes focus
        // and replays a resume that onResume skipped while consent was pending.
        GDPRController.showGDPRDialog(this, new GDPRController.IAgreeListener() {
            @Override
            public void onGDPRAgreed(boolean isAgree) {
                if (mUnityPlayer == null) {
                    mUnityPlayer = new UnityPlayer(UnityPlayerActivity.this);
                    setContentView(mUnityPlayer);
                }

                mUnityPlayer.requestFocus();
                // onResume withholds Unity's resume until consent is given, so this branch
                // supplies it when the activity is already resumed.
                if (mHasCallOnResume) {
                    mUnityPlayer.resume();
                }
            }
        });

        // The player is created even without consent, so a view exists behind the dialog; it takes
        // focus here only when consent was given earlier, otherwise the agree callback requests
        // focus.
        if (mUnityPlayer == null) {
            mUnityPlayer = new UnityPlayer(this);
            setContentView(mUnityPlayer);

            if (GDPRController.checkIfGDPRAgreed(UnityPlayerActivity.this)) {//如果用户已经同意GDPR
                mUnityPlayer.requestFocus();
            }
        }
        // Window flags and the font configuration are applied after the player view is set as
        // content.
        openFullScreenModel();
        setFixedFontSize();

        // init runs before onCreate(this) on the holder; later callbacks fetch the holder again
        // through createInstance rather than keeping this reference.
        AbsPayAgentHolder payAgentHolder = PayAgentHolder.createInstance();
        payAgentHolder.init();
        payAgentHolder.onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replace the stored intent with the newly delivered one.
        setIntent(intent);

        // Delivered in order to the payment holder, then the in-game ad and then the splash ad,
        // each ad fetched with a null second argument.
        PayAgentHolder.createInstance().onNewIntent(this, intent);
        AdsFactory.getInstance().getAdInstance(AdsFactory.AD_INGAME,null).onNewIntent(this,intent);
        AdsFactory.getInstance().getAdInstance(AdsFactory.AD_SPLASH,null).onNewIntent(this,intent);
    }

    @Override
    protected void onDestroy() {
        // Unity is torn down before the payment holder and before super.onDestroy.
        mUnityPlayer.destroy();
        PayAgentHolder.createInstance().onDestroy(this);
        super.onDestroy();
    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        // Unity is paused after super.onPause, then the payment holder and in-game ad are told;
        // onResume follows the same order.
        mUnityPlayer.pause();
        PayAgentHolder.createInstance().onPause(this);
        AdsFactory.getInstance().getAdInstance(AdsFactory.AD_INGAME,null).onPause(this);
    }

    // Resume Unity
    @Override
    protected void onResume() {
        super.onResume();
        mHasCallOnResume = true;
        // Without consent the player stays paused; mHasCallOnResume lets the agree callback resume
        // it later.
        if (GDPRController.checkIfGDPRAgreed(UnityPlayerActivity.this)) {//如果用户已经同意GDPR
            mUnityPlayer.resume();
        }
        PayAgentHolder.createInstance().onResume(this);
        AdsFactory.getInstance().getAdInstance(AdsFactory.AD_INGAME,null).onResume(this);
    }

    // onStart事件
    @Override
    protected void onStart() {
        super.onStart();
        PayAgentHolder.createInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PayAgentHolder.createInstance().onStop(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is passed to Unity; other levels, such as UI-hidden or
        // background levels, are ignored here.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    /**
     * @param savedInstanceState        the savedInstanceState
     * @param persistentState           the persistentState
     */
    @Override
    public void onRestoreInstanceState(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        PayAgentHolder.createInstance().onRestoreInstanceState(this, savedInstanceState, persistentState);
    }

    /**
     * @param savedInstanceState the savedInstanceState
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        PayAgentHolder.createInstance().onSaveInstanceState(this, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The platform calls this only for changes the manifest declares as handled; Unity is told
        // first, then the payment holder.
        mUnityPlayer.configurationChanged(newConfig);
        PayAgentHolder.createInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Multi-key events go straight to Unity; other key events take the normal dispatch, which
        // reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release goes to Unity, including releases of back presses that onKeyDown gave
        // to an ad or payment agent.
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Back is offered first to the in-game ad, then to each non-null third-party payment agent in
     * array order; the first to return true consumes it and Unity never sees the press. A null or
     * empty array goes straight to Unity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 广告优先处理按键
        if (keyCode == KeyEvent.KEYCODE_BACK && AdsFactory.getInstance().getAdInstance(AdsFactory.AD_INGAME, null).onBackPressed(this))
            return true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AbsPayAgent[] thirdPayArray = PayAgentHolder.createInstance().getThirdPartyPay();
            if (thirdPayArray != null && thirdPayArray.length > 0) {
                for (int index = 0; index < thirdPayArray.length; index++) {
                    if (thirdPayArray[index] != null && thirdPayArray[index].onBackPressed(this)) {
                        return true;
                    }
                }
            }
        }
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    //------------------------------------------------------- Android动态权限(6.0以上适配)
    /**
     *  调用Android相机权限申请检测
     */
    public void checkCameraPermission(){
        // Reports the camera state to OnAndroidCheckCameraPermissionCallBack with "1" held, "2"
        // turned down or "3" turned down with don't-ask; these check callbacks use method names
        // distinct from the request callbacks below.
        PermissionUtils.checkPermission(this, PERMISSION_CAMERA, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                UnityPlayer.UnitySendMessage("SDKManager","OnAndroidCheckCameraPermissionCallBack", "1");
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                UnityPlayer.UnitySendMessage("SDKManager","OnAndroidCheckCameraPermissionCallBack", "2");
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                UnityPlayer.UnitySendMessage("SDKManager","OnAndroidCheckCameraPermissionCallBack", "3");
            }
        });
    }
    public void checkExternalStoragePermissions() {
        // Same pattern as the camera check, for both storage permissions as a group, reporting to
        // OnAndroidCheckExternalStoragePermissionsCallBack.
        PermissionUtils.checkMorePermissions(this, PERMISSIONS_EXTERNAL_STORAGE, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                UnityPlayer.UnitySendMessage("SDKManager","OnAndroidCheckExternalStoragePermissionsCallBack", "1");
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                UnityPlayer.UnitySendMessage("SDKManager","OnAndroidCheckExternalStoragePermissionsCallBack", "2");
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                UnityPlayer.UnitySendMessage("SDKManager","OnAndroidCheckExternalStoragePermissionsCallBack", "3");
            }
        });

    }

    //请求相机权限
    public void requestCameraPermission() {
        // When the success callback fires, toCamera reports "1"; the outcome of a system request
        // arrives in onRequestPermissionsResult under REQUEST_CODE_CAMERA and reports "1" or "2"
        // to the same Unity method.
        PermissionUtils.checkAndRequestPermission(this,PERMISSION_CAMERA,REQUEST_CODE_CAMERA,new PermissionUtils.PermissionRequestSuccessCallBack(){
            @Override
            public void onHasPermission() {
                toCamera();
            }
        });
    }
    //请求读写外部存储卡权限
    public void requestExternalStoragePermissions() {
        // Success reports "1" through notifyExternalStorageGranted; a system request's outcome is
        // classified in onRequestPermissionsResult into "1", "2" or "3" on
        // OnAndroidPermissionsExternalStorageCallBack.
        PermissionUtils.checkAndRequestMorePermissions(this, PERMISSIONS_EXTERNAL_STORAGE, REQUEST_CODE_READ_WRITE_EXTERNAL_STORAGE, new PermissionUtils.PermissionRequestSuccessCallBack() {
            @Override
            public void onHasPermission() {
                notifyExternalStorageGranted();
            }
        });
    }
    //请求获取设备信息权限
    public void requestReadPhoneStatePermission() {
        // Runtime requests are made only from API 23 through API 28; API 30, for example, falls to
        // the last branch and reports "3" without asking, while API 22 reports "1" because
        // permissions there are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            PermissionUtils.checkAndRequestPermission(this, PERMISSION_READ_PHONE_STATE, REQUEST_CODE_READ_PHONE_STATE, new PermissionUtils.PermissionRequestSuccessCallBack() {
                @Override
                public void onHasPermission() {
                    UnityPlayer.UnitySendMessage("SDKManager","OnAndroidPermissionsReadPhoneStateCallBack", "1");
                }
            });
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            UnityPlayer.UnitySendMessage("SDKManager","OnAndroidPermissionsReadPhoneStateCallBack", "1");
        } else {
            UnityPlayer.UnitySendMessage("SDKManager","OnAndroidPermissionsReadPhoneStateCallBack", "3");
        }
    }
    //私有方法:通知Unity已获得相机权限
    private void toCamera() {
        // Shared by the direct success path and the request result, so both report the same method
        // and value.
        UnityPlayer.UnitySendMessage("SDKManager", "OnAndroidPermissionsCameraCallBack", "1");
    }
    //私有方法:显示解释权限的弹窗
    private void showExplainDialog(String[] permissions,DialogInterface.OnClickListener onPositive){
        // The message embeds the raw permission strings via Arrays.toString, for example
        // "[android.permission.CAMERA]"; only a positive button is offered.
        new AlertDialog.Builder(this)
                .setTitle("申请权限")
                .setMessage("我们需要" + Arrays.toString(permissions)+"权限")
                .setPositiveButton("确定",onPositive)
                .show();
    }
    //私有方法:引导用户去应用设置界面开启权限的弹窗
    private void showToAppSettingDialog() {
        // The positive button opens the app's settings screen through PermissionUtils; the
        // negative button only dismisses.
        new AlertDialog.Builder(this)
                .setTitle("需要权限")
                .setMessage("我们需要相关权限，才能实现功能，点击前往，将转到应用的设置界面，请开启应用的相关权限。")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.toAppSetting(UnityPlayerActivity.this);
                    }
                })
                .setNegativeButton("取消",null)
                .show();
    }
    //监听Activity请求权限结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // After the switch, every request code, handled here or not, also goes to the payment
        // holder, so payment flows receive results for their own codes.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (PermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    toCamera();
                } else {
                    // A denied camera request reports "2"; this path never reports "3".
                    UnityPlayer.UnitySendMessage("SDKManager", "OnAndroidPermissionsCameraCallBack", "2");
                }
                break;
            case REQUEST_CODE_READ_WRITE_EXTERNAL_STORAGE:
                // Classified by PermissionUtils against the constant storage array rather than the
                // permissions argument, giving "1", "2" or "3".
                PermissionUtils.onRequestMorePermissionsResult(this, PERMISSIONS_EXTERNAL_STORAGE,
                        new PermissionUtils.PermissionCheckCallBack() {
                            @Override
                            public void onHasPermission() {
                                UnityPlayer.UnitySendMessage("SDKManager", "OnAndroidPermissionsExternalStorageCallBack", "1");
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDown(String... permission) {
                                UnityPlayer.UnitySendMessage("SDKManager", "OnAndroidPermissionsExternalStorageCallBack", "2");
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                UnityPlayer.UnitySendMessage("SDKManager", "OnAndroidPermissionsExternalStorageCallBack", "3");
                            }
                        });
                break;
            case REQUEST_CODE_READ_PHONE_STATE:
                if(PermissionUtils.isPermissionRequestSuccess(grantResults)){
                    UnityPlayer.UnitySendMessage("SDKManager", "OnAndroidPermissionsReadPhoneStateCallBack", "1");
                }
                else{
                    // Phone-state results report only "1" or "2"; "3" comes only from the API
                    // 29-and-up branch of the request method.
                    UnityPlayer.UnitySendMessage("SDKManager", "OnAndroidPermissionsReadPhoneStateCallBack", "2");
                }
                break;
            case 999:
                // OAID权限结果
                for (int i=0;i<permissions.length;i++) {
                    // Only the one OAID permission string is examined and other entries are
                    // skipped; it reports "1" to a separate Unity object when granted and "0"
                    // otherwise.
                    String p=permissions[i];
                    if (p.equals("com.oplus.permission.OBTAIN_OAID")) {
                        // A missing result is treated as a denial: with two permissions, one grant
                        // result and the match at index 1, the report is "0".
                        if (grantResults!=null && grantResults.length > i) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                //成功 1 授权
                                UnityPlayer.UnitySendMessage("KuaiShouAnalyticsUtils", "onOaidPermissionsResult", "1");
                            } else if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                                //失败 0 拒绝
                                UnityPlayer.UnitySendMessage("KuaiShouAnalyticsUtils", "onOaidPermissionsResult", "0");
                            }
                            else{
                                //失败 0 拒绝
                                UnityPlayer.UnitySendMessage("KuaiShouAnalyticsUtils", "onOaidPermissionsResult", "0");
                            }

                        }else {
                            //失败 0 拒绝
                            UnityPlayer.UnitySendMessage("KuaiShouAnalyticsUtils", "onOaidPermissionsResult", "0");
                        }
                    }
                }

                break;
            default:
                break;
        }
        PayAgentHolder.createInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    //私有方法:通知Unity已获得读写外部存储卡权限
    private void notifyExternalStorageGranted() {
        UnityPlayer.UnitySendMessage("SDKManager", "OnAndroidPermissionsExternalStorageCallBack", "1");
    }
    public void executFirebaseUidByGameLogin(String uid) {
    }
    /**
     * Builds a flat JSON object string from the map, for example {"k":"v"} for one entry or "{}"
     * for an empty map; key order follows the HashMap's iteration order, not insertion order.
     */
    private String getJsonObjString(HashMap<String, String> map) {

        try {
            JSONObject obj = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                obj.put(entry.getKey().toString(), entry.getValue().toString());
            }
            return obj.toString();
        } catch (JSONException e) {
        }

        // Reached only when building the object throws JSONException.
        return "";
    }
    //------------------------------------------------------------ 权限结束

    //给Unity直接发送消息
    private void onUnitySendMessage(String method, String content){
        // Sends content to the named method on SDKManager, the same target the permission methods
        // use.
        UnityPlayer.UnitySendMessage("SDKManager", method,content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, so payment screens launched for a result receive their own
        // request codes.
        PayAgentHolder.createInstance().onActivityResult(this, requestCode, resultCode, data);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        PayAgentHolder.createInstance().onRestart(this);
    }
    //------------------------------------------------------------

    //退出游戏
    public void  ExitGame(){
        // finish() only starts closing the activity, and the process is then killed at once, so
        // onPause, onStop and onDestroy may never run and the Unity runtime ends with the process.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
