package com.uc.network.http;

import com.uc.http.core.ConnectionManager;
import com.uc.http.core.HttpRequest2;
import com.uc.http.core.HttpResponse;
import com.uc.http.core.Request;
import com.uc.http.core.RequestScheduler;

/** Runs one request at a time on the calling thread. */
public final class HttpClient {

	/** Whether 30x responses are followed; when off they come back as they are. */
	public boolean followRedirects = true;

	private int connectionTimeout = 30000;

	/** Create a request for the url. */
	public final HttpRequest2 createRequest(String url) {

		HttpRequest2 request = ConnectionManager.getInstance().getConnectionFactory().getHttpRequest();
		request.setUrl(url);
		return request;
	}

	/** Set the connect timeout in milliseconds. */
	public final void setConnectionTimeout(int connectionTimeout) {

		this.connectionTimeout = connectionTimeout;
	}

	/** Run the request; return its response, {@code null} if it failed. */
	public final HttpResponse execute(HttpRequest2 httpRequest) {

		Request request = new Request(httpRequest, null, null);
		request.setRedirectable(followRedirects);
		request.setConnectTimeout(connectionTimeout);
		RequestScheduler.getInstance().scheduleSync(request);
		return request.getErrorCode() == 0 ? request.getResponse() : null;
	}
}
