package com.uc.http.core;

import java.util.LinkedList;

/**
 * The queue of requests waiting for a ConnectionThread. Threads wait on it while it is empty
 * and are notified when a request is added.
 */
public final class ConnectionConfig {

	private final LinkedList<Request> requests = new LinkedList<Request>();

	final synchronized void addRequest(Request request) {

		requests.add(request);
		notify();
	}

	/** Return the oldest request, {@code null} if none waits. */
	final synchronized Request takeRequest() {

		return requests.poll();
	}

	final synchronized boolean isEmpty() {

		return requests.isEmpty();
	}
}
