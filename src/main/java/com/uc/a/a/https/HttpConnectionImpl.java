/*
 * Opens plain TCP connections for the request pipeline and wraps each socket in a
 * ClientConnection. connect looks the host up in the shared dnsCache, resolves it on a miss, and
 * connects with the request's connect and socket timeouts. It then binds the socket with an
 * 8192-byte buffer and records DNS and connect times in the connection's metrics. Any IOException
 * closes the socket, evicts the cached address, reports -7 to the request and returns false.
 */
package com.uc.a.a.https;

import com.uc.a.a.metrics.MetricsCollector;
import com.uc.a.a.metrics.MetricsType;

import com.uc.http.core.AbstractConnection;
import com.uc.http.core.ConnectionConfig;
import com.uc.http.core.Log;
import com.uc.http.core.Request;
import com.uc.http.core.RequestData;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;

/**
 * A plain http connection, this class is specified for Apache HTTP Client
 */
final class HttpConnectionImpl extends AbstractConnection {
    BasicHttpContext rawHttpContext = new BasicHttpContext(null);

    /**
     * Assigned only after a successful bind, so it stays null until the first connect succeeds;
     * closeConnection checks for that.
     */
    ClientConnection connection;

    public HttpConnectionImpl(RequestData targetHost, ConnectionConfig requestQueue) {
        super(targetHost, requestQueue);
    }

    @Override
    public final void closeConnection() {
        try {
            if (connection != null && connection.isOpen()) {
                connection.close();
            }
        } catch (IOException ex) {
            Log.debug("HttpConnectionImpl.closeConnection(): "
                + "failed closing connection " + targetHost);
        }
    }

    @Override
    public final boolean connect(Request request) {
        String hostName = targetHost.getHostName();
        Socket socket = new Socket();
        try {
            InetAddress address = dnsCache.get(hostName);
            if (address == null) {
                dnsParseTime = System.currentTimeMillis();
                address = InetAddress.getByName(hostName);
                dnsParseTime = System.currentTimeMillis() - dnsParseTime;
            }
            // Set before bind, because ClientConnection.bind keeps the socket's existing timeout
            // over the one in params.
            socket.setSoTimeout(request.getSocketTimeout());
            connectTime = System.currentTimeMillis();
            socket.connect(new InetSocketAddress(address, targetHost.getPort()), request.getConnectTimeout());
            connectTime = System.currentTimeMillis() - connectTime;
            // An address is cached only once a connect to it has succeeded.
            dnsCache.put(hostName, address);

            ClientConnection newConnection = new ClientConnection(request);
            BasicHttpParams params = new BasicHttpParams();
            params.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8192);
            newConnection.bind(socket, params);
            connection = newConnection;
        } catch (IOException ioe) {
            try {
                socket.close();
            } catch (IOException ex1) {}
            // the address may have changed: resolve it again next time
            dnsCache.remove(hostName);
            request.reportError(-7);
            return false;
        }

        // Reached only on success, so a failed connect records no metrics.
        MetricsCollector mc = connection.metrics;
        mc.setValue(MetricsType.METRICS_TYPE_DNS_PARSE_TIME, String.valueOf(dnsParseTime));
        mc.setValue(MetricsType.METRICS_TYPE_CONNECTION_TIME, String.valueOf(connectTime));
        return true;
    }
}
