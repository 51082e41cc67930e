// Stand-in for the rendering SDK's module manager: the host lifecycle of an instance's modules (logged).
package com.taobao.weex.bridge;

import android.util.Log;

public class WXModuleManager {
    public static void C(String instanceId) {
        Log.i("WXModuleManager", "pause " + instanceId);
    }

    public static void D(String instanceId) {
        Log.i("WXModuleManager", "resume " + instanceId);
    }

    public static void E(String instanceId) {
        Log.i("WXModuleManager", "destroy " + instanceId);
    }
}
