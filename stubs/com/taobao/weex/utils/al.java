// Stand-in for the rendering SDK's number helper: reads a float from a number or text ("12", "12px").
package com.taobao.weex.utils;

public class al {
    /** NaN when value is null or no number. */
    public static float getFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value == null) {
            return Float.NaN;
        }
        String text = value.toString().trim();
        if (text.endsWith("px")) {
            text = text.substring(0, text.length() - 2).trim();
        }
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }
}
