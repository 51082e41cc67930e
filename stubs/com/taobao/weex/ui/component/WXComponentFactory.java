// Stand-in for the rendering SDK's component factory: builds the component tree of a render from
// a JSON node tree and the registration tables, and keeps the types each instance created.
package com.taobao.weex.ui.component;

import android.view.ViewGroup;

import com.taobao.weex.c.m;
import com.taobao.weex.l;
import com.taobao.weex.utils.al;
import com.taobao.weex.utils.am;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds a component tree depth first from a JSON node, recording the created types per instance
 * id: each node gets a DOM object filled from attr, style and event, then a plain layout, then a
 * component whose setters receive each attribute and style entry, and its children are built only
 * when that component is a bk.
 */
public class WXComponentFactory {
    private static final Map<String, Set<String>> types = new ConcurrentHashMap<>();
    private static final String[] MARGINS = {"marginLeft", "marginTop", "marginRight", "marginBottom"};

    /** The component types created for the instance so far, null for none. */
    public static Set<String> aa(String instanceId) {
        return types.get(instanceId);
    }

    /**
     * Stand-in internal: builds the tree of node for instance with the registered component and DOM
     * classes; returns the root component.
     */
    public static r build(l instance, JSONObject node, Map<String, Class<?>> components,
                          Map<String, Class<?>> doms) throws Exception {
        return build(instance, node, null, 0, new int[1], 0f, components, doms);
    }

    private static r build(l instance, JSONObject node, bk parent, int index, int[] refs, float top,
                           Map<String, Class<?>> components, Map<String, Class<?>> doms) throws Exception {
        String type = node.optString("type", null);
        if (type != null) {
            Set<String> created = types.get(instance.pT);
            if (created == null) {
                types.put(instance.pT, created = ConcurrentHashMap.newKeySet());
            }
            created.add(type);
        }
        Class<?> domClass = type == null ? null : doms.get(type);
        m dom = domClass == null ? new m() : (m) domClass.getDeclaredConstructor().newInstance();
        dom.ref = node.optString("ref", parent == null ? "_root" : String.valueOf(refs[0]++));
        JSONObject attr = node.optJSONObject("attr");
        JSONObject style = node.optJSONObject("style");
        putAll(attr, dom.dP());
        putAll(style, dom.style);
        JSONArray events = node.optJSONArray("event");
        for (int i = 0; events != null && i < events.length(); i++) {
            dom.dO().add(events.getString(i));
        }
        dom.dD();
        layout(dom, top);

        Class<?> cls = type == null ? null : components.get(type);
        r component = cls == null ? new bk(instance, dom, parent, false)
                : (r) cls.getConstructor(l.class, m.class, bk.class, boolean.class).newInstance(instance, dom, parent, false);
        component.ys = component.d(instance.mContext);
        if (component.ys != null) {
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    Float.isNaN(dom.width) ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(dom.width),
                    Float.isNaN(dom.height) ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.round(dom.height));
            params.setMargins(Math.round(dom.wg.wG.get(0)), Math.round(dom.dL()), Math.round(dom.wg.wG.get(2)),
                    Math.round(dom.wg.wG.get(3)));
            component.ys.setLayoutParams(params);
        }
        if (parent != null) {
            parent.b(component, index);
        }
        for (Map.Entry<String, Object> e : dom.dP().entrySet()) {
            component.b(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, Object> e : dom.style.entrySet()) {
            component.b(e.getKey(), e.getValue());
        }
        for (String event : dom.dO()) {
            component.Q(event);
        }
        component.ag(dom);

        JSONArray children = node.optJSONArray("children");
        if (children != null && component instanceof bk) {
            float childTop = 0f;
            for (int i = 0; i < children.length(); i++) {
                r child = build(instance, children.getJSONObject(i), (bk) component, i, refs, childTop, components, doms);
                m childDom = child.yu;
                // Children are stacked top to bottom, unlike the SDK's flexbox layout, so rows and
                // flex sizes have no effect here: the next top is this top plus its height (0 when
                // unknown) plus its bottom margin, so top 10, height 40 and marginBottom 5 give
                // 55, and the next child's marginTop is then added in layout.
                childTop = childDom.dL() + childDom.dJ() + childDom.wg.wG.get(3);
            }
        }
        return component;
    }

    private static void putAll(JSONObject from, Map<String, Object> to) {
        for (Iterator<String> keys = from == null ? null : from.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.opt(key));
        }
    }

    /** Plain layout: size from g/h or the style, margins from the style, top below the previous sibling. */
    private static void layout(m dom, float top) {
        if (Float.isNaN(dom.width) && dom.style.get("width") != null) {
            dom.g(am.m(al.getFloat(dom.style.get("width"))));
        }
        if (Float.isNaN(dom.height) && dom.style.get("height") != null) {
            dom.h(am.m(al.getFloat(dom.style.get("height"))));
        }
        for (int i = 0; i < 4; i++) {
            Object margin = dom.style.get(MARGINS[i]);
            dom.wg.wG.set(i, margin == null ? 0f : am.m(al.getFloat(margin)));
        }
        dom.top = top + dom.wg.wG.get(1);
    }
}
