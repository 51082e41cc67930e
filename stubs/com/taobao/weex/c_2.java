// Stand-in for the rendering SDK's framework init listener (set on the SDK manager).
package com.taobao.weex;

public interface c_2 {
    void onFrameworkInit(boolean success);
}
