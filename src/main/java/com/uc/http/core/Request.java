package com.uc.http.core;

import com.uc.http.client.core.DataSource;

import java.util.ArrayList;
import java.util.List;

/** One request as it is scheduled: the message, its latest response and its state. */
public final class Request {

	private final HttpRequest2 httpRequest;
	private final Connectable connectable;
	private final DataSource dataSource;

	private HttpResponse response;
	private int errorCode;

	/** Set once the request goes through the connection threads. */
	boolean async;
	private boolean redirectable = true;
	private int redirectCount;
	private final List<String> redirectHistory = new ArrayList<String>();

	private String username;
	private String password;

	private int connectTimeout = 30000;
	private int socketTimeout = 30000;

	public Request(final HttpRequest2 httpRequest, final Connectable connectable, final DataSource dataSource) {

		this.httpRequest = httpRequest;
		this.connectable = connectable;
		this.dataSource = dataSource;
	}

	public final HttpRequest2 getHttpRequest() {

		return httpRequest;
	}

	public final Connectable getConnectable() {

		return connectable;
	}

	public final DataSource getDataSource() {

		return dataSource;
	}

	/** The response read last, {@code null} before one was read. */
	public final HttpResponse getResponse() {

		return response;
	}

	public final void attachResponse(HttpResponse response) {

		this.response = response;
	}

	/** 0, or the negative code of the error that ended the request. */
	public final int getErrorCode() {

		return errorCode;
	}

	public final void setErrorCode(int errorCode) {

		this.errorCode = errorCode;
	}

	/** Report the error that failed the connection. */
	public final void reportError(int errorCode) {

		setErrorCode(errorCode);
	}

	public final boolean isAsync() {

		return async;
	}

	/** Whether 30x responses are followed. */
	public final boolean isRedirectable() {

		return redirectable;
	}

	public final void setRedirectable(boolean redirectable) {

		this.redirectable = redirectable;
	}

	public final int getRedirectCount() {

		return redirectCount;
	}

	public final void setRedirectCount(int redirectCount) {

		this.redirectCount = redirectCount;
	}

	/** The locations redirected to so far. */
	public final List<String> getRedirectHistory() {

		return redirectHistory;
	}

	/** Set the user and password that answer an authentication challenge. */
	public final void setCredentials(String username, String password) {

		this.username = username;
		this.password = password;
	}

	public final String getUsername() {

		return username;
	}

	public final String getPassword() {

		return password;
	}

	public final int getConnectTimeout() {

		return connectTimeout;
	}

	public final void setConnectTimeout(int connectTimeout) {

		this.connectTimeout = connectTimeout;
	}

	public final int getSocketTimeout() {

		return socketTimeout;
	}
}
