/*
 * A component type that adds no behaviour; its one constructor hands the instance, node, parent
 * and lazy flag to the base class.
 */
package com.uc.weex.internal.impl.component.refresh;

import com.taobao.weex.c.m;
import com.taobao.weex.ui.component.bk;

/**
 * The component registered as "uc-pull2refresh".
 */
public class Pull2RefreshComponent extends bk {
    public Pull2RefreshComponent(com.taobao.weex.l instance, m node, bk parent, boolean isLazy) {
        super(instance, node, parent, isLazy);
    }
}
