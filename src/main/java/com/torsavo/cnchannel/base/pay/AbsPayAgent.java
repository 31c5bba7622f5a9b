/*
 * Base class for one third-party payment channel. initDataConfig reads the game code, channel id
 * and login flags from the manifest meta-data, and derives the user id through SystemUtil.
 * onCreate records the current Activity in a static weak reference, which getActivityRef and
 * exitGameProcess read. Subclasses supply the login, logout, product and pay calls, and results
 * reach the game through the IPayCallBack set by setPayCallBack. Every lifecycle hook here is an
 * empty default.
 */
package com.torsavo.cnchannel.base.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.torsavo.cnchannel.base.IActivity;
import com.torsavo.cnchannel.base.Login.ILogIn;
import com.torsavo.cnchannel.base.Login.ILogOut;
import com.torsavo.cnchannel.base.net.SystemUtil;
import com.torsavo.cnchannel.base.util.DataConfigUtil;

import java.lang.ref.WeakReference;

/**
 * 第三方支付的抽象类
 */
public abstract class AbsPayAgent implements IActivity {
    public static final String Oppo_Action_GameCenter = "gamecenter";
    /**
     * Static, so it is shared by all agents. The last onCreate of any agent decides which Activity
     * getActivityRef returns, and the reference reads null once that Activity is collected.
     */
    private static WeakReference<Activity> sActRef;
    private String mCurrentOId = "";

    public static Activity getActivityRef() {
        if (null == sActRef) return null;
        return sActRef.get();
    }

    private IPayCallBack mPayCallBack;

    public void setPayCallBack(IPayCallBack callBack) {
        mPayCallBack = callBack;
    }
    public IPayCallBack getPayCallBack() {
        return mPayCallBack;
    }

    public void onPayCallback(int status, String message, String userId, String productId, String orderId) {
        // With no callback set, the result is dropped silently.
        if (mPayCallBack != null) {
            mPayCallBack.onPayCallBack(status, message, userId, productId, orderId);
        }
    }

    public String getmCurrentOId()
    {
        return mCurrentOId;
    }
    /**
     * -1 means the value has not been read yet. After initDataConfig, a missing meta-data key
     * gives 0, because Bundle.getInt defaults to 0.
     */
    private int gameCode = -1;
    private int channelId = -1;
    private String  mUserId = "";

    /***
     * 初始化本地配置数据
     */
    public void initDataConfig(Activity act) {
        try {
            ApplicationInfo info = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
            gameCode = info.metaData.getInt("cnchannel_gamecode");
            channelId = info.metaData.getInt("cnchannel_channelid");
            // Bundle.getBoolean returns false when the key is absent, so a manifest without
            // cnchannel_autologin turns auto-login off even though the field starts as true.
            isAutoLogin = info.metaData.getBoolean("cnchannel_autologin");
            // Only the white-user flag keeps its field default when its key is missing.
            if(info.metaData.containsKey("cnchannel_whiteuser")) {
                isWhiteUsers = info.metaData.getBoolean("cnchannel_whiteuser");
            }
            // getUniqueId casts its context to Activity. The id is cached, so repeated calls here
            // set the same stored value.
            setUserId(SystemUtil.getUniqueId(getChannelId(), act));
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
    public int getGameCode() {
        return gameCode;
    }

    public int getChannelId() {
        return channelId;
    }
    public String getUserId()
    {
        return mUserId;
    }

    public void setUserId(String userid)
    {
        mUserId = userid;
    }

    private boolean isAutoLogin = true;
    private boolean isWhiteUsers = false;
    public boolean getIsAutoLogin(){
        return isAutoLogin;
    }

    public boolean getIsWhiteUser(){return isWhiteUsers;}


    @Override
    public void onCreate(Activity activity) {
        sActRef = new WeakReference<>(activity);
    }


    abstract public boolean isAccountLogin();

    abstract public void login(Activity act, ILogIn listener);

    abstract public void logout(Activity act, ILogOut listener);

    abstract public boolean isHasLogin();

    public void SubmitRoleData(String json) {
    }

    abstract public void requestProducts(String productIDs);

    abstract public void restoreCompletedTransactions(String productIDs);

    public void onConsume(boolean flag, String orderId, int status) {
    }

    abstract public void pay(Activity act, String userId, String productId, String productName, String price);

    abstract public void init(Activity act, String userId, String openId, IPayCallBack listener);


    abstract public void exitGame(IExitGame listener);

    protected void onSaveInstanceState(Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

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

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    public void onConfigurationChanged(Activity activity, @NonNull Configuration newConfig) {

    }

    @Override
    public boolean onBackPressed(Activity activity) {
        return false;
    }

    public void onRestoreInstanceState(Activity activity, @Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {

    }

    /**
     * Logging is gated on DataConfigUtil.isLogOpen and goes to standard output, tagged with the
     * concrete agent's class name.
     */
    public void showLog(String msg) {
        if (DataConfigUtil.isLogOpen()) {
            System.out.println("_______:ad    " + getClass().getName() + "  " + msg);
        }
    }

    public void showLog(String tag, String msg) {
        if (DataConfigUtil.isLogOpen()) {
            System.out.println(tag + "    " + getClass().getName() + "  " + msg);
        }
    }

    public void preInit(Activity activity) {

    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    public void exitGameProcess(Activity act) {
        Log.d("Play800_", "退出游戏进程");
        try {
            // Uses the Activity from the last onCreate rather than act. ExitGame accepts a null
            // reference and still kills the process; System.exit runs only if ExitGame throws.
            SystemUtil.ExitGame(getActivityRef());
        } catch (Exception e) {
            System.exit(0);
        }
    }
}
