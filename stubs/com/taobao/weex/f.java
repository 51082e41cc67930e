// Stand-in for the rendering SDK's environment: the application and whether it is debuggable.
package com.taobao.weex;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public class f {
    /** The devtools address. */
    public static String px;
    static volatile Application application;

    public static boolean cI() {
        Application app = application;
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static Application getApplication() {
        return application;
    }
}
