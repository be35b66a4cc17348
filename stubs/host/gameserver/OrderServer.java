/*
 * Stand-in for the game's order-verification server (a game's server is not rebuilt). An HTTP
 * server on loopback that reads the JSON query in the "data" parameter: an sdkOrder that holds
 * purchaseData and purchaseSign is answered {"code":0,"data":1} (data 0 while verify is false),
 * a checkOrder {"code":0}, anything else {"code":1,"data":0}. Each query it gets is kept in queries.
 */
package gameserver;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.ShadowBridgeHelper;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderServer {
    public static final List<JSONObject> queries = Collections.synchronizedList(new ArrayList<JSONObject>());
    public static volatile boolean verify = true;
    private static HttpServer server;

    /** Starts the server once and points the engine stand-in's geturl setting at it, unless that is set. */
    public static synchronized void start() throws Exception {
        if (server != null || System.getProperty(ShadowBridgeHelper.ORDER_URL_PROPERTY) != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/order", exchange -> {
            JSONObject answer = new JSONObject();
            try {
                String query = exchange.getRequestURI().getRawQuery();
                JSONObject order = new JSONObject(URLDecoder.decode(query.substring(query.indexOf("data=") + 5), "UTF-8"));
                queries.add(order);
                System.out.println("order server <- " + order);
                String type = order.optString("type");
                if ("sdkOrder".equals(type) && !order.optString("purchaseData").isEmpty()
                        && !order.optString("purchaseSign").isEmpty()) {
                    answer.put("code", 0).put("data", verify ? 1 : 0);
                } else if ("checkOrder".equals(type)) {
                    answer.put("code", 0);
                } else {
                    answer.put("code", 1).put("data", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            byte[] body = answer.toString().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(ShadowBridgeHelper.ORDER_URL_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/order?data=");
    }
}
