/*
 * Sends the two order requests of the pay flow through one shared OkHttp client, both
 * asynchronously. The base address is read from DataConfigUtil on every call, so switching test
 * mode affects the next request. The query hands OkHttp's raw Callback to the caller, while the
 * consume call turns the reply into NetCallback's success or failure.
 */
package com.torsavo.cnchannel.base.net;

import com.torsavo.cnchannel.base.util.DataConfigUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous calls to the order server, whose address is the config's PayServerUrl, or
 * PayServerTestUrl in test mode.
 */
public class HttpUtil {
    /**
     * A single client for all calls, so requests share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    public interface NetCallback {
        void onSuccess(String response);

        void onFail(int errorCode, String msg);
    }

    private static String getBaseUrl() {
        return DataConfigUtil.getStringByKey(DataConfigUtil.isTestMode() ? "PayServerTestUrl" : "PayServerUrl");
    }

    /**
     * The user's paid orders that are not consumed yet.
     */
    public static void queryInventoryAsync(String userId, String channelId, String gameCode, Callback callback) {
        // newBuilder resolves order/query relative to the base: a base ending in api/ gives
        // api/order/query, while one ending in api without the slash loses that segment.
        // HttpUrl.get throws IllegalArgumentException when the base is not a valid http or https
        // address.
        HttpUrl url = HttpUrl.get(getBaseUrl()).newBuilder("order/query")
                .addQueryParameter("userId", userId)
                .addQueryParameter("channelId", channelId)
                .addQueryParameter("gameCode", gameCode)
                .build();
        // The caller's callback runs on an OkHttp worker thread and receives the Response, whose
        // body it must read or close.
        sClient.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    public static void AsyncConsume(String userId, String channelId, String orderId, String gameCode, final NetCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("userId", userId)
                .add("channelId", channelId)
                .add("orderId", orderId)
                .add("gameCode", gameCode)
                .build();
        // Plain concatenation, unlike the query, so the base needs its trailing slash for the path
        // to end in /order/consume.
        Request request = new Request.Builder().url(getBaseUrl() + "order/consume").post(body).build();
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure has no HTTP status, so it is reported as -1.
                callback.onFail(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it. A status outside 200–299, for
                // example 500, goes to onFail with that code and the body text.
                String text = response.body().string();
                if (response.isSuccessful()) {
                    callback.onSuccess(text);
                } else {
                    callback.onFail(response.code(), text);
                }
            }
        });
    }
}
