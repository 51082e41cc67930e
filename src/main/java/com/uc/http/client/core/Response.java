/*
 * Gives the connection setters for the parts of a response it reads: remote address and port,
 * status line, protocol version and reason phrase are kept privately, and no getters for them
 * appear here. setStatusCode and setInputStream write the fields inherited from HttpResponse, so
 * the values they set are the ones getStatusCode and openStream return.
 */
package com.uc.http.client.core;

import com.uc.http.core.HttpResponse;

import java.io.InputStream;
import java.net.InetAddress;

/** A response as the connection fills it in. */
public abstract class Response extends HttpResponse {

	private InetAddress remoteAddress;
	private int remotePort;
	private String statusLine;
	private String protocolVersion;
	private String reasonPhrase;

	public final void setRemoteAddress(InetAddress remoteAddress) {

		this.remoteAddress = remoteAddress;
	}

	public final void setRemotePort(int remotePort) {

		this.remotePort = remotePort;
	}

	public final void setStatusLine(String statusLine) {

		this.statusLine = statusLine;
	}

	public final void setProtocolVersion(String protocolVersion) {

		this.protocolVersion = protocolVersion;
	}

	public final void setStatusCode(int statusCode) {

		this.statusCode = statusCode;
	}

	public final void setReasonPhrase(String reasonPhrase) {

		this.reasonPhrase = reasonPhrase;
	}

	public final void setInputStream(InputStream inputStream) {

		this.inputStream = inputStream;
	}

}
