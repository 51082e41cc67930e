// Stand-in for the rendering SDK's value converter: fits a style or attribute value to a setter's parameter type.
package com.taobao.weex.utils;

import java.lang.reflect.Type;

public class aa {
    public static Object c(Type type, Object value) {
        if (type == String.class) {
            return value == null ? null : value.toString();
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value).trim());
        }
        if (type == float.class || type == Float.class) {
            return al.getFloat(value);
        }
        if (type == int.class || type == Integer.class) {
            return Math.round(al.getFloat(value));
        }
        return value;
    }
}
