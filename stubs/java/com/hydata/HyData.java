// Stand-in for the HyData analytics SDK, which is not available here: it keeps and logs what it is
// given instead of sending it.
package com.hydata;

import android.util.Log;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class HyData {

    private static final String TAG = "HyData";

    public static String accountId;

    public static String channelUserId;

    public static JSONObject superProperty;

    /**
     * The last properties of each event, by event name.
     */
    public static final Map<String, JSONObject> events = new LinkedHashMap<>();

    public static void setAccountId(String id) {
        accountId = id;
        Log.d(TAG, "setAccountId " + id);
    }

    public static void setChannelUserId(String id) {
        channelUserId = id;
        Log.d(TAG, "setChannelUserId " + id);
    }

    public static void setSuperProperty(JSONObject properties) {
        superProperty = properties;
        Log.d(TAG, "setSuperProperty " + properties);
    }

    public static void event(String name, JSONObject properties) {
        events.put(name, properties);
        Log.d(TAG, "event " + name + " " + properties);
    }
}
