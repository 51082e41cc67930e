// Stand-in for the rendering SDK's DOM node (one per component of a rendered tree): attributes,
// style, events and the plain layout the stand-in renderer gives it.
package com.taobao.weex.c;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class m {
    /** Set by the stand-in renderer: the node's ref, its style and its layout top. */
    public String ref;
    public final Map<String, Object> style = new HashMap<>();
    public float top;
    /** Layout width and height in device px, NaN until set by g/h. */
    public float width = Float.NaN, height = Float.NaN;
    public final Box wg = new Box();
    private final Map<String, Object> attrs = new HashMap<>();
    private final Set<String> events = new LinkedHashSet<>();

    /** Margins: wG.get(0) left, 1 top, 2 right, 3 bottom, in device px. */
    public static final class Box {
        public final List<Float> wG = new ArrayList<>(Arrays.asList(0f, 0f, 0f, 0f));
    }

    /** Hook run after the node is filled, before its component is built. */
    public void dD() {
    }

    public Map<String, Object> dP() {
        return attrs;
    }

    public Set<String> dO() {
        return events;
    }

    public String getRef() {
        return ref;
    }

    /** Layout height, 0 while unknown. */
    public float dJ() {
        return Float.isNaN(height) ? 0f : height;
    }

    /** Layout top within the parent. */
    public float dL() {
        return top;
    }

    public void g(float w) {
        width = w;
    }

    public void h(float h) {
        height = h;
    }
}
