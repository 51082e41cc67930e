// Stand-in for the rendering SDK's float comparison used by layout.
package com.taobao.weex.c.a;

public class o {
    /** Equal within 1e-5, and two NaNs are equal. */
    public static boolean c(float a, float b) {
        if (Float.isNaN(a) || Float.isNaN(b)) {
            return Float.isNaN(a) && Float.isNaN(b);
        }
        return Math.abs(a - b) < 1e-5f;
    }
}
