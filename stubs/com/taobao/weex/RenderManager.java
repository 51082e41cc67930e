// Stand-in for the rendering SDK's render manager: posts on the main thread and finds the
// components of live instances.
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.bk;
import com.taobao.weex.ui.component.r;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RenderManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    final Map<String, WXSDKInstance> live = new ConcurrentHashMap<>();

    RenderManager() {
    }

    public void a(Runnable task, long delayMs) {
        main.postDelayed(task, delayMs);
    }

    /** The component with ref in the live instance instanceId, or null. */
    public WXComponent j(String instanceId, String ref) {
        WXSDKInstance instance = instanceId == null ? null : live.get(instanceId);
        return instance == null || instance.pP ? null : find(instance.pV, ref);
    }

    private static WXComponent find(WXComponent c, String ref) {
        if (c instanceof r && ref.equals(((r) c).getRef())) {
            return c;
        }
        if (c instanceof bk) {
            for (r child : new ArrayList<>(((bk) c).wm)) {
                WXComponent found = find(child, ref);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The ids of the live instances (stand-in internal, for the heap snapshot). */
    public List<String> liveIds() {
        return new ArrayList<>(live.keySet());
    }
}
