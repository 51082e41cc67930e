// Stand-in for the rendering SDK's engine statistics listener (set on the SDK manager).
package com.taobao.weex;

public interface b_2 {
    void onSDKEngineInitialize();

    void onJsFrameworkStart();

    void onJsFrameworkReady();

    void onHttpStart();

    void onHeadersReceived();

    void onHttpFinish();

    void onException(String errCode, String errMsg, String fatal);
}
