// Stand-in for the rendering SDK's list cell component: a container shown as one item of a list.
package com.taobao.weex.ui.component.b;

import com.taobao.weex.c.m;
import com.taobao.weex.ui.component.bk;

public class k extends bk {
    public k(com.taobao.weex.l instance, m dom, bk parent, boolean lazy) {
        super(instance, dom, parent, lazy);
    }
}
