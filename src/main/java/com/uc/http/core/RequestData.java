/*
 * Immutable key of host name, port and scheme. equals and hashCode compare all three, so
 * ConnectionPool hands a kept connection back only for the same scheme, host and port.
 */
package com.uc.http.core;

import com.uc.a.a.util.HashUtil;

/** The host, port and scheme a request goes to; connections are pooled by it. */
public final class RequestData {

	private final String hostName;
	private final int port;
	private final String schemeName;

	public RequestData(final String hostName, final int port, final String schemeName) {

		this.hostName = hostName;
		this.port = port;
		this.schemeName = schemeName;
	}

	public final String getHostName() {

		return hostName;
	}

	public final int getPort() {

		return port;
	}

	public final String getSchemeName() {

		return schemeName;
	}

	/** Return host and port as "host:port". */
	public final String toHostString() {

		return hostName + ":" + port;
	}

	@Override
	public final boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RequestData)) {
			return false;
		}
		RequestData that = (RequestData) obj;
		// Host names compare case-sensitively, so "Example.com" and "example.com" are different
		// keys and do not share pooled connections.
		return port == that.port && hostName.equals(that.hostName) && schemeName.equals(that.schemeName);
	}

	@Override
	public final int hashCode() {

		// Folds in the same three fields that equals compares, so equal values give equal hashes.
		int hash = HashUtil.hashCode(17, hostName);
		hash = HashUtil.hashCode(hash, port);
		return HashUtil.hashCode(hash, schemeName);
	}

	@Override
	public final String toString() {

		return schemeName + "://" + toHostString();
	}
}
