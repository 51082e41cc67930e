/*
 * Lazily created singleton that hands out the factory used to build connections and requests.
 */
package com.uc.http.core;

import com.uc.a.a.https.HttpsConnectionFactory;

public final class ConnectionManager {
    
  private ConnectionFactory connectionFactory;
  private static ConnectionManager instance;
  private ConnectionManager() {}
  public static synchronized ConnectionManager getInstance() {
      
      if (instance == null) {
          instance = new ConnectionManager();
      }
      
      return instance;
  }
  
  /**
   * Get <code>HttpsConnectionFactory</code> instance.
   * @return HttpsConnectionFactory
   */
  public final ConnectionFactory getConnectionFactory() {
	  
	  // A factory of any other type is replaced, so callers always get an HttpsConnectionFactory,
	  // created on first use.
	  if (connectionFactory == null || (!(connectionFactory instanceof HttpsConnectionFactory))) {
		  connectionFactory = new HttpsConnectionFactory();
	  }
      return connectionFactory;
  }        
}
