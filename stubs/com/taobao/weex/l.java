// Stand-in for the rendering SDK's instance as the components see it: context, id and the
// component events sent to the page's JS (logged under "WXBridge").
package com.taobao.weex;

import android.content.Context;
import android.util.Log;

import com.taobao.weex.utils.z;

import java.util.Map;

public class l {
    public Context mContext;
    /** The instance id, unique in the process. */
    public String pT;

    l(Context context) {
        this.mContext = context;
        this.pT = String.valueOf(w.qD.incrementAndGet());
    }

    /** Fires event type on the component ref, with params (may be null). */
    public void a(String ref, String type, Map<String, Object> params) {
        Log.i("WXBridge", "componentEvent " + pT + " " + ref + " " + type + " "
                + (params == null ? "null" : z.b(params, false)));
    }

    /** Fires event type on the component ref, without params. */
    public void c(String ref, String type) {
        a(ref, type, null);
    }
}
