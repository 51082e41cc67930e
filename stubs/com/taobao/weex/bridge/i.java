// Stand-in for the rendering SDK's JS bridge: owns the JS thread; what would reach the page's JS
// (events, callbacks) is logged under the tag "WXBridge".
package com.taobao.weex.bridge;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.z;

import org.json.JSONArray;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class i {
    private static final i INSTANCE = new i();
    /** True once the framework init ran. */
    public volatile boolean rX;
    /** The JS thread's handler; message 13 (obj: a path) writes a heap snapshot there. */
    public final Handler rT;

    private i() {
        HandlerThread thread = new HandlerThread("JSThread");
        thread.start();
        rT = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 13) {
                    snapshot(String.valueOf(msg.obj));
                }
            }
        };
    }

    public static i dt() {
        return INSTANCE;
    }

    /** The plain snapshot: the live instance ids as a JSON array. */
    private static void snapshot(String path) {
        try (Writer out = new FileWriter(path)) {
            out.write(new JSONArray(com.taobao.weex.w.db().qG.liveIds()).toString());
        } catch (IOException e) {
            WXLogUtils.e("[WXBridgeManager] heap snapshot " + path + ": " + e);
        }
    }

    public void a(String instanceId, String event, String json, boolean domChanges) {
        Log.i("WXBridge", "fireEvent " + instanceId + " " + event + " " + json);
    }

    public void a(String instanceId, String event, Map<String, Object> data, boolean domChanges) {
        Log.i("WXBridge", "fireEvent " + instanceId + " " + event + " " + z.b(data, false));
    }

    public void b(String instanceId, String callbackId, String json) {
        Log.i("WXBridge", "callback " + instanceId + " " + callbackId + " " + json);
    }

    /** Runs task on the JS thread. */
    public void a(Runnable task) {
        rT.post(task);
    }
}
