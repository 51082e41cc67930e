// Stand-in for the rendering SDK's JSON library (its JSONObject): parsing is handed to org.json.
package com.alibaba.fastjson;

public class JSONObject {
    private final org.json.JSONObject json;

    private JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    /** Null for null text or text that is not a JSON object. */
    public static JSONObject parseObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(new org.json.JSONObject(text));
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /** The value as text, null when the key is absent or null. */
    public String getString(String key) {
        Object value = json.opt(key);
        return value == null || value == org.json.JSONObject.NULL ? null : value.toString();
    }
}
