// Stand-in for the rendering SDK's property invoker table of a component class: its
// @WXComponentProp setters by name.
package com.taobao.weex.ui;

import com.taobao.weex.bridge.a;
import com.taobao.weex.ui.component.WXComponentProp;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class b {
    private final Map<String, a> invokers = new HashMap<>();

    public b(Class<?> cls) {
        for (Method method : cls.getMethods()) {
            WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
            if (prop != null) {
                invokers.put(prop.name(), new a(method));
            }
        }
    }

    /** The invoker of the setter for name, null when there is none. */
    public a M(String name) {
        return invokers.get(name);
    }
}
