package com.uc.a.a.https;

import com.uc.a.a.metrics.MetricsCollector;
import com.uc.a.a.util.CharArrayBuffer;
import com.uc.http.core.HttpHeaders;
import com.uc.http.core.Request;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.HttpException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.impl.DefaultHttpClientConnection;
import org.apache.http.impl.entity.EntitySerializer;
import org.apache.http.impl.entity.StrictContentLengthStrategy;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.io.SessionOutputBuffer;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.params.HttpParams;

/**
 * An Apache HttpCore client connection whose buffers are open to the request that reads and
 * writes message bodies itself. Response heads are read into the project's HttpHeaders.
 */
final class ClientConnection extends DefaultHttpClientConnection {
    final MetricsCollector metrics;
    final EntitySerializer entitySerializer = new EntitySerializer(new StrictContentLengthStrategy());
    SessionInputBuffer sessionInput;
    SessionOutputBuffer sessionOutput;

    ClientConnection(Request request) {
        metrics = new MetricsCollector(request.getHttpRequest().getUrl());
    }

    @Override
    public final void bind(Socket socket, HttpParams params) throws IOException {
        // bind sets the read timeout from params: the one already set on the socket is kept
        int timeout = socket.getSoTimeout();
        super.bind(socket, params);
        socket.setSoTimeout(timeout);
    }

    @Override
    protected final SessionInputBuffer createSessionInputBuffer(Socket socket, int bufferSize,
            HttpParams params) throws IOException {
        sessionInput = super.createSessionInputBuffer(socket, bufferSize, params);
        return sessionInput;
    }

    @Override
    protected final SessionOutputBuffer createSessionOutputBuffer(Socket socket, int bufferSize,
            HttpParams params) throws IOException {
        sessionOutput = super.createSessionOutputBuffer(socket, bufferSize, params);
        return sessionOutput;
    }

    @Override
    protected final void assertOpen() {
        super.assertOpen();
    }

    /**
     * Reads the status line and then the header lines, up to the empty line, into headers.
     */
    final StatusLine receiveHeaders(HttpHeaders headers) throws IOException, HttpException {
        assertOpen();
        org.apache.http.util.CharArrayBuffer line = new org.apache.http.util.CharArrayBuffer(128);
        if (sessionInput.readLine(line) == -1) {
            throw new NoHttpResponseException("The target server failed to respond");
        }
        StatusLine statusLine = BasicLineParser.INSTANCE.parseStatusLine(line,
                new ParserCursor(0, line.length()));
        line.clear();
        while (sessionInput.readLine(line) > 0) {
            // addHeader scans the whole array, so it is sized to the line
            CharArrayBuffer header = new CharArrayBuffer(line.length());
            header.append(line.buffer(), line.length());
            headers.addHeader(header);
            line.clear();
        }
        return statusLine;
    }

    final StatusLine receiveResponse(ResponseInfo info) throws IOException, HttpException {
        return receiveHeaders(info);
    }
}
