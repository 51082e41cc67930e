// Stand-in for the rendering SDK's engine entry: init (no JS engine: it loads the native library
// through the config's loader and reports the framework as ready when a framework text was given,
// else reports an exception to its statistics listener) and the component, module and DOM
// registration tables.
package com.taobao.weex;

import android.app.Application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class h {
    static final Map<String, Class<?>> components = new ConcurrentHashMap<>();
    static final Map<String, Class<?>> doms = new ConcurrentHashMap<>();
    static final Map<String, Class<?>> modules = new ConcurrentHashMap<>();

    static {
        // the SDK's own components: the list cell and the list's tail item
        components.put("cell", com.taobao.weex.ui.component.b.k.class);
        components.put("tail", com.taobao.weex.ui.component.an.class);
    }

    public static void a(Application app, d_2 config) {
        f.application = app;
        w.db().config = config;
        reload();
    }

    /** Runs the framework init again, on the JS thread. */
    public static void reload() {
        final w manager = w.db();
        manager.a(new Runnable() {
            @Override
            public void run() {
                d_2 config = manager.config;
                if (manager.pS != null) {
                    manager.pS.onSDKEngineInitialize();
                }
                if (config != null && config.pd != null) {
                    try {
                        config.pd.doLoadLibrary("engine");
                    } catch (Throwable e) {
                        // no native engine here: the stand-in goes on without it
                    }
                }
                if (manager.pS != null) {
                    manager.pS.onJsFrameworkStart();
                }
                boolean ok = config != null && config.ph != null && !config.ph.isEmpty();
                if (ok && manager.pS != null) {
                    manager.pS.onJsFrameworkReady();
                } else if (manager.pS != null) {
                    manager.pS.onException("wx_framework_init_failed", "no framework text to start", "true");
                }
                manager.qF.rX = true;
                if (manager.qQ != null) {
                    manager.qQ.onFrameworkInit(ok);
                }
            }
        }, 0L);
    }

    /** Registers a component class (constructor (l, c.m, bk, boolean)) for a type. */
    public static void a(String type, Class<?> cls, boolean appendTree) {
        components.put(type, cls);
    }

    /** Registers a module class. */
    public static void b(String name, Class<?> cls, boolean global) {
        modules.put(name, cls);
    }

    /** Registers a DOM node class (a c.m with a no-argument constructor) for a type. */
    public static void b(String type, Class<?> cls) {
        doms.put(type, cls);
    }
}
