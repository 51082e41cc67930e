package com.uc.http.core;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A connection to one host, carrying one request at a time. */
public abstract class Connection {

	/** Addresses already resolved, by host name; shared by all connections. */
	protected static final Map<String, InetAddress> dnsCache = new ConcurrentHashMap<String, InetAddress>();

	protected final RequestData targetHost;

	/** Milliseconds spent connecting the socket. */
	protected long connectTime;
	/** Milliseconds spent resolving the host name. */
	protected long dnsParseTime;

	/** Read buffer kept for all the responses read over this connection. */
	public byte[] readBuffer;

	private boolean connected;
	private boolean keepAlive;
	private volatile boolean aborted;

	public Connection(final RequestData targetHost, final ConnectionConfig requestQueue) {

		this.targetHost = targetHost;
	}

	/** Open the connection; on failure the error is reported to the request and false returned. */
	public abstract boolean connect(Request request);

	/** Close the underlying connection. */
	public abstract void closeConnection();

	/**
	 * Send the request, connecting first when this connection is not open yet, read its response
	 * and hand it to RedirectAuthHandler.
	 */
	public void process(Request request) {

		keepAlive = false;
		if (!connected) {
			connected = connect(request);
			if (!connected) {
				return;
			}
		}

		HttpRequest2 httpRequest = request.getHttpRequest();
		httpRequest.bind(this);
		try {
			httpRequest.release();
			httpRequest.createResponse(request);
		} catch (Exception e) {
			Log.debug("Connection.process(): " + e);
			keepAlive = false;
			request.reportError(-7);
			return;
		}

		RedirectAuthHandler.processResponse(request);
	}

	/** Whether the connection is open and the last response allows it to carry another request. */
	public boolean isReusable() {

		return connected && keepAlive && !aborted;
	}

	public void close() {

		aborted = true;
		connected = false;
		closeConnection();
	}

	public final boolean isAborted() {

		return aborted;
	}

	public final void setKeepAlive(boolean keepAlive) {

		this.keepAlive = keepAlive;
	}
}
