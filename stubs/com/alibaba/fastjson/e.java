// Stand-in for the rendering SDK's JSON library (its mutable JSON object): an org.json object.
package com.alibaba.fastjson;

public class e extends org.json.JSONObject {
    /** Puts value (maps, lists and arrays become JSON objects and arrays) under key. */
    public void a(String key, Object value) {
        try {
            put(key, org.json.JSONObject.wrap(value));
        } catch (org.json.JSONException ex) {
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }
}
