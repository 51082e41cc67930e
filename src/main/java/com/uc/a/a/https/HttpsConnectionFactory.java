/*
 * Supplies ApacheHttpRequest objects and connections: createConnection returns an
 * HttpConnectionImpl, while createProxiedConnection returns an HttpsConnection and, on its first
 * call, rebuilds the shared TLS socket factory. The static flag stops later calls from rebuilding
 * it again.
 */
package com.uc.a.a.https;

import com.uc.http.core.Connection;
import com.uc.http.core.ConnectionConfig;
import com.uc.http.core.ConnectionFactory;
import com.uc.http.core.HttpRequest2;
import com.uc.http.core.RequestData;

public final class HttpsConnectionFactory implements ConnectionFactory {
    private static boolean initialized = false;

    @Override
    public final HttpRequest2 getHttpRequest() {
        return new ApacheHttpRequest();
    }

    @Override
    public final Connection createConnection(RequestData targetHost, ConnectionConfig requestQueue) {
        return new HttpConnectionImpl(targetHost, requestQueue);
    }

    @Override
    public final Connection createProxiedConnection(RequestData targetHost, RequestData proxyHost,
            ConnectionConfig requestQueue) {
        if (!initialized) {
            HttpsConnection.initSocketFactory();
            initialized = true;
        }
        return new HttpsConnection(targetHost, proxyHost, requestQueue);
    }
}
