/*
 * Follows redirect and authentication responses for a request that already has a response. For
 * 301, 302, 303 and 307 it rewrites the request for the resolved location and resubmits it through
 * requeue. For 401 and 407 it answers the challenge once with Basic or Digest credentials and
 * resubmits. Failures are reported as error codes set on the returned request rather than as
 * exceptions. Any other status returns the request unchanged.
 */
package com.uc.http.core;

import com.uc.net.http.RequestMessage;
import com.uc.net.http.ResponseMessage;
import com.uc.a.a.util.AuthUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

public final class RedirectAuthHandler {
  
  /** 301 moved permanently */
  private static final int HTTP_MOVED_PERMANENTLY = 301;
  /** 302 moved temporarily */
  private static final int HTTP_MOVED_TEMPORARILY = 302;
  /** 303 see other */
  private static final int HTTP_SEE_OTHER = 303;
  /** 307 temporary redirect */
  private static final int HTTP_TEMPORARY_REDIRECT = 307;
  
  /** HTTP status code: unauthorized */
  private static final int CODE_UNAUTHORIZED = 401;
  /** HTTP status code: proxy authentication required */
  private static final int CODE_PROXY_AUTHENTICATION_REQUIRED = 407;
  
  /** maximum of redirect count */
  private static final int MAX_REDIRECT_COUNT = 16;
  
  /**handle 30x and auth*/
  public static Request processResponse(Request request) {
    
      // Without a response nothing is done and the same request is returned.
      ResponseMessage firstResponse = request.getResponse();
      
      if (null != firstResponse) {
        int responseCode = firstResponse.getStatusCode();
        // Read once; together with fail, it decides after each pass whether the loop goes round
        // again.
        boolean isAsync = request.isAsync();
        do {
          boolean fail = false;
          switch (responseCode) {
          case HTTP_MOVED_PERMANENTLY:
          case HTTP_MOVED_TEMPORARILY:
          case HTTP_SEE_OTHER:
          case HTTP_TEMPORARY_REDIRECT:
        	  
              //see if we are allowed to handle a redirect
              if (!request.isRedirectable()) {
                  fail = true;
                  break;
              }
              
              try {
              	  RequestMessage message = request.getHttpRequest();
        	      /*clear auth header when redirect*/
        		  message.removeHeaders("Authorization");
        		  message.removeHeaders("Www-Authenticate");
        		  message.removeHeaders("Proxy-Authenticate");
        		  
        		  /*update redirect count*/
        		  int count = request.getRedirectCount();
        		  int currentCount = count + 1;
                  request.setRedirectCount(currentCount);
                  // The count is stored before the check, so with 15 earlier redirects
                  // currentCount becomes 16 and the request fails.
                  if (currentCount >= MAX_REDIRECT_COUNT) {
                	 throw new TooManyRedirectsException("too many redirects, fail out!"); 
                  }

                  /* read the target of the redirect */
            	  String originalLocation = request.getHttpRequest().getUrl();
                  String location = request.getResponse().getLocation();
                  // A blank Location fails the same way as one that cannot be resolved.
                  if (location == null || location.trim().length() == 0) {
            	     throw new MissingLocationException("redirect location can not be null!");
                  }
                  /* a relative location is resolved against the request's url */
                  try {
                	  // Example: for a request to /x/y, a location of ../z resolves to /z on the
                	  // same host, while an absolute location replaces the base entirely.
                	  location = new URL(new URL(originalLocation), location).toString();
                  } catch (MalformedURLException e) {
                	  throw new MissingLocationException("redirect location can not be resolved!");
                  }
                  
                  /*  check loop*/
            	  if(request.getRedirectHistory().contains(location)) {
            		  throw new RedirectLoopException("redirect in loop!");
            	  }
            	  
            	 /* add record to location header history*/
            	  request.getRedirectHistory().add(location);
            	  
            	  /* drop the referer when leaving https for http */
                  if (originalLocation.startsWith("https:") && location.startsWith("http:")) {
                	  message.removeHeaders("Referer");
                  }                  
                  
                  /*clear cookie header when redirect*/
      			  message.removeHeaders("Cookie");
                  
                 /* a POST redirected by 302 or 303 becomes a GET */
                  int status = request.getResponse().getStatusCode();
                  String method = request.getHttpRequest().getMethod();
                  // 301 and 307 keep the original method, and a GET under 302 or 303 is left
                  // unchanged.
                  if ((status == HTTP_MOVED_TEMPORARILY || 
                		  status == HTTP_SEE_OTHER) && method.equals("POST")) {
                	 Log.debug("replacing POST with GET on redirect to " + location);  
                	 message.setMethod("GET");
                  }
                  
                  /* 307 keeps the request body, other redirects drop its content type */
            	  if (status == HTTP_TEMPORARY_REDIRECT) {
            		  request.getHttpRequest().isRepeatable();
            	  } else {
            		  message.removeHeaders("Content-Type");
            	  }
                  
                  // Only an HttpRequest2 receives the new url here; its setUrl also resets the
                  // host data and the Host header.
                  if (message instanceof HttpRequest2) {
                	  ((HttpRequest2) message).setUrl(location);
                  }
                  /*requeue the request scheduler*/
                  request = requeue(request);
                  
              } catch(HttpException e) {
            	  // Each redirect failure is mapped to an error code on the request: -9 for too
            	  // many redirects, -11 for a missing or unresolvable location, -10 for a loop.
            	  if (e instanceof TooManyRedirectsException) {
            		  request.setErrorCode(-9);
            		  return request;
            	  } else if (e instanceof MissingLocationException) {
            		  request.setErrorCode(-11);
            		  return request;
            	  } else if (e instanceof RedirectLoopException) {
            		  request.setErrorCode(-10);
            		  return request;
            	  }
            	  return request;
              }
              /* an async request's next response is read and handled on a connection thread */
              if (null != request && !isAsync) {
            	  responseCode = request.getResponse().getStatusCode();	  
              } else {
            	  fail = true;
              }
          break;
          
          case CODE_PROXY_AUTHENTICATION_REQUIRED:
          case CODE_UNAUTHORIZED:  
        	  
        	 /* credentials are needed to answer the challenge */
        	  if (request.getUsername() == null || request.getPassword() == null) {
        		  fail =true;
        		  break;
        	  }
        	  
        	  try {
        		  if (request != null && request.getResponse() != null) {
        			  String user = request.getUsername();
        			  String pass = request.getPassword();
        			  /* the challenge is answered once: a second one comes back to the caller */
        			  request.setCredentials(null, null);
        			  if ((user != null) && (pass != null)) {
        			  
        			  HttpAuthHeader authHeader;
        			  // A 401 is answered from Www-Authenticate and a 407 from Proxy-Authenticate.
        			  // Only the proxy case sets proxyAuth, which is later passed to
        			  // AuthUtil.authorizationHeader.
        			  if (request.getResponse().getStatusCode() == CODE_UNAUTHORIZED) {
        				  HttpResponse challenge = request.getResponse();
        				  authHeader = HttpAuthHeader.parse(challenge.httpHeaders != null
        						  ? challenge.httpHeaders.getHeaderValue("Www-Authenticate") : null);
        			  } else {
        				  HttpResponse challenge = request.getResponse();
        				  authHeader = HttpAuthHeader.parse(challenge.httpHeaders != null
        						  ? challenge.httpHeaders.getHeaderValue("Proxy-Authenticate") : null);
        				  if (authHeader != null) {
        					  authHeader.proxyAuth = true;
        				  }
        			  }
        			  // A missing or unparsable challenge, or one with no supported scheme, gives
        			  // error code -4.
        			  if (authHeader == null) {
        				  throw new AuthParseException("Can't parse authentication header!");
        			  }
        			  
        			  int scheme = authHeader.scheme;
        			  /*set auth info*/
        			  if (scheme == HttpAuthHeader.BASIC) {
        				  RequestMessage httpRequest = request.getHttpRequest();
        				  boolean proxy = authHeader.proxyAuth;
        				  String response = AuthUtil.computeBasicAuthResponse(user, pass);
        				  Log.debug("setupBasicAuthResponse(): response: "+response);
        				  httpRequest.setHeader(AuthUtil.authorizationHeader(proxy),
        						  "Basic " + response);
        				  
        				  /*requeue the request*/
        				  request = requeue(request); 
        			  } else if (scheme == HttpAuthHeader.DIGEST) {       				 
        				  RequestMessage httpRequest = request.getHttpRequest();
        				  String method = request.getHttpRequest().getMethod();
        				  String uri = request.getHttpRequest().getUrl();
        				  boolean proxy = authHeader.proxyAuth;
        				  String response;
        				  
        				  String realm = authHeader.realm;
        				  String nonce = authHeader.nonce;
        				  String qop = authHeader.qop;
        				  String algorithm = authHeader.algorithm;
        				  String opaque = authHeader.opaque;
        				  
        				  // a1 is user:realm:password and a2 is method:uri; each is hashed with
        				  // AuthUtil.md5Hex below.
        				  String a1 = user + ":" + realm + ":" + pass;
        				  String a2 = method + ":" + uri;
        				  
        				  // Generate a random number
        				  int nvalue = new Random().nextInt();
        				  // Convert to hex, make sure number is positive.
        				  String cnonce =
        					  Integer.toString((nvalue == Integer.MIN_VALUE) ?
        							  Integer.MAX_VALUE : Math.abs(nvalue), 16);
        				  // Credentials are cleared before answering, so each nonce is answered
        				  // only once and the count is always the first use.
        				  String nccount = "00000001";
        				  
        				  Log.debug("computeDigest(): QOP: " + qop);
        				  // Without qop, nonce:H(a2) is passed with H(a1) to
        				  // AuthUtil.hashCredentials; with auth, nonce:nc:cnonce:auth:H(a2) is
        				  // passed instead. Any other qop leaves response null.
        				  if (qop == null) {
        					  // Simplest case, no qop specified.
        					  String digA1 = AuthUtil.md5Hex(a1);
        					  String digA2 = AuthUtil.md5Hex(a2);
        					  String a3 = nonce + ":" + digA2;
        					  response = AuthUtil.hashCredentials(digA1, a3);
        				  } else if (Arrays.asList(qop.split(" *, *")).contains("auth")) {
        					  // of the offered options, auth is the one answered
        					  qop = "auth";
        					  String digA1 = AuthUtil.md5Hex(a1);
        					  String digA2 = AuthUtil.md5Hex(a2);
        					  String a3 = nonce + ":" + nccount + ":" + cnonce + ":" + qop + ":" + digA2;
        					  response = AuthUtil.hashCredentials(digA1, a3);
        				  } else {
        					  // We can't do qop=auth-int;
        					  response = null;
        				  }
        				  
        				  
        				  // username, realm, nonce, uri and response are always written; opaque,
        				  // algorithm, and qop with nc and cnonce, are appended only when present.
        				  // The algorithm value is written unquoted.
        				  String userstring =  "username=" + AuthUtil.quote(user) + ", ";
        				  String realmstring = userstring + "realm=" + AuthUtil.quote(realm) + ", ";
        				  String noncestring = realmstring + "nonce=" + AuthUtil.quote(nonce) + ", ";
        				  String uristring = noncestring + "uri=" + AuthUtil.quote(uri) + ", ";
        				  String responsestring = uristring + "response=" + AuthUtil.quote(response);
        				  String opaqstring = ((opaque == null) ? "" : (", opaque=" + AuthUtil.quote(opaque)));
        				  String algorithmstring = ((algorithm == null) ? "" : (", algorithm=" + algorithm));
        				  String qopstring = ((qop == null) ? "" : (", qop=" + qop
        						  + ", nc=" + nccount + ", cnonce=" + AuthUtil.quote(cnonce)));
        				  String ans = responsestring + opaqstring + algorithmstring + qopstring;
        				  
        				  Log.debug("setupDigestAuthResponse(): response: " + ans);
        				  httpRequest.setHeader(AuthUtil.authorizationHeader(proxy),
        						  "Digest " + ans);
        				  
        				  /*requeue the request*/
        				  request = requeue(request); 
        			  }
        			  }
        		  }
        	  } catch (AuthParseException e) {
        		  request.setErrorCode(-4);
        		  return request;
        	  }
        	  
        	  // If the status now read is still 401 or 407, the loop stops and the caller receives
        	  // that response.
        	  responseCode = request.getResponse().getStatusCode();
        	  if ((responseCode == CODE_UNAUTHORIZED) || (responseCode == CODE_PROXY_AUTHENTICATION_REQUIRED)) {
        		  fail = true;
        	  }
          break;
          
          default:
              return request;
          }
          // A synchronous request always stops after one pass, as does any pass that set fail.
          // Only an asynchronous request whose authentication step did not fail goes round again,
          // using the status just read.
          if (fail || (!isAsync)) {
              break;
          }
         } while (true);
      }
    return request;
  }

  /** re-schedule the request*/
  private static Request requeue(Request request) {
	  
	  request.getHttpRequest().isRepeatable();
	  RequestScheduler scheduler = RequestScheduler.getInstance();
	  
	  if (request.isAsync()) {
		  scheduler.scheduleAsync(request);
	  } else {
		  scheduler.scheduleSync(request);  
	  }
	
	  return request;
  }
}
