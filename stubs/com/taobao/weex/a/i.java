// Stand-in for the rendering SDK's http listener interface.
package com.taobao.weex.a;

import com.taobao.weex.common.q;

import java.util.List;
import java.util.Map;

public interface i {
    void onHttpStart();

    void onHeadersReceived(int statusCode, Map<String, List<String>> headers);

    void onHttpResponseProgress(int loadedLength);

    /** The request finished, with the response. */
    void a(q response);
}
