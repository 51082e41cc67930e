/*
 * Wraps one X509Certificate in the SSLSession interface, so it can be passed wherever a session is
 * expected. Only the peer certificates and the peer principal come from the certificate. Every
 * other member throws UnsupportedOperationException, so a consumer may ask for nothing else.
 */
package com.uc.a.a.https;

import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;

/**
 * Presents a server certificate as the session a HostnameVerifier checks. Only the peer
 * certificates are known.
 */
final class X509CertWrapper implements SSLSession {
    private final X509Certificate certificate;

    X509CertWrapper(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public final Certificate[] getPeerCertificates() {
        // A new one-element array on each call, so a caller that changes it cannot change what
        // later callers see.
        return new Certificate[] { certificate };
    }

    @Override
    public final Principal getPeerPrincipal() {
        // The certificate's subject distinguished name stands in for the peer's identity.
        return certificate.getSubjectX500Principal();
    }

    @Override
    public final byte[] getId() {
        // From here on each member throws, since no handshake, session id, cipher, peer address or
        // value store lies behind the wrapper.
        throw new UnsupportedOperationException();
    }

    @Override
    public final SSLSessionContext getSessionContext() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final long getCreationTime() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final long getLastAccessedTime() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void invalidate() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isValid() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void putValue(String name, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object getValue(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void removeValue(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String[] getValueNames() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Certificate[] getLocalCertificates() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Principal getLocalPrincipal() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getCipherSuite() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getProtocol() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getPeerHost() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getPeerPort() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getPacketBufferSize() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getApplicationBufferSize() {
        throw new UnsupportedOperationException();
    }
}
