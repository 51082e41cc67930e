/*
 * Adds no behaviour to r: the constructor passes the SDK's instance, node, parent and lazy flag
 * straight through.
 */
package com.uc.weex.internal.impl.component.video;

import com.taobao.weex.c.m;
import com.taobao.weex.ui.component.bk;
import com.taobao.weex.ui.component.r;

/**
 * The component registered as "uc-video".
 */
public class VideoComponent extends r {
    public VideoComponent(com.taobao.weex.l instance, m node, bk parent, boolean isLazy) {
        super(instance, node, parent, isLazy);
    }
}
