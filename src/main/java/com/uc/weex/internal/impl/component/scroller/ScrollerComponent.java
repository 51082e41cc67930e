/*
 * Adds no behaviour to bk: the constructor passes the instance, node, parent and lazy flag
 * straight through.
 */
package com.uc.weex.internal.impl.component.scroller;

import com.taobao.weex.c.m;
import com.taobao.weex.ui.component.bk;

/**
 * The component registered as "uc-scroller".
 */
public class ScrollerComponent extends bk {
    public ScrollerComponent(com.taobao.weex.l instance, m node, bk parent, boolean isLazy) {
        super(instance, node, parent, isLazy);
    }
}
