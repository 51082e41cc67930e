package com.uc.http.core;

import com.uc.net.http.ResponseMessage;

import java.io.InputStream;

/** A response: status, headers and body. */
public abstract class HttpResponse implements ResponseMessage {

	public HttpHeaders httpHeaders;
	protected int statusCode;
	protected InputStream inputStream;

	public final int getStatusCode() {

		return statusCode;
	}

	public final String getLocation() {

		return httpHeaders.getLocation();
	}

	public final String getContentDisposition() {

		return httpHeaders.getContentDisposition();
	}

	/** Return the headers, names in lower case. */
	public final HeaderField[] getHeaderFields() {

		return httpHeaders.getHeaders();
	}

	/** Return the body, {@code null} if the response has none. */
	public final InputStream openStream() {

		return inputStream;
	}
}
