// Stand-in for the rendering SDK's unit helper: web px (750 across the screen) to device px and back.
package com.taobao.weex.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class am {
    /** When set, sizes are dp instead of web px. */
    public static boolean FF;

    private static DisplayMetrics metrics() {
        android.app.Application app = com.taobao.weex.f.getApplication();
        return (app != null ? app.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    private static float scale() {
        DisplayMetrics dm = metrics();
        return FF ? dm.density : dm.widthPixels / 750.0f;
    }

    /** Web px (or dp) to device px. */
    public static float m(float value) {
        return value * scale();
    }

    /** Web px (or dp) to device px. */
    public static float o(float value) {
        return m(value);
    }

    /** Device px to web px (or dp). */
    public static float p(float value) {
        return value / scale();
    }
}
