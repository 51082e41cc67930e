package com.uc.http.core;

/**
 * Runs requests over pooled connections: on the caller's thread, or queued for the
 * ConnectionThreads, which start with the first queued request.
 */
public final class RequestScheduler {

	private static final int THREAD_COUNT = 4;

	private static RequestScheduler instance;

	private final ConnectionConfig requestQueue = new ConnectionConfig();
	private final ConnectionPool connectionPool = new ConnectionPool(requestQueue);
	private ConnectionThread[] threads;

	private RequestScheduler() {}

	public static synchronized RequestScheduler getInstance() {

		if (instance == null) {
			instance = new RequestScheduler();
		}
		return instance;
	}

	/** Run the request on the calling thread; it is done when this returns. */
	public final void scheduleSync(Request request) {

		Connection connection = connectionPool.acquire(request.getHttpRequest().getHttpHost());
		connection.process(request);
		if (!connection.isReusable() || !connectionPool.offer(connection)) {
			connection.close();
		}
	}

	/** Queue the request for the connection threads. */
	public final void scheduleAsync(Request request) {

		request.async = true;
		synchronized (this) {
			if (threads == null) {
				threads = new ConnectionThread[THREAD_COUNT];
				for (int i = 0; i < THREAD_COUNT; i++) {
					threads[i] = new ConnectionThread(i, connectionPool, requestQueue);
					threads[i].start();
				}
			}
		}
		requestQueue.addRequest(request);
	}
}
