/*
 * Connects Unity game scripts to channel ad and payment SDKs on Android, and sends every result
 * back to Unity with UnitySendMessage. One lazily created instance holds the current activity, the
 * names of two Unity game objects (one for ads, one for payments), and one ad listener that all
 * AdsFactory instances share. Payment calls go through PayAgentHolder's agents; a successful
 * purchase is either reported at once or first confirmed by a delayed server consume request.
 * ChannelAdsInit sets the listener and activity used by the later ad calls, and AsyncPayInit or
 * AsyncPreInit sets the payment object that payment callbacks target. The static helpers read
 * DataConfigUtil flags, where "1" means enabled, and detect notched screens per manufacturer,
 * caching the answer.
 */
package com.torsavo.cnchannel.nativeutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.torsavo.cnchannel.base.ad.IAd;
import com.torsavo.cnchannel.base.ad.IAdListener;
import com.torsavo.cnchannel.base.net.HttpUtil;
import com.torsavo.cnchannel.base.net.SystemUtil;
import com.torsavo.cnchannel.base.pay.AbsPayAgent;
import com.torsavo.cnchannel.base.pay.IExitGame;
import com.torsavo.cnchannel.base.pay.IPayCallBack;
import com.torsavo.cnchannel.base.pay.PayStatusCode;
import com.torsavo.cnchannel.base.permission.PermissionCallback;
import com.torsavo.cnchannel.base.permission.PermissonActivity;
import com.torsavo.cnchannel.base.report.IInfocReport;
import com.torsavo.cnchannel.base.util.DataConfigUtil;
import com.torsavo.cnchannel.channel.ad.AdsFactory;
import com.torsavo.cnchannel.channel.pay.AliPayAgent;
import com.torsavo.cnchannel.channel.pay.PayAgentHolder;
import com.telvevio.base.util.RuntimeCheck;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.lang.reflect.Method;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelNativeUtility {

    /**
     * When true, LogInfo prints even if the DataConfigUtil log flag is off; nothing in this class
     * changes it.
     */
    private static boolean isDebug = false;
    /**
     * The single instance handed out by getInstance; created on first call.
     */
    private static ChannelNativeUtility sInstance = null;
    /**
     * Activity for ad and payment calls; ChannelAdsInit, AsyncPreInit and AsyncPayInit each
     * overwrite it, so the last of them to run decides which activity later calls use.
     */
    private Activity mActivity;
    /**
     * Unity object that receives ad events; it stays empty until ChannelAdsInit stores the name.
     */
    private String mGameobjectAd = "";
    /**
     * Unity object that receives payment events; every payment callback checks it with
     * TextUtils.isEmpty, so while it is empty those messages are only logged and dropped.
     */
    private String mGameobjectPay = "";
    /**
     * One listener shared by every ad instance; it is null until ChannelAdsInit builds it, and
     * AsyncLoadAd, AsyncCanShowAd and AsyncShowAd pass whatever is stored here.
     */
    private IAdListener mIAdListener;
    /**
     * Reward result for the current rewarded video: AsyncShowAd clears it,
     * IRewardVideoOnAdRewarded sets it, and IRewardVideoOnAdClosed reads it to tell Unity whether
     * to grant the reward.
     */
    private boolean isRewardAd_CompleteAndShouldSendReward = false;

    //单例
    public static ChannelNativeUtility getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (sInstance == null) {
            synchronized (ChannelNativeUtility.class) {
                if (sInstance == null) {
                    sInstance = new ChannelNativeUtility();
                }
            }
        }
        return sInstance;
    }

    public void setLogOpen(boolean value) {
        // The flag is stored first and then read back, so this log line appears only when logging
        // ended up enabled.
        DataConfigUtil.setLogOpen(value);
        LogInfo("setLogOpen:" + DataConfigUtil.isLogOpen());
    }

    //设置正式环境还是测试环境
    public void setTestMode(boolean value) {
        LogInfo("setTestMode:" + value);
        // Only stored in DataConfigUtil; this class does not read the test flag itself.
        DataConfigUtil.setTestMode(value);
    }


    private static void LogInfo(String content) {
        // Writes to standard output rather than android.util.Log; either the isDebug field or the
        // stored DataConfigUtil flag turns it on.
        if (isDebug || DataConfigUtil.isLogOpen()) {
            System.out.println("_______:native ChannelNativeUtility  huawei_ " + content);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //互动 广告
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void ChannelAdsInit(final Activity activity, String game_object) {
        // Stores the activity and ad object, builds the report hook and the shared listener, then
        // on the UI thread creates and initializes the splash ad and the in-game ad.
        LogInfo("ChannelAdsInit");
        mActivity = activity;
        mGameobjectAd = game_object;

        // Report hook handed to both ad instances: it replaces the mediation type with a channel
        // ad-source code and sends the report to the fixed Unity object "CNChannelToolsObj", not
        // to mGameobjectAd.
        final IInfocReport mIInfocReport = new IInfocReport() {
            @Override
            public void doInfocReport(int scene, int mediation_type, int action, int failure, int reserve1, String reserve3, String reserve4) {
                String channelid = DataConfigUtil.getStringByKey("ChannelId");
                //渠道2中未匹配到的沿用传入的 mediation_type
                int adsource = mediation_type;
                // The ChannelId decides the code. Channel "2" whose name contains "taptap" gets
                // 10, one containing "valpub" gets 25, and any other channel "2" keeps the
                // incoming mediation_type. Ids 3, 4 and 5 map to 21, 22 and 23, ids 6 and 8 both
                // map to 24, and any other id, for example "7", gets 99.
                if (channelid.equals("2")) {
                    if (ChannelToolsGetChannelName(activity).contains("taptap")) {
                        adsource = 10;
                    } else if (ChannelToolsGetChannelName(activity).contains("valpub")) {
                        adsource = 25;
                    }
                } else {
                    if (channelid.equals("3")) {
                        adsource = 21;
                    } else if (channelid.equals("4")) {
                        adsource = 22;
                    } else if (channelid.equals("5")) {
                        adsource = 23;
                    } else if (channelid.equals("6") || channelid.equals("8")) {
                        adsource = 24;
                    } else {
                        adsource = 99;
                    }
                }
                // The parameter is overwritten, so the mediation_type and ad_source fields in the
                // message always carry the same number.
                mediation_type = adsource;
                // The payload is key=value pairs, each followed by "&", including the last; the
                // values are appended as they are, so the Unity side splits on "&" and "=".
                UnityPlayer.UnitySendMessage("CNChannelToolsObj", "HandleReportInfoc", "scene=" + scene + "&action=" + action + "&mediation_type=" + mediation_type + "&ad_source=" + adsource + "&failure=" + failure + "&reserve1=" + reserve1 + "&reserve3=" + reserve3 + "&reserve4=" + reserve4 + "&");
            }

        };

        // Each callback logs and forwards its tag or message unchanged to mGameobjectAd, using a
        // Unity method named HandleCNChannelAdImpl plus the event name. The rewarded callback is
        // different: it only records the result.
        mIAdListener = new IAdListener() {

            @Override
            public void IInterstitialOnAdLoaded(String tag) {
                LogInfo("IInterstitialOnAdLoaded");
                UnityPlayer.UnitySendMessage(mGameobjectAd, "HandleCNChannelAdImplInterstitialOnAdLoaded", tag);
            }

            @Override
            public void IInterstitialOnAdFailedToLoad(String message) {
                LogInfo("IInterstitialOnAdFailedToLoad");
                UnityPlayer.UnitySendMessage(mGameobjectAd, "HandleCNChannelAdImplInterstitialOnAdFailedToLoad", message);
            }

            @Override
            public void IInterstitialOnAdOpening(String tag) {
                LogInfo("IInterstitialOnAdOpening");
                UnityPlayer.UnitySendMessage(mGameobjectAd, "HandleCNChannelAdImplInterstitialOnAdOpening", tag);
            }

            @Override
            public void IInterstitialOnAdClosed(String tag) {
                LogInfo("IInterstitialOnAdClosed");
                UnityPlayer.UnitySendMessage(mGameobjectAd, "HandleCNChannelAdImplInterstitialOnAdClosed", tag);
            }

            @Override
            public void IInterstitialOnAdClick(String tag) {
                LogInfo("IInterstitialOnAdClick");
                UnityPlayer.UnitySendMessage(mGameobjectAd, "HandleCNChannelAdImplInterstitialOnAdClick", tag);
            }

            @Override
            public void IInterstitialShowFailed(String message) {
                LogInfo("IInterstitialShowFailed");
                UnityPlayer.UnitySendMessage(mGameobjectAd, "HandleCNChannelAdImplInterstitialShowFailed", message);
            }

            @Override
            public void IRewardVideoOnAdLoaded(String tag) {
                LogInfo("IRewardVideoOnAdLoaded");
                UnityPlayer.UnitySendMessage(mGameobjectAd, "HandleCNChannelAdImplRewardVideoOnAdLoaded", tag);
            }

            @Override
            public void IRewardVideoOnAdFailedToLoad(String message) {
                LogInfo("IRewardVideoOnAdFailedToLoad");
                UnityPlayer.UnitySendMessage(mGameobjectAd, "HandleCNChannelAdImplRewardVideoOnAdFailedToLoad", message);
            }

            @Override
            public void IRewardVideoOnAdOpening(String tag) {
                LogInfo("IRewardVideoOnAdOpening");
                UnityPlayer.UnitySendMessage(mGameobjectAd, "HandleCNChannelAdImplRewardVideoOnAdOpening", tag);
            }

            @Override
            public void IRewardVideoOnAdClosed(String tag) {
                // Sends the close event and then the reward event, both carrying "1" or "0" from
                // the stored flag. Example: show, then rewarded(true), then close sends "1" twice.
                // If close comes before any rewarded event, the flag is still false from
                // AsyncShowAd, so both messages carry "0".
                LogInfo("IRewardVideoOnAdClosed  先close后reward  isRewardAd= " + isRewardAd_CompleteAndShouldSendReward);
                UnityPlayer.UnitySendMessage(mGameobjectAd, "HandleCNChannelAdImplRewardVideoOnAdClosed", isRewardAd_CompleteAndShouldSendReward ? "1" : "0");
                UnityPlayer.UnitySendMessage(mGameobjectAd, "HandleCNChannelAdImplRewardVideoOnAdRewarded", isRewardAd_CompleteAndShouldSendReward ? "1" : "0");
            }

            @Override
            public void IRewardVideoOnAdRewarded(boolean isReward) {
                LogInfo("IRewardVideoOnAdRewarded isRewardAd=" + isReward);
                // Nothing goes to Unity here; the result is delivered only when the ad closes.
                isRewardAd_CompleteAndShouldSendReward = isReward;
            }

            @Override
            public void IRewardVideoOnAdClick(String tag) {
                LogInfo("IRewardVideoOnAdClick");
                UnityPlayer.UnitySendMessage(mGameobjectAd, "HandleCNChannelAdImplRewardVideoOnAdClick", tag);
            }

            @Override
            public void IRewardVideoShowFailed(String message) {
                LogInfo("IRewardVideoShowFailed");
                UnityPlayer.UnitySendMessage(mGameobjectAd, "HandleCNChannelAdImplRewardVideoShowFailed", message);
            }
        };
        // Ad SDK setup runs on the UI thread, so this method can be called from the Unity thread.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Matches the channel name exactly here, while the report hook tests it with
                // contains; these two channels initialize ads at once without asking for
                // permissions.
                if (DataConfigUtil.getStringByKey("ChannelName").equals("taptap") || DataConfigUtil.getStringByKey("ChannelName").equals("oppo")) { //taptap 和 oppo 不申请权限
                    // The factory SDK is initialized with the Application before either ad
                    // instance is requested. The splash ad gets the activity parameter and the
                    // in-game ad gets mActivity; these are the same object unless another init
                    // call has replaced mActivity in the meantime.
                    AdsFactory.getInstance().InitAdSdk(mActivity.getApplication());
                    IAd splashAd = AdsFactory.getInstance().getAdInstance(AdsFactory.AD_SPLASH, mIAdListener);
                    splashAd.setIInfocReport(mIInfocReport);
                    splashAd.initSdk(activity);

                    IAd btlAd = AdsFactory.getInstance().getAdInstance(AdsFactory.AD_INGAME, mIAdListener);
                    btlAd.setIInfocReport(mIInfocReport);
                    btlAd.initSdk(mActivity);
                } else {
                    // Any other channel first shows the permission request and passes null as its
                    // second argument. The ads are initialized in onPermissionOver whatever the
                    // result string says, so a denied permission still leads to ad setup.
                    PermissonActivity.request(mActivity, null, new PermissionCallback() {
                        @Override
                        public void onPermissionOver(String result) {
                            //获取权限后 创建广告各自的实例
                            AdsFactory.getInstance().InitAdSdk(mActivity.getApplication());
                            IAd splashAd = AdsFactory.getInstance().getAdInstance(AdsFactory.AD_SPLASH, mIAdListener);
                            splashAd.setIInfocReport(mIInfocReport);
                            splashAd.initSdk(activity);

                            IAd btlAd = AdsFactory.getInstance().getAdInstance(AdsFactory.AD_INGAME, mIAdListener);
                            btlAd.setIInfocReport(mIInfocReport);
                            btlAd.initSdk(mActivity);
                        }
                    });
                }


            }
        });
    }

    //广告信息
    //异步 加载广告数据
    public void AsyncLoadAd(final int index) {
        // The index is an AdsFactory ad type; if the factory returns no instance for it, the call
        // does nothing. Otherwise preparation starts and its result arrives later through the
        // shared listener.
        LogInfo("AsyncLoadAd : params = " + index);
        IAd ad = AdsFactory.getInstance().getAdInstance(index, mIAdListener);
        if (ad != null) {
            ad.prepareAd(mActivity, true);
        }

    }

    //异步  判断广告是否可以展示
    public boolean AsyncCanShowAd(int index) {
        // False when the factory has no instance for this index; otherwise the ad instance
        // decides.
        boolean resultInfo = false;
        IAd ad = AdsFactory.getInstance().getAdInstance(index, mIAdListener);
        if (ad != null) {
            resultInfo = ad.canAdShow(mActivity);
        }
        LogInfo("AsyncCanShowAd : adtype = " + index + "  return = " + resultInfo);
        return resultInfo;
    }

    //异步  显示广告
    public boolean AsyncShowAd(int index) {
        // Cleared before every show, whatever the ad type, so a reward granted for an earlier
        // video cannot carry over into this video's close event.
        isRewardAd_CompleteAndShouldSendReward = false;
        boolean result = false;
        LogInfo("AsyncShowAd : params = " + index);
        IAd ad = AdsFactory.getInstance().getAdInstance(index, mIAdListener);
        // Returns false without showing anything when no ad instance exists or no activity has
        // been stored yet.
        if (ad != null && mActivity != null) {
            result = ad.showAd(mActivity);
        }
        return result;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //互动 广告
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //支付 广告
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //支付 ---支付预初始化
    public void AsyncPreInit(Activity activity, String game_object) {
        // Stores the activity and payment object, then calls preInit on each non-null agent from
        // the holder; this happens before AsyncPayInit.
        LogInfo("into AsyncPreInit");
        mActivity = activity;
        mGameobjectPay = game_object;

        AbsPayAgent[] payAgent = PayAgentHolder.createInstance().getThirdPartyPay();
        if (payAgent != null && payAgent.length > 0) {
            for (int i = 0; i < payAgent.length; ++i) {
                if (payAgent[i] != null)
                    payAgent[i].preInit(activity);
            }
        }

    }

    public void SubmitRoleData(String message) {
        // Passes the same role message to every non-null agent, not only the current one.
        AbsPayAgent[] payAgent = PayAgentHolder.createInstance().getThirdPartyPay();
        if (payAgent != null && payAgent.length > 0) {
            for (int i = 0; i < payAgent.length; ++i) {
                if (payAgent[i] != null)
                    payAgent[i].SubmitRoleData(message);
            }
        }
    }

    //支付 ---支付初始化
    public void AsyncPayInit(final Activity activity, final String userid, String openid, String game_object) {
        // Stores the activity and payment object, initializes RuntimeCheck with the activity
        // before any agent, sets up every agent with a shared callback design, and then, if
        // configured, asks the server for orders that are still waiting.
        LogInfo("Play800_ into AsyncPayInit : userID = " + userid);
        mActivity = activity;
        mGameobjectPay = game_object;

        RuntimeCheck.init(mActivity);

        AbsPayAgent[] payAgent = PayAgentHolder.createInstance().getThirdPartyPay();
        if (payAgent != null && payAgent.length > 0) {
            for (int i = 0; i < payAgent.length; ++i) {
                // Null agents are not filtered here; initPayAgent skips them itself.
                initPayAgent(payAgent[i], userid, openid);
            }
        }


        //是否需要查询订单
        String queryOrders = DataConfigUtil.getStringByKey("QueryOrders");
        // With QueryOrders set to "1", the server inventory for this user, channel and game code
        // is fetched. Each order it returns is replayed as ISSUE_SUCESSED through the current
        // agent's pay callback, which sends it down the same consume path as a fresh purchase.
        if (queryOrders.equals("1")) {
            HttpUtil.queryInventoryAsync(userid, DataConfigUtil.getStringByKey("ChannelId"), DataConfigUtil.getStringByKey("GameCode"), new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    LogInfo("queryInventoryAsync onFailure  msg:" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // OkHttp calls onResponse on a background thread, and the body can be read
                        // only once, so it is kept in this string.
                        String json = response.body().string();
                        LogInfo("queryInventoryAsync response.isSuccessful()" + json);
                        try {
                            // A JSON error anywhere in this block is ignored. Orders replayed
                            // before the faulty entry stay delivered, and the remaining entries
                            // are skipped.
                            JSONObject obj = new JSONObject(json);
                            int code = obj.getInt("code");
                            if (code == 0) { //成功
                                JSONArray array = obj.getJSONArray("data");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); ++i) {
                                        JSONObject childObj = array.getJSONObject(i);
                                        String productId = childObj.getString("productCode");
                                        String orderID = childObj.getString("orderId");

                                        // When no current agent has been chosen through
                                        // setPayType, the returned orders are dropped.
                                        if (PayAgentHolder.createInstance().getCurPayAgent() != null) {
                                            PayAgentHolder.createInstance().getCurPayAgent().getPayCallBack().onPayCallBack(PayStatusCode.ISSUE_SUCESSED, "queryInventoryAsync_success", userid, productId, orderID);
                                        }


                                    }

                                }

                            }
                        } catch (JSONException e) {

                        }

                    } else {
                        // On a non-success HTTP status, the body is only logged.
                        LogInfo(response.body().string());
                    }
                }
            });
        }


    }


    //统一初始化各渠道支付
    private void initPayAgent(AbsPayAgent agent, final String userId, String openId) {
        // Null agents are skipped. Each agent gets its own callback, so the agent reference used
        // inside it always belongs to the agent that reported.
        if (agent != null) {
            agent.init(mActivity, userId, openId, new IPayCallBack() {
                @Override
                public void onPayCallBack(int status, final String message, final String userId, final String productId, final String orderInfo) {
                    LogInfo("into onPayCallBack : status = " + status);
                    LogInfo("into onPayCallBack : message = " + message);
                    LogInfo("into onPayCallBack : userId = " + userId);
                    LogInfo("into onPayCallBack : productId = " + productId);
                    LogInfo("into onPayCallBack : orderId = " + orderInfo);

                    try {
                        // Base payload for Unity: count and isSandBox are always 0, and the order
                        // id fills both orderId and originalTransactionId. The status field is
                        // added later, depending on the branch taken.
                        final JSONObject sendJson = new JSONObject();
                        sendJson.put("message", message);
                        sendJson.put("count", 0);
                        sendJson.put("isSandBox", 0);
                        sendJson.put("userId", userId);
                        sendJson.put("productId", productId);
                        sendJson.put("orderId", orderInfo);
                        sendJson.put("originalTransactionId", orderInfo);
                        sendJson.put("isClientSuccess", 0);


                        // Only these two statuses count as success; every other status goes to the
                        // final else branch below.
                        if (status == PayStatusCode.PAY_SUCESSED || status == PayStatusCode.ISSUE_SUCESSED) { //支付成功
                            sendJson.put("isClientSuccess", 1);

                            //taptap/抖音 的支付宝 以及 华为、荣耀 不走消耗 直接回调
                            if ((DataConfigUtil.getStringByKey("ChannelName").equals("taptap") || DataConfigUtil.getStringByKey("ChannelName").equals("douyin")) && agent instanceof AliPayAgent || DataConfigUtil.getStringByKey("ChannelName").equals("huawei") || DataConfigUtil.getStringByKey("ChannelName").equals("hwglobal") || DataConfigUtil.getStringByKey("ChannelName").equals("hwglobalAab") || DataConfigUtil.getStringByKey("ChannelName").equals("honor")) {
                                sendJson.put("status", status);
                                if (!TextUtils.isEmpty(mGameobjectPay)) {
                                    LogInfo("into onPayCallBack UnitySendMessage success");
                                    UnityPlayer.UnitySendMessage(mGameobjectPay, "onPayCallBack", sendJson.toString());
                                } else {
                                    LogInfo("into onPayCallBack UnitySendMessage fail");
                                }
                                return;
                            }

                            LogInfo("into onPayCallBack 2");

                            // Delay in milliseconds before the consume request is scheduled on the
                            // main thread; it is 1000, or 3000 for the play800 channel.
                            int delayTime = 1000;
                            //play800 延迟更久再执行消耗
                            if (DataConfigUtil.getStringByKey("ChannelName").equals("play800"))
                                delayTime = 3000;
                            RuntimeCheck.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Asks the server to consume the order identified by orderInfo
                                    // for this user, channel and game code; the answer decides the
                                    // status sent to Unity.
                                    HttpUtil.AsyncConsume(userId, DataConfigUtil.getStringByKey("ChannelId"), orderInfo, DataConfigUtil.getStringByKey("GameCode"), new HttpUtil.NetCallback() {
                                        @Override
                                        public void onSuccess(String response) {
                                            // Starts as failure, so any outcome that the branches
                                            // below do not recognize is reported as PAY_FAILED.
                                            int newstatus = PayStatusCode.PAY_FAILED;
                                            LogInfo("into onPayCallBack AsyncConsume onResponse " + response);
                                            try {
                                                JSONObject consume_responseobject = new JSONObject(response);
                                                int code = consume_responseobject.getInt("code");
                                                // The message is read before the code is checked, so
                                                // a reply without a "message" key ends up in the
                                                // catch as PAY_FAILED even when its code is 0.
                                                String message1 = consume_responseobject.getString("message");
                                                // Code 0 keeps the original status and is the only
                                                // case that tells the agent the order was consumed.
                                                // Code -1 with exactly the message "该订单已经消耗" becomes
                                                // PAY_FAILED_HAD_CONSUME and copies that server
                                                // message into the payload; any other reply becomes
                                                // PAY_FAILED.
                                                if (code == 0) { //成功
                                                    newstatus = status;
                                                    LogInfo("into onPayCallBack AsyncConsume onResponse 消耗成功   status:" + newstatus);
                                                    agent.onConsume(true, orderInfo, status);
                                                } else if (code == -1 && message1 != null && message1.equals("该订单已经消耗")) {
                                                    sendJson.put("message", message1);
                                                    newstatus = PayStatusCode.PAY_FAILED_HAD_CONSUME;
                                                    LogInfo("into onPayCallBack AsyncConsume onResponse 该订单已经消耗   status:" + newstatus);
                                                } else {
                                                    newstatus = PayStatusCode.PAY_FAILED;
                                                    LogInfo("into onPayCallBack AsyncConsume onResponse 111 消耗失败   status:" + newstatus);
                                                }
                                            } catch (JSONException e) {
                                                newstatus = PayStatusCode.PAY_FAILED;
                                                e.printStackTrace();
                                                LogInfo("AsyncConsume onResponse 2222 消耗失败   status:" + newstatus);
                                            }

                                            try {
                                                // Runs whether or not the parse above succeeded, so
                                                // Unity always gets one result per consume response.
                                                sendJson.put("status", newstatus);
                                                if (!TextUtils.isEmpty(mGameobjectPay)) {
                                                    LogInfo("into onPayCallBack UnitySendMessage success  from consume onResponse");
                                                    UnityPlayer.UnitySendMessage(mGameobjectPay, "onPayCallBack", sendJson.toString());
                                                } else {
                                                    LogInfo("into onPayCallBack UnitySendMessage fail");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFail(int errorCode, String msg) {
                                            // A failed consume request is reported as PAY_FAILED;
                                            // the payload keeps the agent's original message
                                            // because nothing replaces it here.
                                            LogInfo("AsyncConsume onFailure 消耗失败  msg:" + msg);
                                            try {
                                                sendJson.put("status", PayStatusCode.PAY_FAILED);
                                                if (!TextUtils.isEmpty(mGameobjectPay)) {
                                                    LogInfo("into onPayCallBack UnitySendMessage success  from consume onFailure");
                                                    UnityPlayer.UnitySendMessage(mGameobjectPay, "onPayCallBack", sendJson.toString());
                                                } else {
                                                    LogInfo("into onPayCallBack UnitySendMessage fail");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                }
                            }, delayTime);

                        } else { //支付取消的
                            // Cancellations and failures from the agent both end up here and are
                            // passed on with their own status and isClientSuccess 0, with no
                            // server request.
                            LogInfo("into onPayCallBack:  取消支付");
                            if (!TextUtils.isEmpty(mGameobjectPay)) {
                                sendJson.put("status", status);
                                sendJson.put("isClientSuccess", 0);
                                LogInfo("into onPayCallBack UnitySendMessage success from 取消");
                                UnityPlayer.UnitySendMessage(mGameobjectPay, "onPayCallBack", sendJson.toString());
                            } else {
                                LogInfo("into onPayCallBack UnitySendMessage fail");
                            }
                        }

                    } catch (JSONException e) {
                        // A failure while building the payload is only logged, so Unity gets no
                        // message for that callback.
                        LogInfo("into onPayCallBack: Exception =" + e.toString());
                    }



                }

                @Override
                public void onSendProductInfo(String json) {
                    // The product list JSON from the agent is forwarded unchanged, but only once
                    // the payment object is known.
                    LogInfo("into onSendProductInfo UnitySendMessage  " + json);
                    if (!TextUtils.isEmpty(mGameobjectPay)) {
                        UnityPlayer.UnitySendMessage(mGameobjectPay, "onSendProductInfo", json);
                    }
                }

                @Override
                public void onRestoreProductsWithResult(String json) {
                    LogInfo("into onRestoreProductsWithResult UnitySendMessage  mGameobjectPay:" + mGameobjectPay + "  json:" + json);
                    if (!TextUtils.isEmpty(mGameobjectPay)) {
                        UnityPlayer.UnitySendMessage(mGameobjectPay, "onRestoreProductsWithResult", json);
                    }
                }

                @Override
                public void onAgreeThirdPrivacy(boolean isImmediate) {
                    // Forwarded only when the channel name contains "play800"; the flag is sent as
                    // the text "true" or "false".
                    if (ChannelToolsGetChannelName(mActivity).contains("play800")) {
                        if (!TextUtils.isEmpty(mGameobjectPay)) {
                            LogInfo("Play800_PayAgent onAgreeThirdPrivacy UnitySendMessage  onAgreeThirdPrivacy");
                            UnityPlayer.UnitySendMessage(mGameobjectPay, "onAgreeThirdPrivacy", String.valueOf(isImmediate));
                        }
                    }

                }
            });
        }


    }



    public void UnityCheckLoginUiClickCallback() {

        LogInfo("into Login");
        // Only the agent picked with setPayType logs in, and it gets null as its second argument;
        // without a current agent, nothing happens.
        AbsPayAgent curPayAgent = PayAgentHolder.createInstance().getCurPayAgent();
        if (curPayAgent != null) {
            curPayAgent.login(mActivity, null);
        }

    }

    public boolean isHasLogin() {
        // Returns false when no current agent is set.
        boolean isHasLogin = false;
        AbsPayAgent curPayAgent = PayAgentHolder.createInstance().getCurPayAgent();
        if (curPayAgent != null)
            isHasLogin = curPayAgent.isHasLogin();
        LogInfo("into isHasLogin  isHasLogin:" + isHasLogin);
        return isHasLogin;

    }

    public void AsyncBuyProduct(final String userId, String productId, String productName, String price) {
        LogInfo("into AsyncBuyProduct : userID = " + userId);
        LogInfo("into AsyncBuyProduct : productID = " + productId);
        LogInfo("into AsyncBuyProduct : productName = " + productName);
        LogInfo("into AsyncBuyProduct : price = " + price);

        // The purchase goes only to the current agent; its result comes back later through the
        // callback built in initPayAgent.
        AbsPayAgent curPayAgent = PayAgentHolder.createInstance().getCurPayAgent();
        if (curPayAgent != null) {
            curPayAgent.pay(mActivity, userId, productId, productName, price);
        }
    }

    public void AsyncRequestProducts(String productIDs) {
        LogInfo("into AsyncRequestProducts" + productIDs);
        // The id list text is forwarded unchanged; results return through onSendProductInfo.
        AbsPayAgent curPayAgent = PayAgentHolder.createInstance().getCurPayAgent();
        if (curPayAgent != null)
            curPayAgent.requestProducts(productIDs);
    }

    public void AsyncRestoreCompletedTransactions(String productIDs) {
        LogInfo("into AsyncRestoreCompletedTransactions    productIDs:" + productIDs);
        // Results come back through onRestoreProductsWithResult.
        AbsPayAgent curPayAgent = PayAgentHolder.createInstance().getCurPayAgent();
        if (curPayAgent != null)
            curPayAgent.restoreCompletedTransactions(productIDs);
    }

    //设置用户ID
    public void SetUserId(String userId) {
        LogInfo("cmplay SetUserId  :" + userId);
        // Unlike the purchase calls, this updates every non-null agent.
        AbsPayAgent[] payAgent = PayAgentHolder.createInstance().getThirdPartyPay();
        if (payAgent != null && payAgent.length > 0) {
            for (int i = 0; i < payAgent.length; ++i) {
                if (payAgent[i] != null)
                    payAgent[i].setUserId(userId);
            }
        }
    }


    //退出游戏
    public void AsyncGameExit() {
        LogInfo("into AsyncGameExit");
        // Each non-null agent gets its own exit callback. When a callback fires, Unity is told if
        // the payment object is set, and the process is ended either way.
        AbsPayAgent[] payAgent = PayAgentHolder.createInstance().getThirdPartyPay();
        if (payAgent != null && payAgent.length > 0) {
            for (int i = 0; i < payAgent.length; ++i) {
                if (payAgent[i] != null)
                    payAgent[i].exitGame(new IExitGame() {
                        @Override
                        public void onExitGame() {
                            LogInfo("into AsyncGameExit : onExitGame");
                            if (!TextUtils.isEmpty(mGameobjectPay)) {
                                LogInfo("into onExitGame UnitySendMessage success");
                                UnityPlayer.UnitySendMessage(mGameobjectPay, "onExitGameCallback", "");
                                SystemUtil.exitGameProcess(mActivity);
                            } else {
                                LogInfo("into onExitGame UnitySendMessage fail");
                                SystemUtil.exitGameProcess(mActivity);
                            }
                        }
                    });
            }
        }

    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //支付 广告
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //工具接口
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean ChannelToolsIsAdAvaiable(final Activity activity) {
        // The activity argument is not read; the feature is on only when the config value is
        // exactly "1", and any other value gives false.
        boolean ret = DataConfigUtil.getStringByKey("isadavaliable").equals("1");
        LogInfo("ChannelToolsIsAdAvaiable = " + ret);
        return ret;
    }

    public static boolean ChannelToolsIsSupportRemoveAd(final Activity activity) {
        boolean ret = DataConfigUtil.getStringByKey("issupportremovead").equals("1");
        LogInfo("ChannelToolsIsSupportRemoveAd = " + ret);
        return ret;
    }

    //获取渠道名称
    public static String ChannelToolsGetChannelName(final Activity activity) {
        // Reads the configured name only; the activity argument is not used.
        return DataConfigUtil.getStringByKey("ChannelName");
    }


    //获取DataConfig数据
    public static String ChannelToolsGetDataConfig(final Activity activity, String key) {
        // Returns whatever DataConfigUtil holds for the key, so callers can reach any config entry
        // by name.
        String valueInfo = DataConfigUtil.getStringByKey(key);
        LogInfo("ChannelToolsGetDataConfig  key= " + key + "  value=" + valueInfo);
        return valueInfo;
    }

    //游戏退出
    public static void ChannelToolsExitGame(final Activity activity, final String gameobj) {

        // Like AsyncGameExit, but it tells the Unity object given here and leaves ending the
        // process to Unity.
        AbsPayAgent[] payAgent = PayAgentHolder.createInstance().getThirdPartyPay();
        if (payAgent != null && payAgent.length > 0) {
            for (int i = 0; i < payAgent.length; ++i) {
                if (payAgent[i] != null)
                    payAgent[i].exitGame(new IExitGame() {
                        @Override
                        public void onExitGame() {
                            UnityPlayer.UnitySendMessage(gameobj, "HandleOnExitGameCallback", "");

                        }
                    });
            }
        }

    }

    //游戏是否支持第三方退出
    public static boolean ChannelToolsIsSupportThirdSdkQuit(final Activity activity) {
        // Exactly "1" enables it, like the other config flags.
        boolean ret = DataConfigUtil.getStringByKey("issupportexit").equals("1");
        LogInfo("ChannelToolsIsSupportThirdSdkQuit = " + ret);
        return ret;
    }

    //游戏是否支持第三方分享
    public static boolean ChannelToolsIsSupportShared(final Activity activity) {
        // Exactly "1" enables it.
        boolean ret = DataConfigUtil.getStringByKey("issupportshared").equals("1");
        LogInfo("ChannelToolsIsSupportShared = " + ret);
        return ret;
    }

    //游戏是否在异形屏幕中全屏展示
    public static boolean ChannelToolsIsHeteromorphismScreen(final Activity activity) {
        // Detection runs once; the second call returns the cached answer.
        LogInfo("IsHeteromorphismScreen   " + allowDisplayToCutout(activity));
        return allowDisplayToCutout(activity);
    }


    //支持第三方游戏中心按钮 渠道自己控制是否显示
    public static boolean ChannelToolsIsShowThirdPartGameCenter(final Activity activity) {
        // Exactly "1" enables it; the channel itself decides whether the icon shows.
        boolean ret = DataConfigUtil.getStringByKey("issupportcentericon").equals("1");
        LogInfo("ChannelIsSupportGameCenterIcon = " + ret);
        return ret;
    }

    //打开第三方游戏中心 通过 onNewIntent 交给各支付渠道处理
    public static void ChannelToolsShowThirdPartGameCenter(final Activity activity) {
        LogInfo("ChannelToolsShowThirdPartGameCenter   ");

        // Every non-null agent gets an intent with the game-center action through onNewIntent, and
        // each agent decides whether to react.
        AbsPayAgent[] payAgent = PayAgentHolder.createInstance().getThirdPartyPay();
        if (payAgent != null && payAgent.length > 0) {
            for (int i = 0; i < payAgent.length; ++i) {
                if (payAgent[i] != null)
                    payAgent[i].onNewIntent(activity, new Intent().setAction(AbsPayAgent.Oppo_Action_GameCenter));
            }
        }
    }

    //是否是异形屏
    private static Boolean sAllowDisplayToCutout = null;

    /**
     * The static Boolean is null until the first call; the checks then run in this order, the
     * first true one wins, and the answer stays cached for the life of the process, so later calls
     * ignore the activity passed in.
     */
    private static boolean allowDisplayToCutout(final Activity activity) {
        if (sAllowDisplayToCutout == null) {//说明 缓存还没有判断 需要获取一次

            Context context = activity.getApplicationContext();
            if (hasCutout_Huawei(context)) {
                sAllowDisplayToCutout = true;
            } else if (hasCutout_OPPO(context)) {
                sAllowDisplayToCutout = true;
            } else if (hasCutout_VIVO(context)) {
                sAllowDisplayToCutout = true;
            } else if (hasCutout_XIAOMI(context)) {
                sAllowDisplayToCutout = true;
            } else if (hasCutout_OnePlus(context)) {
                sAllowDisplayToCutout = true;
            } else {
                sAllowDisplayToCutout = false;
            }

        }

        return sAllowDisplayToCutout;
    }


    /**
     * OnePlus: treated as a cutout screen when the status bar height is positive
     */
    private static boolean hasCutout_OnePlus(Context context) {

        // Returns false on any other manufacturer. A OnePlus device counts as notched whenever the
        // status_bar_height resource gives a positive height.
        boolean result = false;
        // 通过 Build 获取生产厂商，如果不是需要的内容（刘海屏手机）直接返回
        if (!Build.MANUFACTURER.equalsIgnoreCase("oneplus")) {
            return result;
        }

        int sbHeight = obtainStatusBarHeight(context);
        if (sbHeight > 0) {
            result = true;
        }

        return result;

    }

    /**
     * SystemUI status bar height
     */
    public static int obtainStatusBarHeight(Context context) {
        // Returns 0 for a null context, and also when the system has no such dimen, because
        // getIdentifier then gives 0.
        if (context == null) {
            return 0;
        }
        final Resources res = context.getResources();
        int height = 0;
        // Looks up the framework dimen by name in the "android" package and converts it to pixels
        // for the current screen.
        final int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = res.getDimensionPixelSize(resourceId);
        }
        Log.i("oneplusStatusBarH=", Integer.toString(height));
        return height;

    }


    /**
     * Huawei notch screen check
     */
    private static boolean hasCutout_Huawei(Context context) {

        // No manufacturer check is made here. On devices without this class, loading fails and the
        // catch blocks leave the answer false; for a static method, the receiver passed to invoke
        // is ignored.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {

        } catch (NoSuchMethodException e) {

        } catch (Exception e) {

        }
        return ret;

    }

    /**
     * OPPO notch screen check
     */
    private static boolean hasCutout_OPPO(Context context) {
        // Other manufacturers return false at once; on OPPO, the answer is whether the package
        // manager reports this system feature.
        if (!Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");

    }

    /**
     * vivo notch screen check
     */
    private static boolean hasCutout_VIVO(Context context) {

        boolean ret = false;
        // Runs only for vivo devices; any reflection failure leaves the answer false.
        if (!Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
            return false;
        }
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // Calls isFeatureSupport with the constant shown; its boolean result becomes the
            // answer.
            ret = (boolean) get.invoke(ftFeature, 0x00000020);
        } catch (ClassNotFoundException e) {

        } catch (NoSuchMethodException e) {

        } catch (Exception e) {

        }
        return ret;

    }

    /**
     * xiaomi notch screen check
     */

    private static boolean hasCutout_XIAOMI(Context context) {

        boolean ret = false;
        if (!Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            return ret;
        }
        try {
            ClassLoader cl = context.getClassLoader();
            // Calls the platform SystemProperties.getInt by reflection, with 0 as the default for
            // a missing property.
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;
            Method get = SystemProperties.getMethod("getInt", typeArgs);
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = "ro.miui.notch";
            valueArgs[1] = 0;
            int hasNotch = (int) get.invoke(SystemProperties, valueArgs);
            // Only the value 1 counts as notched; a missing property gives 0 and so false.
            if (hasNotch == 1) {
                ret = true;
            }
        } catch (ClassNotFoundException e) {

        } catch (NoSuchMethodException e) {

        } catch (Exception e) {

        }
        return ret;

    }


    //设置当前使用的支付渠道类型
    public static void setPayType(int payType) {
        // Selects which agent the single-agent calls (login, buy, request, restore) use. The log
        // afterwards shows the stored type and the agent it now resolves to.
        Log.i("pay", "setPayType   payType:" + payType);

        PayAgentHolder.createInstance().setCurPayType(payType);
        LogInfo(" pay setPayType:" + PayAgentHolder.createInstance().getCurPayType() + "     getCurPayAgent:" + PayAgentHolder.createInstance().getCurPayAgent());
    }

    //设置远程的时间到SDK内
    public static void setCurServerTime(long serverTime) {
        // Passes the server time to the payment holder; this class does not read it.
        PayAgentHolder.createInstance().setCurrentServerTime(serverTime);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //工具接口
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////


}
