// Stand-in for the rendering SDK's code cache serialisation task: no JS engine, so it only logs.
package com.taobao.weex.bridge;

import android.util.Log;

public class j implements Runnable {
    public j(i bridge) {
    }

    @Override
    public void run() {
        Log.i("WXBridge", "serializeCodeCache");
    }
}
