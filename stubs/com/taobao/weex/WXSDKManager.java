// Stand-in for the rendering SDK's manager (the same object as w.db()).
package com.taobao.weex;

public class WXSDKManager {
    /** The render manager: main thread posts and component look-up. */
    public final RenderManager qG = new RenderManager();

    WXSDKManager() {
    }

    public static WXSDKManager getInstance() {
        return w.db();
    }

    public void postOnUiThread(Runnable task, long delayMs) {
        qG.a(task, delayMs);
    }
}
