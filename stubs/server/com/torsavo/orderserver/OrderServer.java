/*
 * Stand-in for the game's order server, which is not rebuilt here. JDK only; run it with
 *   java stubs/server/com/torsavo/orderserver/OrderServer.java PORT [USER:PRODUCT:ORDER ...]
 * It holds the open (paid, not consumed) orders given on its command line, on 127.0.0.1:
 *   GET  /order/query?userId=U     {"code":0,"data":[{"productCode":P,"orderId":O}, ...]}
 *   POST /order/consume orderId=O  {"code":0,...} once, then {"code":-1,"message":"该订单已经消耗"};
 *                                  {"code":1,...} for an order it does not hold.
 */
package com.torsavo.orderserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OrderServer {
    /** order id to {user, product, consumed} */
    private final Map<String, String[]> orders = new LinkedHashMap<>();

    public static HttpServer start(int port, String... openOrders) throws IOException {
        OrderServer state = new OrderServer();
        for (String order : openOrders) {
            String[] parts = order.split(":");
            state.orders.put(parts[2], new String[]{parts[0], parts[1], "0"});
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/order/query", exchange -> state.query(exchange));
        server.createContext("/order/consume", exchange -> state.consume(exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        String[] openOrders = new String[args.length - 1];
        System.arraycopy(args, 1, openOrders, 0, openOrders.length);
        start(Integer.parseInt(args[0]), openOrders);
        System.out.println("order server on 127.0.0.1:" + args[0] + " with " + openOrders.length + " open orders");
    }

    private static Map<String, String> params(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private synchronized void query(HttpExchange exchange) throws IOException {
        String userId = params(exchange.getRequestURI().getRawQuery()).get("userId");
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String[]> order : orders.entrySet()) {
            String[] value = order.getValue();
            if (value[0].equals(userId) && value[2].equals("0")) {
                data.append(data.length() == 0 ? "" : ",").append("{\"productCode\":").append(quote(value[1]))
                        .append(",\"orderId\":").append(quote(order.getKey())).append("}");
            }
        }
        reply(exchange, "{\"code\":0,\"data\":[" + data + "]}");
    }

    private synchronized void consume(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] order = orders.get(params(body).get("orderId"));
        if (order == null) {
            reply(exchange, "{\"code\":1,\"message\":\"订单不存在\"}");
        } else if (order[2].equals("1")) {
            reply(exchange, "{\"code\":-1,\"message\":\"该订单已经消耗\"}");
        } else {
            order[2] = "1";
            reply(exchange, "{\"code\":0,\"message\":\"消耗成功\"}");
        }
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
