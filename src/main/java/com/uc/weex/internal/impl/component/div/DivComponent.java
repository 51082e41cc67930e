/*
 * A component type with no behaviour of its own; its one constructor passes all four arguments
 * unchanged to the base class.
 */
package com.uc.weex.internal.impl.component.div;

import com.taobao.weex.c.m;
import com.taobao.weex.ui.component.bk;

/**
 * The component registered as "uc-div".
 */
public class DivComponent extends bk {
    public DivComponent(com.taobao.weex.l instance, m node, bk parent, boolean isLazy) {
        super(instance, node, parent, isLazy);
    }
}
