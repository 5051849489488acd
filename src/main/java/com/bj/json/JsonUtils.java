package com.bj.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取可能缺失的 JSON 字段
 */
public class JsonUtils {

    /**
     * The value of key as text, or null when the key is missing or null.
     */
    public static String isEmptyString(JSONObject o, String key) {
        if (o == null || !o.has(key) || o.isNull(key)) {
            return null;
        }
        return o.optString(key);
    }

    /**
     * The array under key, or null when the key is missing or holds no array.
     */
    public static JSONArray isEmptyJSONArray(JSONObject o, String key) {
        if (o == null || !o.has(key)) {
            return null;
        }
        return o.optJSONArray(key);
    }
}
