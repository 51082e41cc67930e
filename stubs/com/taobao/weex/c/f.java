// Stand-in for the rendering SDK's attribute helper: the "value" attribute of a node.
package com.taobao.weex.c;

import java.util.Map;

public class f {
    public static String d(Map<String, Object> attrs) {
        Object value = attrs == null ? null : attrs.get("value");
        return value == null ? null : value.toString();
    }
}
