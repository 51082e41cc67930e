// Stand-in for the rendering SDK's plain frame view that component views extend.
package com.taobao.weex.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

public class k extends FrameLayout {
    public k(Context context) {
        super(context);
    }
}
