// Stand-in for the rendering SDK's text span that carries the maximum length of a text.
package com.taobao.weex.c;

public class at {
    private final int maxLength;

    public at(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public String toString() {
        return "maxLength=" + maxLength;
    }
}
