package com.uc.http.core;

/**
 * Keeps connections that may carry further requests, at most one per slot, and hands them out
 * again for the same host. A connection idle longer than IDLE_TIMEOUT is closed instead.
 */
final class ConnectionPool implements SlotOwner {

	private static final int SLOT_COUNT = 4;
	private static final long IDLE_TIMEOUT = 6000;

	private final ConnectionSlot[] slots = new ConnectionSlot[SLOT_COUNT];
	private final ConnectionConfig requestQueue;

	ConnectionPool(ConnectionConfig requestQueue) {

		this.requestQueue = requestQueue;
		for (int i = 0; i < SLOT_COUNT; i++) {
			slots[i] = new ConnectionSlot(this);
		}
	}

	/** Return a kept connection to the host, or a new one. */
	final Connection acquire(RequestData host) {

		Connection connection = null;
		synchronized (this) {
			long now = System.currentTimeMillis();
			for (ConnectionSlot slot : slots) {
				if (slot.connection == null) {
					continue;
				}
				if (now - slot.timestamp > IDLE_TIMEOUT) {
					slot.connection.close();
				} else if (connection == null && host.equals(slot.host)) {
					connection = slot.connection;
				} else {
					continue;
				}
				slot.connection = null;
				slot.host = null;
			}
		}

		if (connection != null) {
			return connection;
		}

		ConnectionFactory factory = ConnectionManager.getInstance().getConnectionFactory();
		if ("https".equals(host.getSchemeName())) {
			return factory.createProxiedConnection(host, getProxy(), requestQueue);
		}
		return factory.createConnection(host, requestQueue);
	}

	/** Keep the connection for a later request; false when all slots are taken. */
	final synchronized boolean offer(Connection connection) {

		for (ConnectionSlot slot : slots) {
			if (slot.connection == null) {
				slot.host = connection.targetHost;
				slot.connection = connection;
				slot.timestamp = System.currentTimeMillis();
				return true;
			}
		}
		return false;
	}

	/** The proxy the system properties https.proxyHost and https.proxyPort name, {@code null} if none. */
	private static RequestData getProxy() {

		String host = System.getProperty("https.proxyHost");
		if (host == null || host.length() == 0) {
			return null;
		}
		return new RequestData(host, Integer.parseInt(System.getProperty("https.proxyPort", "443")), "http");
	}
}
