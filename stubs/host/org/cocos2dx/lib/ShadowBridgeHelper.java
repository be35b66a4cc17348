/*
 * Stand-in for the game's side of the engine's native BridgeHelper.callNative (the cocos2d-x
 * engine and the game's Lua scripts are not here). A Robolectric shadow, named in
 * robolectric.properties: it records and prints each message that the Java side sends the game.
 * For "geturl" it answers the order-verification URL: the base URL from the system property
 * ORDER_URL_PROPERTY (pointing at this machine) with the message's query appended, URL-encoded.
 * Any other message is answered "".
 */
package org.cocos2dx.lib;

import org.cocos2dx.lua.BridgeHelper;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(BridgeHelper.class)
public class ShadowBridgeHelper {
    public static final String ORDER_URL_PROPERTY = "game.order.url";
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static String callNative(String string) throws Exception {
        messages.add(string);
        System.out.println("game <- " + string);
        JSONObject json = new JSONObject(string);
        if ("geturl".equals(json.optString("id"))) {
            return System.getProperty(ORDER_URL_PROPERTY, "http://127.0.0.1:8080/order?data=")
                    + URLEncoder.encode(json.optString("msg"), "UTF-8");
        }
        return "";
    }
}
