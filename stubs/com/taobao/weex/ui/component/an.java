// Stand-in for a component type of the rendering SDK that lists treat specially (a list moves the
// children inserted after it one slot up).
package com.taobao.weex.ui.component;

import com.taobao.weex.c.m;
import com.taobao.weex.l;

public class an extends bk {
    public an(l instance, m dom, bk parent, boolean lazy) {
        super(instance, dom, parent, lazy);
    }
}
