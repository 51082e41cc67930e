// Stand-in for the rendering SDK's image adapter interface.
package com.taobao.weex.a;

import android.widget.ImageView;

import com.taobao.weex.c.as;

public interface j {
    void a(String url, ImageView view, as quality, com.taobao.weex.common.i strategy);
}
