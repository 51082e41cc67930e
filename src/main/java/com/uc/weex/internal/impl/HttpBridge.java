/*
 * Adapts the library's request interface to the app's HttpAdapter: each request is copied field by
 * field into an HttpAdapter.Request and sent with an HttpListenerBridge that relays results to the
 * caller's listener.
 */
package com.uc.weex.internal.impl;

final class HttpBridge implements com.taobao.weex.a.h {
	
	final WeexInitTask initTask;
    HttpBridge(WeexInitTask initTask) {
    	this.initTask = initTask;
    }

    @Override
    public final void a(com.taobao.weex.common.p requestParams, com.taobao.weex.a.i listener) {
        com.uc.weex.HttpAdapter.Request params = new com.uc.weex.HttpAdapter.Request();
        params.body = requestParams.body;
        params.method = requestParams.method;
        params.paramMap = requestParams.paramMap;
        params.timeoutMs = requestParams.timeoutMs;
        params.url = requestParams.url;
        HttpListenerBridge httpListener = new HttpListenerBridge(this, listener);
        // The adapter is read from the config at call time; with none set, the request is dropped
        // and the listener gets no callbacks.
        if (this.initTask.config.httpAdapter != null) {
        	this.initTask.config.httpAdapter.sendRequest(params, httpListener);
        }
    }
}
