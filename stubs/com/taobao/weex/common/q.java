// Stand-in for the rendering SDK's HTTP response data the http adapter reports back.
package com.taobao.weex.common;

import java.util.Map;

public class q {
    public String statusCode;
    public String errorCode;
    public String errorMsg;
    public byte[] originalData;
    public Map<String, Object> extendParams;
}
