/*
 * Copies width and height from the dP attribute map into g and h after the parent's dD has run,
 * converting each value with am.m.
 */
package com.uc.weex.internal.impl.component.svg;

import com.taobao.weex.utils.al;
import com.taobao.weex.utils.am;

public class DimensionComponent extends com.taobao.weex.c.m {
    @Override
    public final void dD() {
        float height = -1.0f;
        super.dD();
        Object value = dP().get("width");
        float width = value == null ? -1.0f : al.getFloat(value);
        // -1 marks both a missing key and an explicit value of -1, so either case leaves that
        // dimension unset.
        if (width != -1.0f) {
            g(am.m(width));
        }
        value = dP().get("height");
        if (value != null) {
            height = al.getFloat(value);
        }
        if (height != -1.0f) {
            h(am.m(height));
        }
    }
}
