/*
 * Maps a request's method, url, headers and body onto Apache HttpCore messages and runs one
 * exchange over a bound client connection. bind must run first, because it supplies the client
 * connection and context. release uses them to write the request line, headers and entity.
 * createResponse then flushes, reads the status and headers, and reads the whole decoded body into
 * memory, handing the response a byte stream over it. It counts body bytes when the server accepts
 * ranges, and isRepeatable rewinds a stream body and turns that count into a Range header for a
 * resend.
 */
package com.uc.a.a.https;

import com.uc.http.core.Connection;
import com.uc.http.client.core.DataSource;
import com.uc.http.core.HeaderField;
import com.uc.http.core.HttpHeaders;
import com.uc.http.core.HttpRequest2;
import com.uc.http.core.Log;
import com.uc.http.core.Request;
import com.uc.http.client.core.Response;
import com.uc.a.a.util.StringUtil;
import com.uc.net.http.util.ParsedUrl;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpConnection;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.io.ChunkedInputStream;
import org.apache.http.impl.io.ContentLengthInputStream;
import org.apache.http.impl.io.IdentityInputStream;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.RequestContent;
import org.apache.http.util.ByteArrayBuffer;

final class ApacheHttpRequest extends HttpRequest2 {
	/**
	 * Shared by every instance and created lazily in initRequestContentProcessor; the class-level
	 * lock there stops two constructors from both creating it.
	 */
	private static RequestContent requestContentProcessor;
	private volatile boolean canceled = false;
	private Connection connection;
	/**
	 * Kept in insertion order and copied into the Apache request by release; values are stored
	 * already URL-encoded.
	 */
	private ArrayList<HeaderField> headers;

	private HttpRequest request;
	/**
	 * Built once from the body by release and reused by later releases; isRepeatable replaces it
	 * after rewinding a stream body.
	 */
	private HttpEntity requestEntity;
	private String method;
	private InputStream bodyStream;
	private byte[] bodyBytes;
	private long bodyLength;
	private ClientConnection clientConnection = null;
	private HttpContext httpContext;

	/**
	 * Body bytes received so far, counted only when the response sends Accept-Ranges: bytes;
	 * isRepeatable turns this into the start of a Range header.
	 */
	private int bytesRead = 0;
	private String url;

	public ApacheHttpRequest(){
		headers = new ArrayList<HeaderField>();
		initRequestContentProcessor();
	}

	private static synchronized void initRequestContentProcessor(){
		if(requestContentProcessor == null){
			requestContentProcessor = new RequestContent();
		}
	}

	@Override
	public final boolean isCanceled(){
		return canceled;
	}

	@Override
	public final void addHeader(String name, String value){
		// A null name is ignored. The value is URL-encoded before storage, so getHeaders returns
		// encoded values.
		if(name != null) {
			HeaderField hf = new HeaderField(name, StringUtil.urlEncode(value));
			headers.add(hf);
		}
	}

	@Override
	public final void setHeader(String name, String value){
		if(name != null) {
			int len = headers.size();
			for (int i = 0; i < len; i++) {
				HeaderField hf = headers.get(i);
				// The match ignores case, and only the first matching header is replaced; later
				// duplicates keep their old values.
				if (name.equalsIgnoreCase(hf.name)) {
					hf.value = StringUtil.urlEncode(value);
					return;
				}
			}
			addHeader(name, value);
		}
	}

	@Override
	public final HeaderField[] getHeaders() {
		return headers.toArray(new HeaderField[headers.size()]);
	}

	@Override
	public final void setUrl(String url) {
		super.setUrl(url);
		this.url = url;
	}

	@Override
	public final String getUrl() {
		return this.url;
	}

	@Override
	public final void setMethod(String method){
		// Matching is case-sensitive, so "get" throws, and so does null.
		if("GET".equals(method) || "POST".equals(method) || "CONNECT".equals(method)
				|| "PUT".equals(method) || "OPTIONS".equals(method) || "HEAD".equals(method)
				|| "DELETE".equals(method) || "TRACE".equals(method))
			this.method = method;
		else
			throw new IllegalArgumentException("method is null or invalide method--->"+method);
	}

	@Override
	public final String getMethod(){
		return method;
	}

	@Override
	public final void removeHeaders(String name) {
		// Removes every header whose name matches, ignoring case.
		for(Iterator<HeaderField> it = headers.iterator(); it.hasNext();) {
			if( name.equalsIgnoreCase(it.next().name)) {
				it.remove();
			}
		}
	}

	@Override
	public final void setBody(byte[] body) {
		this.bodyBytes = body;
	}

	@Override
	public final void setBody(InputStream body, long length) {
		// marked so that isRepeatable can rewind the whole body for a resend
		body.mark(Integer.MAX_VALUE);
		this.bodyStream = body;
		this.bodyLength = length;
	}

	@Override
	public final Connection getConnection() {
		return connection;
	}

	@Override
	public final void release() {
		try {
			if(canceled){
				return ;
			}

			// bind must also have been called first, because clientConnection is used below.
			if(method ==null || url ==null )
				throw new IllegalArgumentException("method and url cannot be null");

			ParsedUrl parsedUrl = new ParsedUrl(url);
			HttpRequest request;
			// A POST always becomes an entity-enclosing request, even with no body, other methods
			// with a body. A body stream takes precedence over body bytes.
			if(requestEntity == null && bodyStream == null && bodyBytes == null && !"POST".equalsIgnoreCase(method)) {
				request = new BasicHttpRequest(method, parsedUrl.uri);
			}else{
				BasicHttpEntityEnclosingRequest entityRequest = new BasicHttpEntityEnclosingRequest(method, parsedUrl.uri);

				if (this.requestEntity == null) {
					if (bodyStream != null) {
						this.requestEntity = new InputStreamEntity(bodyStream, bodyLength);
					} else if (bodyBytes != null) {
						this.requestEntity = new ByteArrayEntity(bodyBytes);
					}
				}

				// For a POST without a body the entity set here is null, and HttpCore's
				// RequestContent then adds Content-Length: 0.
				entityRequest.setEntity(this.requestEntity);
				request = entityRequest;
			}

			for(HeaderField header : headers){
				request.addHeader(new BasicHeader(header.name, header.value));
			}

			// apache http request
			this.request = request;
			// Adds Content-Length or Transfer-Encoding, plus Content-Type and Content-Encoding,
			// from the entity. It must run after the headers are copied, and it throws if the
			// copied headers already contain Content-Length or Transfer-Encoding.
			requestContentProcessor.process(this.request, httpContext);

			// Headers and body are written here but only flushed in createResponse, so release
			// must come first.
			clientConnection.sendRequestHeader(this.request);
			if (this.request instanceof HttpEntityEnclosingRequest) {
				HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest) this.request;
				if (entityRequest == null) {
					throw new IllegalArgumentException("HTTP request may not be null");
				}
				clientConnection.assertOpen();
				if (entityRequest.getEntity() != null) {
					clientConnection.entitySerializer.serialize(clientConnection.sessionOutput, entityRequest, entityRequest.getEntity());
				}
			}
		}catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public final Response createResponse(Request request) {
		try {
			// Returns null when canceled, or when no client connection was bound.
			if(canceled)
				return null;

			if(clientConnection != null){
				Response hrResponse = new ApacheHttpResponse();
				request.attachResponse(hrResponse);

				// Pushes out what release wrote before waiting for the status line.
				clientConnection.flush();

				hrResponse.setRemoteAddress(clientConnection.getRemoteAddress());
				hrResponse.setRemotePort(clientConnection.getRemotePort());

				HttpHeaders headers = hrResponse.httpHeaders;
				StatusLine statusline;
				int statusCode;
				int receiveFailTimes = 0;
				// keep reading while only interim (1xx) status lines arrive, at most three retries
				while (true) {
					// The first read happens at once, and each retry after an interim status waits
					// two seconds. For example, three 100 responses followed by a 200 end the loop
					// on the fourth read. Four 100s in a row end it with statusCode 100, so no
					// body is read.
					if(receiveFailTimes > 0){
						try {
							Thread.sleep(2000);
						} catch (InterruptedException ignored) {
						}
					}
					statusline = clientConnection.receiveHeaders(headers);
					statusCode = statusline.getStatusCode();
					if (statusCode >= 200 || receiveFailTimes >= 3)
						break;
					receiveFailTimes++;
				}

				String connectionHeader = headers.connectionHeader;
				String statusLineText = statusline.toString();
				ProtocolVersion protocolVersion = statusline.getProtocolVersion();
				hrResponse.setStatusLine(statusLineText);
				hrResponse.setProtocolVersion(protocolVersion.toString());
				hrResponse.setStatusCode(statusCode);
				hrResponse.setReasonPhrase(statusline.getReasonPhrase());
				DataSource dataSource = request.getDataSource();

				if(!connection.isAborted() && dataSource != null){
					protocolVersion.getMajor();
					protocolVersion.getMinor();
					statusline.getReasonPhrase();
				}

				BasicHttpEntity httpEntity = null;
				String method = this.request.getRequestLine().getMethod();
				// No body is read for HEAD, interim statuses, 204 or 304.
				boolean hasBody = !"HEAD".equalsIgnoreCase(method) && statusCode >= 200 && statusCode != HttpStatus.SC_NO_CONTENT && statusCode != HttpStatus.SC_NOT_MODIFIED;
				if (hasBody) {
					clientConnection.assertOpen();
					httpEntity = new BasicHttpEntity();
					// The hint selects the framing: -2 means chunked and -1 means read until
					// close. Any value of zero or more is replaced by the Content-Length header,
					// or by -1 when that header is absent.
					long contentLength = ((ResponseInfo) headers).contentLengthHint;
					if (contentLength >= 0L) {
						long headerLength = headers.getContentLength();
						if (headerLength > -1L)
							contentLength = headerLength;
						else
							contentLength = -1L;
					}

					if (contentLength == -2L) {
						httpEntity.setChunked(true);
						httpEntity.setContentLength(-1L);
						httpEntity.setContent(new ChunkedInputStream(clientConnection.sessionInput));
					} else if (contentLength == -1L) {
						httpEntity.setChunked(false);
						httpEntity.setContentLength(-1L);
						httpEntity.setContent(new IdentityInputStream(clientConnection.sessionInput));
					} else {
						httpEntity.setChunked(false);
						httpEntity.setContentLength(contentLength);
						httpEntity.setContent(new ContentLengthInputStream(clientConnection.sessionInput, contentLength));
					}
					String contentType = headers.getContentType();
					if (contentType != null)
						httpEntity.setContentType(contentType);
					String contentEncoding = headers.getContentEncoding();
					if (contentEncoding != null)
						httpEntity.setContentEncoding(contentEncoding);
				}

				boolean acceptRanges = "bytes".equalsIgnoreCase(headers.getAcceptRanges());
				if (httpEntity != null)
				{
					InputStream content = httpEntity.getContent();
					String contentEncoding = headers.getContentEncoding();
					InputStream stream = null;
					ByteArrayBuffer buffer = null;
					byte[] readBuffer = null;
					int count = 0;
					boolean isKeepAlive;
					if (protocolVersion != null && httpContext != null && httpEntity != null) {
						HttpConnection httpconnection = (HttpConnection)httpContext.getAttribute("http.connection");
						if (httpconnection != null && !httpconnection.isOpen()) {
							isKeepAlive = false;
						} else {
							// Keep-alive needs a known length, or chunking on a version above
							// HTTP/1.0, and then only an explicit Connection: keep-alive enables
							// it. For example, HTTP/1.1 chunked with no Connection header gives
							// false.
							if (httpEntity.getContentLength() < 0L && (!httpEntity.isChunked() || protocolVersion.lessEquals(HttpVersion.HTTP_1_0)))
								isKeepAlive = false;
							else
							if ("close".equalsIgnoreCase(connectionHeader))
								isKeepAlive = false;
							else
							if ("keep-alive".equalsIgnoreCase(connectionHeader))
								isKeepAlive = true;
							else
								isKeepAlive = false;
						}
					} else {
						isKeepAlive = false;
					}
					connection.setKeepAlive(isKeepAlive);

					try {
						if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip"))
							stream = new GZIPInputStream(content);
						else
							stream = content;
						hrResponse.setInputStream(stream);
						// When aborted, the live network stream stays on the response and is not
						// closed, since buffer is still null here.
						if (connection.isAborted())
							return hrResponse;

						long contentLength = headers.getContentLength();
						int bufferSize = 8192;
						// This is only the starting capacity, since ByteArrayBuffer grows on
						// append. For example, Content-Length 500 starts at 500 bytes, while 0 or
						// an unknown length starts at 8192.
						if (contentLength > 0L && contentLength < 8192L)
							bufferSize = (int)contentLength;
						buffer = new ByteArrayBuffer(bufferSize);

						// The read buffer belongs to the connection and is reused by every request
						// on it.
						if (connection.readBuffer == null) {
							connection.readBuffer = new byte[8192];
						}
						readBuffer = connection.readBuffer;
						int read = 0;
						int flushThreshold = readBuffer.length / 2;
						count = 0;
						// collect reads and move them into the buffer once half of the read buffer is filled
						while (read != -1) {
							// Each read fills from offset count, so count never passes the array
							// length. With 8192 bytes, reads of 3000 and 2000 give count 5000,
							// which reaches the 4096 threshold and is appended. At end of stream
							// any remainder is appended before the loop exits.
							read = stream.read(readBuffer, count, readBuffer.length - count);
							if (read != -1) {
								count += read;
								if (acceptRanges) bytesRead += read;
							}
							if (read != -1 && count < flushThreshold)
								continue;
							buffer.append(readBuffer, 0, count);
							count = 0;
						}
					} catch (EOFException eofException) {
						// Bytes read before a premature end of stream are kept, and the response
						// is returned with what arrived.
						if (count > 0 && buffer != null)
							buffer.append(readBuffer, 0, count);
						if (dataSource != null)
							eofException.getMessage();
					} catch (IOException ioException) {
						// For 200 and 206 the error propagates, after partial data is kept when
						// ranges are accepted. Other statuses record an error code on the request
						// and return the partial body.
						if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT)
						{
							if (acceptRanges && count > 0 && buffer != null)
								buffer.append(readBuffer, 0, count);
							throw ioException;
						}
						request.setErrorCode(-7);
					} finally {
						if (!connection.isAborted() && buffer != null)
						{
							// Runs on every exit path. It swaps the network stream for the
							// buffered bytes, so callers read from memory while the socket stream
							// is closed below.
							hrResponse.setInputStream(new ByteArrayInputStream(buffer.buffer(), 0, buffer.length()));
						}
						if (stream != null && !connection.isAborted())
							stream.close();
					}
				}
				return hrResponse;
			}else
				Log.debug("readRespone error --> HttpClientConnection is null");
			return null;
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public final boolean isRepeatable() {
		if(request != null) {
			// Drops the Content-Length that RequestContent left on the previous request.
			request.removeHeaders("Content-Length");
		}

		if(bodyStream != null) {
			try {
				// Rewinds to the mark set in setBody; a failed reset is only logged.
				bodyStream.reset();
			} catch (IOException ignored) {
				Log.debug("failed to reset body provider ");
			}
			// Only a positive length rebuilds the entity; otherwise the previous one stays.
			if ((bodyStream != null) && (bodyLength > 0)) {
				bodyStream.mark(Integer.MAX_VALUE);
				requestEntity = new InputStreamEntity(bodyStream, bodyLength);
			}
		}

		// when we retrying, we should send "Range" to server and notify server begin position
		if(bytesRead>0 && request != null) {
			// For example, 10000 bytes already received gives Range: bytes=10000-, and false is
			// returned in that case.
			request.setHeader("Range", "bytes="+bytesRead+"-");
			return false;
		}
		return true;
	}

	@Override
	public final void bind(Connection conn) {
		this.connection = conn;
		// Only these two connection types are accepted. Each supplies the client connection and
		// raw HttpContext that release and createResponse use.
		if(conn instanceof HttpConnectionImpl){
			this.clientConnection = ((HttpConnectionImpl) connection).connection;
			this.httpContext = ((HttpConnectionImpl) connection).rawHttpContext;
		}else if(conn instanceof HttpsConnection){
			this.clientConnection = ((HttpsConnection) connection).connection;
			this.httpContext = ((HttpsConnection) connection).rawHttpContext;
		}else{
			throw new IllegalArgumentException("connection must be HttpConnectionApacheImpl or " +
					"HttpsConnectionApacheImpl");
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so nothing is checked at run time. The RuntimeException return type
		// lets callers write "throw sneakyThrow(t)", although the method never returns.
		throw (T) thrown;
	}
}
