// Stand-in for the rendering SDK's computed component size.
package com.taobao.weex.ui.component;

public class w {
    public int width;
    public int height;
}
