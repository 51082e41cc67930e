// Stand-in for the rendering SDK's method invoker (a component setter or module method).
package com.taobao.weex.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class a {
    private final Method method;

    public a(Method method) {
        this.method = method;
    }

    /** The parameter types. */
    public Type[] dp() {
        return method.getGenericParameterTypes();
    }

    public Object invoke(Object target, Object... args) throws Exception {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof Exception ? (Exception) cause : e;
        }
    }

    @Override
    public String toString() {
        return method.getName();
    }
}
