package com.uc.http.core;

public interface ConnectionFactory {

	  /** Instantiate a new connection.*/
	  public Connection createConnection(final RequestData host, final ConnectionConfig requestQueue);
	  
	  /** Instantiate a new connection with proxy.*/
	  public Connection createProxiedConnection(final RequestData host, final RequestData proxy, final ConnectionConfig requestQueue);
	  
	  /** Create http request.*/
	  public HttpRequest2 getHttpRequest();
}
