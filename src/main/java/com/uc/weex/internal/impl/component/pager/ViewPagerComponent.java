/*
 * A component type that adds nothing to its base class; its constructor forwards the instance,
 * node, parent and lazy flag as received.
 */
package com.uc.weex.internal.impl.component.pager;

import com.taobao.weex.c.m;
import com.taobao.weex.ui.component.bk;

/**
 * The component registered as "uc-viewpager".
 */
public class ViewPagerComponent extends bk {
    public ViewPagerComponent(com.taobao.weex.l instance, m node, bk parent, boolean isLazy) {
        super(instance, node, parent, isLazy);
    }
}
