package com.uc.a.a.https;

import com.uc.a.a.util.CharArrayBuffer;
import com.uc.http.core.HttpHeaders;

/**
 * Response headers that also note how the body is framed, and keep the Connection header value
 * in connectionHeader.
 */
final class ResponseInfo extends HttpHeaders {
    /**
     * -2 for a chunked body, -1 for a body read until close; 0, as long as no Transfer-Encoding
     * is seen, leaves the length to Content-Length.
     */
    long contentLengthHint = 0;

    @Override
    public final void onTransferEncodingHeader(CharArrayBuffer charBuffer, int i, String value) {
        contentLengthHint = charBuffer.regionMatchesIgnoreCase(i, "chunked") ? -2 : -1;
    }

    @Override
    public final void onConnectionHeader(CharArrayBuffer charBuffer, int i) {
        connectionHeader = charBuffer.substringTrimmed(i, charBuffer.len);
    }
}
