/*
 * Caches the default HTTPS hostname verifier, fetched once at class load.
 */
package com.uc.a.a.https;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

final class HostnameVerifierHolder {
    static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
}
