// Stand-in for the rendering SDK's manager: listeners, instance ids, the bridge and the JS thread.
package com.taobao.weex;

import java.util.concurrent.atomic.AtomicInteger;

public class w extends WXSDKManager {
    /** The last instance id given out. */
    public static final AtomicInteger qD = new AtomicInteger();
    private static final w INSTANCE = new w();
    public b_2 pS;
    public c_2 qQ;
    /** Whether the host asked for the V8 engine to be started. */
    public boolean qR;
    public final com.taobao.weex.bridge.i qF = com.taobao.weex.bridge.i.dt();
    volatile d_2 config;

    private w() {
    }

    public static w db() {
        return INSTANCE;
    }

    /** The image adapter (oZ) of the init config, null without one. */
    public com.taobao.weex.a.j imageAdapter() {
        d_2 c = config;
        return c == null ? null : c.oZ;
    }

    /** The uri adapter (pe) of the init config, null without one. */
    public com.taobao.weex.adapter.DefaultUriAdapter uriAdapter() {
        d_2 c = config;
        return c == null ? null : c.pe;
    }

    /** Runs task on the JS thread. */
    public void a(Runnable task, long delayMs) {
        qF.rT.postDelayed(task, delayMs);
    }
}
