// Stand-in for the rendering SDK's scroll listener of an instance.
package com.taobao.weex.common;

import android.view.View;

public interface OnWXScrollListener {
    void onScrolled(View view, int dx, int dy);

    void onScrollStateChanged(View view, int dx, int dy, int newState);
}
