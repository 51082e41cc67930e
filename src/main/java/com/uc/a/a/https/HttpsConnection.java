/*
 * Opens TLS connections for a request, either directly to the target or through an HTTP proxy
 * tunnel set up with CONNECT, and then binds the socket to a ClientConnection. A shared socket
 * factory is built on a TLS context whose trust manager is TrustAllManager, so the socket's own
 * handshake completes for any chain. For that reason connect() runs performHandshake afterwards:
 * it sets the hostname by reflection and checks the session and peer chain, and
 * verifyCertificateChain then checks the host name and the chain against the default trust
 * manager. Each failure closes the socket, reports a negative error id to the request and returns
 * false. The inherited dnsCache is read, refreshed and pruned around each direct connect, and on
 * success the measured DNS and connect times go into the connection's metrics.
 */
package com.uc.a.a.https;

import android.net.http.SslCertificate;
import android.net.http.SslError;

import com.uc.a.a.metrics.MetricsCollector;
import com.uc.a.a.metrics.MetricsType;

import com.uc.http.core.ConnectionConfig;
import com.uc.http.core.Connectable;
import com.uc.http.core.HeaderField;
import com.uc.http.core.Log;
import com.uc.http.core.Request;
import com.uc.http.core.RequestData;
import com.uc.http.core.SecureConnection;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpStatus;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;

/**
 * A secure connection, this class is specified for Apache HTTP Client
 */
final class HttpsConnection extends SecureConnection {
    /**
     * Shared by all instances; each initSocketFactory call replaces it, and it is read through the
     * synchronized getSocketFactory.
     */
    private static SSLSocketFactory socketFactory = null;
    BasicHttpContext rawHttpContext = new BasicHttpContext(null);

    /**
     * Set only after connect() has bound a socket; until then it is null, which closeConnection()
     * allows for.
     */
    ClientConnection connection;

    static {
        // Builds the factory when the class loads, so getSocketFactory() returns a factory before
        // the first connect.
        initSocketFactory();
    }

    public HttpsConnection(RequestData targetHost,
            RequestData proxyHost, ConnectionConfig requestQueue) {
        super(targetHost, proxyHost, requestQueue);
    }

    /**
     * Creates a TLS SSLContext whose only trust manager is TrustAllManager, with default key
     * managers and random source, and publishes its socket factory. A missing TLS algorithm or a
     * KeyManagementException surfaces as an unchecked RuntimeException.
     */
    public static void initSocketFactory() {
        try {
            SSLContext context = null;
            try {
                context = SSLContext.getInstance("TLS");
            } catch (NoSuchAlgorithmException e) {
            }

            if (context == null) {
                throw new RuntimeException("Can not get SSLContext.");
            }

            context.init(null, new TrustManager[] { new TrustAllManager() }, null);
            synchronized (SecureConnection.class) {
                socketFactory = context.getSocketFactory();
            }
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the first X509TrustManager from the default TrustManagerFactory, which is
     * initialised with a null KeyStore so it uses the system's default trust store. Algorithm and
     * key-store failures, and the case where no X509 manager exists, are rethrown as
     * KeyManagementException so that callers deal with one checked type.
     */
    private static X509TrustManager getDefaultTrustManager() throws KeyManagementException {
        try {
            TrustManagerFactory tmFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmFactory.init((KeyStore) null);

            X509TrustManager trustManager = null;
            TrustManager[] trustManagers = tmFactory.getTrustManagers();

            for (TrustManager tm : trustManagers) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }

            if (trustManager == null) {
                throw new KeyManagementException("No X509TrustManager in among default TrustManagers: "
                    + Arrays.toString(trustManagers));
            }

            return trustManager;
        } catch (NoSuchAlgorithmException e) {
            throw new KeyManagementException(e);
        } catch (KeyStoreException e) {
            throw new KeyManagementException(e);
        }
    }

    private static synchronized SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }

    /**
     * Closes only an open connection; an IOException on close is logged and otherwise ignored.
     */
    @Override
    public final void closeConnection() {
        try {
            if (connection != null && connection.isOpen()) {
                connection.close();
            }
        } catch (IOException ex) {
            Log.debug("HttpsConnection.closeConnection(): "
                + "failed closing connection " + targetHost);
        }
    }

    /**
     * Returns true only once a socket is connected, handshaken, verified and bound, and only in
     * that case is the connection field replaced.
     */
    @Override
    public final boolean connect(Request request) {
        SSLSocket socket = null;
        Exception sslError = null;
        int errorId = 0;

        if (proxy != null) {
            // connect to the proxy server
            Socket proxySocket = null;
            ClientConnection proxyConnection = null;
            try {
                // Plain TCP socket to the proxy; it becomes the transport under the TLS socket
                // created after a successful CONNECT.
                proxySocket = new Socket(proxy.getHostName(), proxy.getPort());
                proxySocket.setSoTimeout(request.getSocketTimeout());
                proxyConnection = new ClientConnection(request);
                BasicHttpParams params = new BasicHttpParams();
                HttpConnectionParams.setSocketBufferSize(params, 8192);
                HttpConnectionParams.setConnectionTimeout(params,
                        request.getConnectTimeout());
                proxyConnection.bind(proxySocket, params);
            } catch (IOException ioe) {
                // Error id -7 marks an I/O failure reaching or binding to the proxy, while -1
                // below marks a bad argument such as an out-of-range port.
                errorId = -7;
                sslError = ioe;
                if (proxyConnection != null) {
                    try {
                        proxyConnection.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IllegalArgumentException iae) {
                errorId = -1;
                sslError = iae;
            }

            Connectable conn = request.getConnectable();
            // Either value being set means the proxy could not be reached, so nothing further is
            // attempted.
            if (sslError != null || errorId != 0) {
                request.reportError(errorId);
                if (conn != null) {
                    sslError.toString();
                }
                return false;
            }

            StatusLine statusLine = null;
            int statusCode = 0;

            ResponseInfo info = new ResponseInfo();
            try {
                // The CONNECT request line uses the target's host string as its request URI.
                BasicHttpRequest connectreq = new BasicHttpRequest("CONNECT", targetHost.toHostString());
                HeaderField[] headers = request.getHttpRequest().getHeaders();
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        HeaderField header = headers[i];
                        String name = header.name;
                        String value = header.value;
                        // Copies only headers whose names start with lowercase "proxy", equal
                        // "keep-alive" in any case, or are exactly "Host". Because startsWith is
                        // case-sensitive, a header named "Proxy-Authorization" does not pass this
                        // test.
                        if (null != name
                            && (name.startsWith("proxy")
                                || name.equalsIgnoreCase("keep-alive") || name.equals("Host"))) {
                            connectreq.addHeader(name, value);
                        }
                    }
                }

                proxyConnection.sendRequestHeader(connectreq);
                proxyConnection.flush();

                // Skips interim 1xx responses and keeps reading until a final status of 200 or
                // more arrives.
                do {
                    statusLine = proxyConnection.receiveResponse(info);
                    statusCode = statusLine.getStatusCode();
                } while (statusCode < 200);
            } catch (Exception ex) {
                // Any failure while sending CONNECT or reading its reply, including a null status
                // line, is reported as -1.
                errorId = -1;
                sslError = ex;
            }

            if (sslError != null || errorId != 0) {
                request.reportError(errorId);
                if (conn != null) {
                    sslError.toString();
                }
                return false;
            }

            // Any final status other than 200 means there is no tunnel: the proxy connection is
            // closed and false is returned without calling reportError.
            if (statusCode != HttpStatus.SC_OK) {
                ProtocolVersion ver = statusLine.getProtocolVersion();
                if (conn != null) {
                    ver.getMajor();
                    ver.getMinor();
                    statusLine.getReasonPhrase();
                }

                try {
                    proxyConnection.close();
                } catch (IOException e) {
                }
                return false;
            }

            try {
                // Layers TLS over the existing tunnel socket using the target's host and port; the
                // final true makes closing the TLS socket also close the proxy socket.
                socket = (SSLSocket) getSocketFactory().createSocket(proxySocket, this.targetHost.getHostName(),
                    this.targetHost.getPort(), true);
            } catch (IOException ioe) {
                errorId = -19;
                sslError = ioe;
            }
        } else {
            // connect to secure server first
            boolean failed = false;
            // Set when connecting to a cached address fails; this triggers one retry with a fresh
            // DNS lookup below.
            IOException cachedAddressError = null;
            try {
                // create the secure socket, do not connect it
                socket = (SSLSocket) getSocketFactory().createSocket();
                socket.setSoTimeout(request.getSocketTimeout());

                // A cache hit skips DNS resolution, so dnsParseTime is not updated on this path
                // and keeps its earlier value.
                InetAddress destAddress = dnsCache.get(targetHost.getHostName());
                if (null != destAddress) {
                    SocketAddress sockaddr = new InetSocketAddress(destAddress, targetHost.getPort());
                    // connect to the specified address
                    try {
                        long s = System.currentTimeMillis();
                        socket.connect(sockaddr);
                        connectTime = System.currentTimeMillis() - s;
                        // Stores the address again after a successful connect.
                        dnsCache.put(targetHost.getHostName(), destAddress);
                    } catch (IOException ioe) {
                        cachedAddressError = ioe;
                    }
                } else {
                    // No cached address, so the host is resolved and connected here, with both
                    // steps timed.
                    connectSocket(socket);
                }
            } catch (Exception ex) {
                // Any failure here, including one from createSocket or setSoTimeout, marks the
                // attempt as failed.
                sslError = ex;
                failed = true;
            }

            if (cachedAddressError != null) {
                // the cached address failed and closed its socket: drop the address, resolve the
                // host again and connect a new socket
                try {
                    dnsCache.remove(targetHost.getHostName());
                    socket = (SSLSocket) getSocketFactory().createSocket();
                    socket.setSoTimeout(request.getSocketTimeout());
                    connectSocket(socket);
                } catch (Exception ex) {
                    sslError = ex;
                    failed = true;
                }
            }

            if (failed) {
                try {
                    socket.close();
                } catch (Exception ex1) {
                }
                // Direct-connect failures share id -19 with TLS socket creation and handshake I/O
                // failures.
                errorId = -19;
            }
        }

        // Both values must be set to bail out here. In the proxy branch this happens when the TLS
        // socket could not be created; in the direct branch it happens when the connect attempt,
        // or its retry, failed.
        if (sslError != null && errorId != 0) {
            try {
                socket.close();
            } catch (Exception ex1) {}

            request.reportError(errorId);
            Connectable destConn = request.getConnectable();
            if (destConn != null) {
                sslError.toString();
            }
            return false;
        }

        SslError error = null;
        try {
            // performHandshake throws IOException for a failed handshake or missing certificates.
            // It returns an SslError when the certificate does not match the host or is not
            // trusted.
            error = this.performHandshake(this, socket,
                    this.targetHost.getHostName());
        } catch (IOException ioe) {
            try {
                socket.close();
            } catch (Exception ex1) {}

            Connectable destConn = request.getConnectable();
            errorId = -19;
            request.reportError(errorId);

            if (destConn != null) {
                ioe.toString();
            }
            return false;
        }

        if (error != null) {
            try {
                socket.close();
            } catch (Exception ex1) {}
            Connectable destConn = request.getConnectable();
            // A host mismatch or an untrusted chain is reported as -22, separately from I/O
            // failures (-19).
            errorId = -22;
            request.reportError(errorId);
            if (destConn != null) {
                error.toString();
            }
            return false;
        }

        if (this.targetHost != null && socket != null) {
            // Caches the address the socket actually reached, so the next connect to this host can
            // skip DNS.
            dnsCache.put(this.targetHost.getHostName(), socket.getInetAddress());
        }

        ClientConnection newConnection = new ClientConnection(request);

        // bind the socket
        BasicHttpParams params = new BasicHttpParams();
        params.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8192);
        try {
            // A bind failure closes the socket and reports -19; the connection field keeps its old
            // value in that case.
            newConnection.bind(socket, params);
        } catch (IOException ioe) {
            try {
                socket.close();
            } catch (Exception ex1) {}

            errorId = -19;
            request.reportError(errorId);

            Connectable destConn = request.getConnectable();
            if (destConn != null) {
                ioe.toString();
            }
            return false;
        }
        connection = newConnection;

        // Metrics are optional on a connection; when present they receive the DNS and connect
        // durations, in milliseconds, as strings.
        MetricsCollector mc = connection.metrics;
        if (mc != null) {
            mc.setValue(MetricsType.METRICS_TYPE_DNS_PARSE_TIME, String.valueOf(dnsParseTime));
            mc.setValue(MetricsType.METRICS_TYPE_CONNECTION_TIME, String.valueOf(connectTime));
        }

        return true;
    }

    /**
     * Resolves the target host and connects, leaving the elapsed milliseconds in dnsParseTime and
     * connectTime. Each field first holds a start timestamp and is then overwritten with the
     * difference; for example, a start of 1000 and an end of 1045 leaves 45.
     */
    private void connectSocket(SSLSocket socket) throws IOException {
        dnsParseTime = System.currentTimeMillis();
        InetAddress address = InetAddress.getByName(targetHost.getHostName());
        dnsParseTime = System.currentTimeMillis() - dnsParseTime;

        SocketAddress sockaddr = new InetSocketAddress(address,
                targetHost.getPort());
        connectTime = System.currentTimeMillis();
        socket.connect(sockaddr);
        connectTime = System.currentTimeMillis() - connectTime;
    }

    /**
     * Reflection lookups cached across all connections once resolved; a failed lookup leaves the
     * field null, so the lookup is tried again on the next call.
     */
    private static Method setHostnameMethod;
    private static Method checkServerTrustedMethod;
    private static Class<?> trustManagerClass;

    /**
     * Drives the TLS handshake and returns null when the peer certificate matches the host and its
     * chain is trusted, or an SslError otherwise. The leaf certificate is handed to conn before
     * verification, so it is set even when verification fails.
     */
    private static SslError performHandshake(SecureConnection conn, SSLSocket sslSocket, String host) throws IOException {
        if (setHostnameMethod == null) {
            try {
                // getDeclaredMethod searches only the socket's concrete class, not its
                // superclasses.
                setHostnameMethod = sslSocket.getClass().getDeclaredMethod("setHostname", String.class);
            } catch (NoSuchMethodException ex1) {
                // setHostname() is not available on this socket
            }
        }

        try {
            // Sets the host name on the socket before the handshake starts. Any failure, including
            // a null method, is ignored and the handshake goes ahead without it.
            setHostnameMethod.invoke(sslSocket, host);
        } catch (Throwable t) {}

        // getSession() starts the handshake if it has not run yet and yields an invalid session
        // when the handshake fails.
        if (!sslSocket.getSession().isValid()) {
            throwHandshakeError(sslSocket, "failed to perform SSL handshake");
        }

        // getPeerCertificates throws SSLPeerUnverifiedException, which is an IOException, when the
        // peer was not verified; it propagates out of performHandshake.
        Certificate[] certChain = sslSocket.getSession().getPeerCertificates();
        if (certChain == null || certChain.length == 0) {
            throwHandshakeError(sslSocket, "failed to retrieve peer certificates");
        } else if (conn != null && certChain[0] != null) {
            conn.setCertificate(new SslCertificate((X509Certificate) certChain[0]));
        }

        return verifyCertificateChain((X509Certificate[]) certChain, host, "RSA");
    }

    /**
     * Checks the host name first and the chain second, so a mismatch returns SSL_IDMISMATCH
     * without consulting the trust manager. A null or empty host always counts as a mismatch.
     * Chain failures, including a CertificateException rethrown from the reflective call, reach
     * the GeneralSecurityException handler and produce SSL_UNTRUSTED.
     */
    private static SslError verifyCertificateChain(X509Certificate[] certChain, String host, String authType) {
        X509Certificate cert = certChain[0];
        if (cert == null) {
            throw new IllegalArgumentException("certificate for this site is null");
        }

        boolean validated = false;
        if (host != null && !host.isEmpty()
            && HostnameVerifierHolder.hostnameVerifier.verify(host, new X509CertWrapper(cert))) {
            validated = true;
        }

        if (!validated) {
            Log.debug("certificate not for this host: " + host);
            return new SslError(SslError.SSL_IDMISMATCH, cert);
        }

        try {
            X509TrustManager x509tm = getDefaultTrustManager();
            // Check the certificate chain.
            if (trustManagerClass == null || checkServerTrustedMethod == null) {
                Log.debug("get X509TrustManager class and method");
                trustManagerClass = x509tm.getClass();
                try {
                    checkServerTrustedMethod = trustManagerClass.getDeclaredMethod(
                            "checkServerTrusted", new Class[] {
                                    X509Certificate[].class,
                                    String.class, String.class });
                } catch (NoSuchMethodException ignored) {}
            }

            boolean isApiLevelSupported = false;
            // The three-argument variant is used only when it was found and its class is an
            // X509TrustManager.
            if (trustManagerClass != null && checkServerTrustedMethod != null) {
                if (X509TrustManager.class.isAssignableFrom(trustManagerClass)) {
                    isApiLevelSupported = true;
                }
            }

            if (isApiLevelSupported) {
                try {
                    // Passes the host as a third argument; if reflective access is refused, it
                    // falls back to the standard two-argument check.
                    checkServerTrustedMethod.invoke(x509tm, certChain, authType, host);
                } catch (IllegalAccessException ignored) {
                    x509tm.checkServerTrusted(certChain, authType);
                } catch (InvocationTargetException e) {
                    // A CertificateException thrown by the invoked method is unwrapped and
                    // rethrown, so it reaches the SSL_UNTRUSTED path.
                    if (e.getTargetException() instanceof CertificateException) {
                        throw (CertificateException) e.getTargetException();
                    }
                }
            } else {
                x509tm.checkServerTrusted(certChain, authType);
            }

            return null;

        } catch (GeneralSecurityException e) {
            // Log the cause and send an error
            Log.debug("failed to validate the certificate chain, error: "
                + e.getMessage());
            return new SslError(SslError.SSL_UNTRUSTED, cert);
        }
    }

    /**
     * Logs the message, invalidates the session so it is not resumed, closes the socket, and then
     * always throws SSLHandshakeException, so callers never continue past this call.
     */
    private static void throwHandshakeError(SSLSocket sslSocket, String errorMsg) throws IOException {
        Log.debug("validation error: " + errorMsg);

        if (sslSocket != null) {
            SSLSession session = sslSocket.getSession();
            if (session != null) {
                session.invalidate();
            }

            sslSocket.close();
        }

        throw new SSLHandshakeException(errorMsg);
    }
}
