// Stand-in for the rendering SDK's JS context dispose task: no JS engine, so it only logs.
package com.taobao.weex.bridge;

import android.util.Log;

public class q implements Runnable {
    public q(i bridge) {
    }

    @Override
    public void run() {
        Log.i("WXBridge", "notifyContextDispose");
    }
}
