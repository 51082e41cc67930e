// Stand-in for the rendering SDK's native library loader interface.
package com.taobao.weex.a;

public interface l {
    void doLoadLibrary(String name);

    void doLoad(String path);
}
