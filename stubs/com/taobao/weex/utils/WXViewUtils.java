// Stand-in for the rendering SDK's view size helper: the conversions of am.
package com.taobao.weex.utils;

public class WXViewUtils {
    /** Web px (or dp) to device px. */
    public static float o(float value) {
        return am.o(value);
    }

    /** Device px to web px (or dp). */
    public static float p(float value) {
        return am.p(value);
    }
}
