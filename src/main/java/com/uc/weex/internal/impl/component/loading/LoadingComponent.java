/*
 * A component type that adds nothing to its base class; the constructor forwards the instance,
 * node, parent and lazy flag as given.
 */
package com.uc.weex.internal.impl.component.loading;

import com.taobao.weex.c.m;
import com.taobao.weex.ui.component.bk;

/**
 * The component registered as "uc-loading".
 */
public class LoadingComponent extends bk {
    public LoadingComponent(com.taobao.weex.l instance, m node, bk parent, boolean isLazy) {
        super(instance, node, parent, isLazy);
    }
}
