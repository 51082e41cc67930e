package com.uc.weex.internal.impl.component.svg;

import com.taobao.weex.utils.al;
import com.taobao.weex.utils.am;

public class DimensionComponent extends com.taobao.weex.c.m {
    @Override
    public final void dD() {
        // -1 means absent: a missing value, or one equal to -1, leaves that dimension unset.
        float f = -1.0f;
        super.dD();
        Object obj = dP().get("width");
        float f2 = obj == null ? -1.0f : al.getFloat(obj);
        if (f2 != -1.0f) {
            g(am.m(f2));
        }
        obj = dP().get("height");
        if (obj != null) {
            f = al.getFloat(obj);
        }
        if (f != -1.0f) {
            h(am.m(f));
        }
    }
}
