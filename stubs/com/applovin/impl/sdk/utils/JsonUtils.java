// Stand-in for the AppLovin SDK's JSON helpers.
package com.applovin.impl.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /** Puts value under key; a null value removes the key. */
    public static void putString(JSONObject json, String key, String value) {
        if (json == null || key == null) return;
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // only thrown for a null key
        }
    }
}
