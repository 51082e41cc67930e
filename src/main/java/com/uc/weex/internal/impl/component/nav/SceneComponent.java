/*
 * A component type that adds no behaviour; its single constructor forwards the instance, node,
 * parent and lazy flag unchanged.
 */
package com.uc.weex.internal.impl.component.nav;

import com.taobao.weex.c.m;
import com.taobao.weex.ui.component.bk;

/**
 * The component registered as "uc-scene".
 */
public class SceneComponent extends bk {
    public SceneComponent(com.taobao.weex.l instance, m node, bk parent, boolean isLazy) {
        super(instance, node, parent, isLazy);
    }
}
