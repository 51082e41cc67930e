// Stand-in for the rendering SDK's component: its DOM node, instance and parent, events and
// properties (set through @WXComponentProp setters).
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.bridge.a;
import com.taobao.weex.c.m;
import com.taobao.weex.l;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.aa;

import java.lang.reflect.Type;
import java.util.LinkedHashSet;
import java.util.Set;

public class r extends WXComponent {
    public m yu;
    public l yv;
    public bk yt;
    private final Set<String> events = new LinkedHashSet<>();

    public r(l instance, m dom, bk parent, boolean lazy) {
        this.yv = instance;
        this.yu = dom;
        this.yt = parent;
    }

    public String getRef() {
        return yu == null ? null : yu.getRef();
    }

    /** Adds an event listener. */
    public void Q(String type) {
        events.add(type);
    }

    /** Sets attribute or style key through its @WXComponentProp setter; false when there is none. */
    protected boolean b(String key, Object value) {
        a invoker = new com.taobao.weex.ui.b(getClass()).M(key);
        if (invoker == null) {
            return false;
        }
        Type[] types = invoker.dp();
        if (types.length != 1) {
            return false;
        }
        try {
            invoker.invoke(this, aa.c(types[0], value));
        } catch (Exception e) {
            WXLogUtils.e("[WXComponent] " + key + ": " + WXLogUtils.getStackTrace(e));
        }
        return true;
    }

    /** Hook run once the component's attributes, style and events are applied. */
    public void ag(Object dom) {
    }

    /** Makes the host view; none for a plain component. */
    protected View d(Context context) {
        return null;
    }
}
