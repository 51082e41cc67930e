// Stand-in for the rendering SDK's JSON writer: turns a value into JSON text through org.json.
package com.taobao.weex.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class z {
    /** JSON text of value; indented when pretty is true. */
    public static String b(Object value, boolean pretty) {
        Object json = JSONObject.wrap(value);
        try {
            if (json instanceof JSONObject) {
                return pretty ? ((JSONObject) json).toString(2) : json.toString();
            }
            if (json instanceof JSONArray) {
                return pretty ? ((JSONArray) json).toString(2) : json.toString();
            }
            if (json instanceof Number) {
                return JSONObject.numberToString((Number) json);
            }
            if (json instanceof Boolean || json == JSONObject.NULL) {
                return String.valueOf(json);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return JSONObject.quote(String.valueOf(json == null ? value : json));
    }
}
