/*
 * Forwards HttpAdapter start, progress, header and finish events to the library's listener,
 * turning the final HttpAdapter.Response into the library's result object.
 */
package com.uc.weex.internal.impl;

import com.uc.weex.HttpAdapter;

import java.util.List;
import java.util.Map;

final class HttpListenerBridge implements HttpAdapter.OnHttpListener {
    final HttpBridge httpBridge;
    final com.taobao.weex.a.i callback;
    HttpListenerBridge(HttpBridge httpBridge, com.taobao.weex.a.i callback) {
        this.httpBridge = httpBridge;
        this.callback = callback;
    }

    public final void onHttpStart() {
        this.callback.onHttpStart();
    }

    public final void onHttpUploadProgress(int uploadProgress) {
    }

    public final void onHttpResponseProgress(int loadedLength) {
        this.callback.onHttpResponseProgress(loadedLength);
    }

    /**
     * Copies the five response fields (error code and message, extended params, raw data and
     * status code) into a new result and delivers it in one call; a null response throws here
     * before the callback runs.
     */
    public final void onHttpFinish(HttpAdapter.Response response) {
        com.taobao.weex.common.q callbackParams = new com.taobao.weex.common.q();
        callbackParams.errorCode = response.errorCode;
        callbackParams.errorMsg = response.errorMsg;
        callbackParams.extendParams = response.extendParams;
        callbackParams.originalData = response.originalData;
        callbackParams.statusCode = response.statusCode;
        this.callback.a(callbackParams);
    }

    public final void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {
        this.callback.onHeadersReceived(statusCode, headers);
    }
}
