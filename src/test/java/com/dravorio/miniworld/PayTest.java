/*
 * Drives the channel pay flow through ChannelNativeUtility against a local OrderServer. The game
 * activity is started in setUp, and messages sent to the game are read through
 * AppTestSupport.unityMessages as object|method|payload strings. Pay init fetches the user's open
 * orders and replays them. A replayed or paid order is consumed on the server by a task delayed on
 * the main looper, and onPayCallBack with a JSON payload is sent only after that. The tests
 * therefore wait for the delayed task, advance the paused looper by one second, then poll for the
 * callback.
 */
package com.dravorio.miniworld;

import static com.dravorio.miniworld.AppTestSupport.assertSent;
import static com.dravorio.miniworld.AppTestSupport.exits;
import static com.dravorio.miniworld.AppTestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;
import com.torsavo.cnchannel.base.pay.AbsPayAgent;
import com.torsavo.cnchannel.channel.pay.AliPayAgent;
import com.torsavo.cnchannel.channel.pay.PayAgentHolder;
import com.torsavo.cnchannel.nativeutil.ChannelNativeUtility;
import com.torsavo.orderserver.OrderServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Prefix of the pay result message; the JSON result follows it directly.
     */
    private static final String PAY_CALLBACK = "PayObj|onPayCallBack|";
    private UnityPlayerActivity game;
    private ChannelNativeUtility channel;
    /**
     * Set only by tests that need the order server; tearDown stops it.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcess();
        game = AppTestSupport.startGame();
        channel = ChannelNativeUtility.getInstance();
    }

    @After
    public void tearDown() {
        if (server != null) {
            // Stopped with no grace period so the fixed port is free for the next test.
            server.stop(0);
        }
    }

    /** The order server as the shipped config names it: port 18080, or 18081 in test mode. */
    private void startServer(int port, String... openOrders) throws Exception {
        server = OrderServer.start(port, openOrders);
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, because the callback is produced by work
     * off the test thread. Returns the payload of the first matching message, parsed as JSON.
     */
    private static JSONObject awaitPayCallback() throws Exception {
        for (int i = 0; i < 100; i++) {
            for (String message : unityMessages()) {
                if (message.startsWith(PAY_CALLBACK)) {
                    return new JSONObject(message.substring(PAY_CALLBACK.length()));
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no onPayCallBack in " + unityMessages());
    }

    /** Waits until the pay callback has put off its consume (1 s) on the main looper. */
    private static ShadowLooper awaitDelayedConsume() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A zero next-task time means nothing is scheduled yet. The loop ends once the delayed
        // consume is queued, or after about five seconds, and the caller then advances the clock
        // to run it.
        for (int i = 0; i < 100 && looper.getNextScheduledTaskTime().isZero(); i++) {
            Thread.sleep(50);
        }
        return looper;
    }

    private static AliPayAgent agent() {
        // The first third-party agent is cast to AliPayAgent so tests can read and set its state
        // directly.
        return (AliPayAgent) PayAgentHolder.createInstance().getThirdPartyPay()[0];
    }

    @Test
    public void payInitReplaysTheUsersOpenOrdersAndConsumesThem() throws Exception {
        // Two open orders for different users. Only u1's must be replayed, which the
        // single-message check at the end confirms.
        startServer(18080, "u1:gold_100:o1", "u2:gold_500:o2");
        channel.AsyncPayInit(game, "u1", "", "PayObj");
        // The one-second idle runs the delayed consume, which then produces the callback.
        awaitDelayedConsume().idleFor(Duration.ofSeconds(1));
        JSONObject result = awaitPayCallback();
        assertEquals(101, result.getInt("status"));
        assertEquals(1, result.getInt("isClientSuccess"));
        assertEquals("gold_100", result.getString("productId"));
        assertEquals("o1", result.getString("orderId"));
        assertEquals("u1", result.getString("userId"));
        assertEquals(1, unityMessages().size());
    }

    @Test
    public void orderConsumedElsewhereGives293FromTheTestServer() throws Exception {
        // Test mode makes the client use port 18081, so the server is started there.
        channel.setTestMode(true);
        startServer(18081, "u1:gold_100:o1");
        channel.AsyncPayInit(game, "u1", "", "PayObj");
        ShadowLooper looper = awaitDelayedConsume();
        // setDoOutput makes this a POST. Consuming o1 after the app has scheduled its consume, but
        // before that consume runs, makes the app find the order already used.
        HttpURLConnection consume = (HttpURLConnection) new URL("http://127.0.0.1:18081/order/consume").openConnection();
        consume.setDoOutput(true);
        try (OutputStream out = consume.getOutputStream()) {
            out.write("orderId=o1".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, consume.getResponseCode());

        looper.idleFor(Duration.ofSeconds(1));
        JSONObject result = awaitPayCallback();
        assertEquals(293, result.getInt("status"));
        // The server's message text is passed through to the game unchanged.
        assertEquals("该订单已经消耗", result.getString("message"));
    }

    @Test
    public void purchaseAnswersUnpaid() throws Exception {
        // Set to 0 with no order server running, so the only callback expected is the purchase's.
        AppTestSupport.setConfig("QueryOrders", "0");
        channel.AsyncPayInit(game, "u1", "", "PayObj");
        ChannelNativeUtility.setPayType(0);
        channel.AsyncBuyProduct("u1", "gold_100", "Gold", "6");
        JSONObject result = awaitPayCallback();
        // With the agent unpaid, the purchase is reported with isClientSuccess 0.
        assertEquals(200, result.getInt("status"));
        assertEquals(0, result.getInt("isClientSuccess"));
        assertEquals("gold_100", result.getString("productId"));
        assertEquals("u1", result.getString("userId"));
    }

    @Test
    public void paidPurchaseTheServerCannotConsumeStaysRestorable() throws Exception {
        AppTestSupport.setConfig("QueryOrders", "0");
        // The server holds no open orders, so its later consume of the new order cannot succeed.
        startServer(18080);
        channel.AsyncPayInit(game, "u1", "", "PayObj");
        // Sets the agent's private paid flag by reflection so the purchase takes the paid path.
        AppTestSupport.setField(AliPayAgent.class, agent(), "mPaid", true);
        channel.AsyncBuyProduct("u1", "gold_100", "Gold", "6");
        // A paid purchase sends nothing until its delayed consume has run.
        assertTrue(unityMessages().isEmpty());
        awaitDelayedConsume().idleFor(Duration.ofSeconds(1));
        JSONObject result = awaitPayCallback();
        assertEquals(200, result.getInt("status"));
        // The client still reports success after the server-side consume fails, and the order
        // stays available for restore.
        assertEquals(1, result.getInt("isClientSuccess"));

        channel.AsyncRestoreCompletedTransactions("gold_100");
        // Index 1 because index 0 is the pay callback above. The JSON array of orders follows the
        // last bar.
        String restored = unityMessages().get(1);
        assertTrue(restored, restored.startsWith("PayObj|onRestoreProductsWithResult|"));
        JSONArray orders = new JSONArray(restored.substring(restored.lastIndexOf('|') + 1));
        assertEquals(result.getString("orderId"), orders.getJSONObject(0).getString("orderId"));
    }

    @Test
    public void loginAndProductList() {
        channel.AsyncPayInit(game, "u1", "", "PayObj");
        // Login stays false after init until the login UI click callback runs.
        assertFalse(channel.isHasLogin());
        channel.UnityCheckLoginUiClickCallback();
        assertTrue(channel.isHasLogin());
        channel.AsyncRequestProducts("gold_100,gold_500");
        // The comma-separated ids come back in order, each as an object holding only productId.
        assertSent("PayObj|onSendProductInfo|[{\"productId\":\"gold_100\"},{\"productId\":\"gold_500\"}]");
    }

    @Test
    public void userIdServerTimeAndPayTypeReachTheAgents() {
        channel.AsyncPreInit(game, "PayObj");
        channel.SetUserId("u9");
        // SetUserId reaches the pay agent after pre-init alone.
        assertEquals("u9", agent().getUserId());
        channel.SubmitRoleData("{\"roleId\":\"r1\"}");
        ChannelNativeUtility.setCurServerTime(1234567L);
        assertEquals(1234567L, PayAgentHolder.createInstance().getCurrentServerTime());
        ChannelNativeUtility.setPayType(5);
        // A pay type of 5 is not kept; the holder reports 0.
        assertEquals(0, PayAgentHolder.createInstance().getCurPayType());
    }

    @Test
    public void gameExitTellsTheGameThenEndsTheProcess() {
        channel.AsyncPreInit(game, "PayObj");
        // exits is true when the call ends the process. The game is told before that happens.
        assertTrue(exits(channel::AsyncGameExit));
        assertSent("PayObj|onExitGameCallback|");
        ChannelNativeUtility.ChannelToolsExitGame(game, "ToolsObj");
        // The tools exit uses the given object name and a method name of its own.
        assertSent("ToolsObj|HandleOnExitGameCallback|");
    }

    @Test
    public void channelToolSwitchesFollowTheConfig() throws Exception {
        // These first values come from the shipped config, before any override.
        assertTrue(ChannelNativeUtility.ChannelToolsIsAdAvaiable(game));
        assertFalse(ChannelNativeUtility.ChannelToolsIsSupportRemoveAd(game));
        assertEquals("xiaomi", ChannelNativeUtility.ChannelToolsGetChannelName(game));
        assertEquals("1001", ChannelNativeUtility.ChannelToolsGetDataConfig(game, "GameCode"));
        assertTrue(ChannelNativeUtility.ChannelToolsIsSupportThirdSdkQuit(game));
        assertFalse(ChannelNativeUtility.ChannelToolsIsSupportShared(game));
        assertFalse(ChannelNativeUtility.ChannelToolsIsShowThirdPartGameCenter(game));
        AppTestSupport.setConfig("issupportshared", "true");
        // Setting true leaves sharing off, while the center-icon switch below turns on with 1.
        assertFalse(ChannelNativeUtility.ChannelToolsIsSupportShared(game));
        AppTestSupport.setConfig("issupportcentericon", "1");
        assertTrue(ChannelNativeUtility.ChannelToolsIsShowThirdPartGameCenter(game));
        ChannelNativeUtility.ChannelToolsShowThirdPartGameCenter(game);
        assertFalse(ChannelNativeUtility.ChannelToolsIsHeteromorphismScreen(game));
        assertTrue(ChannelNativeUtility.obtainStatusBarHeight(game) > 0);
        // A null activity gives 0 rather than throwing.
        assertEquals(0, ChannelNativeUtility.obtainStatusBarHeight(null));
    }

    @Test
    public void activityForwardsToPayAgentsAndPlayer() {
        // The started game activity is the one the pay agents reference.
        assertSame(game, AbsPayAgent.getActivityRef());
        long now = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The touch reaches the player, which logs it under the UnityPlayer tag; 0 is the
        // ACTION_DOWN action value.
        assertEquals("injectEvent motion 0", ShadowLog.getLogsForTag("UnityPlayer").get(ShadowLog.getLogsForTag("UnityPlayer").size() - 1).msg);
        // ExitGame both ends the process and finishes the activity.
        assertTrue(exits(game::ExitGame));
        assertTrue(game.isFinishing());
    }
}
