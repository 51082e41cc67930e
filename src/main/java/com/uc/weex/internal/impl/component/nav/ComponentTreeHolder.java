/*
 * A component type with no members beyond a constructor, which hands its four arguments straight
 * to the base class.
 */
package com.uc.weex.internal.impl.component.nav;

import com.taobao.weex.c.m;
import com.taobao.weex.ui.component.bk;

/**
 * The component registered as "uc-nav".
 */
public class ComponentTreeHolder extends bk {
    public ComponentTreeHolder(com.taobao.weex.l instance, m node, bk parent, boolean isLazy) {
        super(instance, node, parent, isLazy);
    }
}
