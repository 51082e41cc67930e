// Stand-in for the rendering SDK's HTTP request data handed to the http adapter.
package com.taobao.weex.common;

import java.util.Map;

public class p {
    public String url;
    public String method;
    public String body;
    public Map<String, String> paramMap;
    public int timeoutMs;
}
