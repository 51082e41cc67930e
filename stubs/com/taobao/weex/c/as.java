// Stand-in for the rendering SDK's image quality enum.
package com.taobao.weex.c;

public enum as {
    ORIGINAL, LOW, NORMAL, HIGH, AUTO
}
