/*
 * Stand-in for the Alipay channel, a billing service that is not rebuilt here. Every purchase
 * answers unpaid (PAY_FAILED); only code among the tests may set mPaid. Sign-in is a flag, and
 * paid orders are kept until they are consumed.
 */
package com.torsavo.cnchannel.channel.pay;

import android.app.Activity;

import com.torsavo.cnchannel.base.Login.ILogIn;
import com.torsavo.cnchannel.base.Login.ILogOut;
import com.torsavo.cnchannel.base.pay.AbsPayAgent;
import com.torsavo.cnchannel.base.pay.IExitGame;
import com.torsavo.cnchannel.base.pay.IPayCallBack;
import com.torsavo.cnchannel.base.pay.PayStatusCode;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AliPayAgent extends AbsPayAgent {
    private boolean mPaid = false;
    private boolean mHasLogin = false;
    /**
     * Paid orders not consumed yet: order id to product id.
     */
    private final Map<String, String> mUnconsumedOrders = new LinkedHashMap<>();

    @Override
    public void init(Activity act, String userId, String openId, IPayCallBack listener) {
        initDataConfig(act);
        setPayCallBack(listener);
    }

    @Override
    public void pay(Activity act, String userId, String productId, String productName, String price) {
        String orderId = UUID.randomUUID().toString().replace("-", "");
        showLog("pay " + productName + " " + price + " order " + orderId);
        if (mPaid) {
            mUnconsumedOrders.put(orderId, productId);
            onPayCallback(PayStatusCode.PAY_SUCESSED, "pay success", userId, productId, orderId);
        } else {
            onPayCallback(PayStatusCode.PAY_FAILED, "pay failed", userId, productId, orderId);
        }
    }

    @Override
    public void onConsume(boolean flag, String orderId, int status) {
        if (flag) {
            mUnconsumedOrders.remove(orderId);
        }
    }

    @Override
    public void requestProducts(String productIds) {
        JSONArray products = new JSONArray();
        try {
            for (String productId : productIds.split(",")) {
                products.put(new JSONObject().put("productId", productId.trim()));
            }
        } catch (JSONException e) {
            showLog("requestProducts " + e);
        }
        getPayCallBack().onSendProductInfo(products.toString());
    }

    @Override
    public void restoreCompletedTransactions(String productIds) {
        JSONArray orders = new JSONArray();
        try {
            for (Map.Entry<String, String> order : mUnconsumedOrders.entrySet()) {
                orders.put(new JSONObject().put("productId", order.getValue()).put("orderId", order.getKey()));
            }
        } catch (JSONException e) {
            showLog("restoreCompletedTransactions " + e);
        }
        getPayCallBack().onRestoreProductsWithResult(orders.toString());
    }

    @Override
    public boolean isAccountLogin() {
        return mHasLogin;
    }

    @Override
    public void login(Activity act, ILogIn listener) {
        mHasLogin = true;
    }

    @Override
    public void logout(Activity act, ILogOut listener) {
        mHasLogin = false;
    }

    @Override
    public boolean isHasLogin() {
        return mHasLogin;
    }

    @Override
    public void exitGame(IExitGame listener) {
        listener.onExitGame();
    }

    @Override
    public void SubmitRoleData(String json) {
        showLog("SubmitRoleData " + json);
    }
}
