// Stand-in for the rendering SDK's render listener of an instance.
package com.taobao.weex;

import android.view.View;

public interface a_2 {
    /** The root view is ready. */
    void ae(View rootView);

    /** The render failed. */
    void a(WXSDKInstance instance, String errCode, String msg);
}
