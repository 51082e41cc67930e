package com.uc.http.core;

import com.uc.net.http.RequestMessage;
import com.uc.net.http.util.ParsedUrl;

import java.io.InputStream;

public abstract class  HttpRequest2 implements RequestMessage {

	  private RequestData httpHost;
	  private ParsedUrl urlHelper;
	  
	  public void setUrl(final String url) {
		 
	      urlHelper = new ParsedUrl(url);
	      
	      httpHost = new RequestData(urlHelper.host, urlHelper.port, urlHelper.scheme);
	      
	      if (httpHost == null) {
	    	  throw new IllegalStateException("make sure setUrl before call getHostPort");
	      }
	      
	      String scheme = httpHost.getSchemeName();
	      int port = httpHost.getPort();
	      String host = (port != 80) && scheme.equals("http") || (port != 443) && scheme.equals("https") ?
	    		  httpHost.toHostString() : httpHost.getHostName();
          setHeader("Host", host); 

	  }
	  
      // --------- RequestMessage
	  
	  /** 
	   * Whether the request is cancelled or not.
	   */
	  public boolean isCanceled() {
		
		  return false;
	  }
	  
	  
	  /**
	   * Whether the request can be sent again.
	   */
	  public boolean isRepeatable() { return true; }


      final RequestData getHttpHost() {
    	  
    	  if (httpHost == null) {
    		  throw new IllegalStateException("make sure setUrl before call getHttpHost");
    	  }
    	  
    	  return httpHost;
      }
	  
	  
      @Override
      public String toString() {
    	  
    	 return httpHost != null ? httpHost.toString() : super.toString();
      }
      
      
      /**Create a {@link HttpResponse} object based on the request.*/
      public abstract HttpResponse createResponse(Request response);
      
      /**Bind this request with a built <code>Connection</code> object */
      public abstract void bind(Connection connection);
      
      /**Return the binded <code>Connection</code> object */
      public abstract Connection getConnection();
      
      /**Set the body to send.*/
      public abstract void setBody(byte[] body);

      /**Set the body to send: length bytes of the stream.*/
      public abstract void setBody(InputStream body, long length);

      /**Release the binded <code>Connection</code> object */
      public abstract void release();      
	}
