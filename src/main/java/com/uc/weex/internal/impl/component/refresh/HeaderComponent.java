/*
 * A component type with no members beyond a constructor, which passes its four arguments unchanged
 * to the base class.
 */
package com.uc.weex.internal.impl.component.refresh;

import com.taobao.weex.c.m;
import com.taobao.weex.ui.component.bk;

/**
 * The component registered as "uc-header".
 */
public class HeaderComponent extends bk {
    public HeaderComponent(com.taobao.weex.l instance, m node, bk parent, boolean isLazy) {
        super(instance, node, parent, isLazy);
    }
}
