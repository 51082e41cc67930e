// Stand-in for the rendering SDK's log helper: writes to android.util.Log under the tag "WXLogUtils".
package com.taobao.weex.utils;

import android.util.Log;

public class WXLogUtils {
    public static void e(String msg) {
        Log.e("WXLogUtils", msg);
    }

    public static void w(String msg) {
        Log.w("WXLogUtils", msg);
    }

    public static String getStackTrace(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
