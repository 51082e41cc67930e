/*
 * Abstract Connection subclass that passes host data and configuration straight to Connection.
 */
package com.uc.http.core;

public abstract class AbstractConnection extends Connection {

    public AbstractConnection(final RequestData httpHost, final ConnectionConfig requestQueue) {
		
		super(httpHost, requestQueue);
	}
}
