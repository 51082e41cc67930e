/*
 * Parses a WWW-Authenticate or Proxy-Authenticate challenge into its Basic or Digest parameters.
 * parse finds every unquoted start of Basic or Digest and cuts the header into one segment per
 * match. It builds an object from each segment through the private constructor, which reads the
 * scheme word and then splits the comma-separated parameters. Digest segments are tried before
 * Basic ones, and the first one isSupportedScheme accepts is returned; callers read the package
 * fields directly.
 */
package com.uc.http.core;

final class HttpAuthHeader {
	  
	   	String realm;
	    private boolean stale;
	    String nonce;
	    String opaque;
	    String qop;
	    String algorithm;
	    
	    /**
	     * Stays 0 when the scheme word is neither Basic nor Digest, and then no parameters are
	     * read at all.
	     */
	    int scheme;
	    boolean proxyAuth;
	    static final int BASIC = 1;
	    static final int DIGEST = 2;
	    private static final int SIZE = 256;
	    
	    /**
	     * Example: a segment Digest realm="x", nonce="n" gives scheme DIGEST with the default
	     * algorithm md5, then realm x and nonce n. A segment with no space, such as a bare Basic,
	     * gets no parameters and so no realm.
	     */
	    private HttpAuthHeader(final String header) {
	    	
	    	String parameters;
	    	
	    	if (header != null) {
	    		
	    		Log.debug("HttpAuthHeader.parseHeader(): header: " + header);
	    		int firstSpace = -1;
	    		if (header != null) {
	    			firstSpace = header.indexOf(' ');
	    		}
	    		if ((header == null) || (firstSpace == -1)) {
	    			parameters = null;
	    		} else {
	    			String scheme = header.substring(0, firstSpace).trim();
	    			if (scheme.equalsIgnoreCase("Digest")) {
	    				this.scheme = DIGEST;
	    				// md5 is the default until an algorithm parameter replaces it.
	    				algorithm = "md5";
	    			} else if (scheme.equalsIgnoreCase("Basic")) {
	    				this.scheme = BASIC;
	    			}
	    			parameters = header.substring(firstSpace + 1);
	    		}
	    		
	    		if ((parameters != null) && (this.scheme != 0)) {
	    			parseParameters(parameters);
	    		}
	    	}
	    }
	    
	    /**
	     * A realm is required for either scheme; Digest also needs algorithm md5 and a qop that is
	     * absent or contains auth.
	     */
	    private boolean isSupportedScheme() {
	    	
	    	if (realm == null) {
	    		return false;
	    	}
	    		    	
	    	if (scheme == BASIC) {
	    		return true;
	    	} else if (scheme == DIGEST) {
	    		return ((algorithm.equals("md5")) && ((qop == null) || (qop.contains("auth"))));
	    	}
	    	return false;
	    }
	    
	    private void parseParameters(String parameters) {
	    	
	        Log.debug("HttpAuthHeader.parseParameters(): parameters: " + parameters);
	        int start = 0;
	        if (parameters != null) {
	            // Each pass cuts off the text before the first comma outside quotes, parses it and
	            // continues with the rest; the final piece has no comma and ends the loop.
	            do {
	            	start = parameters.indexOf(',');
	            	// a comma inside a quoted value, as in qop="auth,auth-int", does not end the parameter
	            	while (start >= 0 && parameters.substring(0, start).split("\"", -1).length % 2 == 0) {
	            		start = parameters.indexOf(',', start + 1);
	            	}
	            	if(start < 0) {
	            		parseParameter(parameters); 
	            	} else {
	            		String token = parameters.substring(0, start);
	            		parseParameter(token);
	            		parameters = parameters.substring(start+1);
	            	}
	                
	            } while (start >= 0);
	        }  
	    }
	    
	    /**
	     * A piece without '=' is ignored. Quotes are stripped only when the value is longer than
	     * two characters, so "a" becomes a but "" stays as two quote characters. realm is kept for
	     * either scheme; the other names are read only for Digest, and unknown names are dropped.
	     */
	    private void parseParameter(String parameter) {
	    	
	    	if (parameter != null) {
	    		
	    		int equals = -1;
	    		String token;
	    		String value;
	    		
	    		equals = parameter.indexOf('=');	    		
	    		
	    		if (equals < 0) {
	    			return;
	    		} else {
	    			token = parameter.substring(0, equals).trim();
	    			value = parameter.substring(equals + 1).trim();
	    			
	    			if (value != null) {
	    				int size = value.length();
	    				if (size > 2) {
	    					if ((value.charAt(0) == '"') && (value.charAt(size - 1) == '"')) {
	    						value = value.substring(1, size - 1);
	    					}
	    				}
	    			}
	    			
	    			Log.debug("HttpAuthHeader.parseParameter(): token: " + token + " value: " + value);
	    			
	    			if (token.equalsIgnoreCase("realm")) {
	    				 realm = value;
	    			} else if (scheme == DIGEST) {
	    				if (token == null || value == null) {
	    					return;
	    				}
	    				if (token.equalsIgnoreCase("nonce")) {
	    					nonce = value;
	    				} else if (token.equalsIgnoreCase("stale")) {
	    					if ((value != null) && (value.equalsIgnoreCase("true"))) {
	    						stale = true;
	    					}
	    				} else if (token.equalsIgnoreCase("opaque")) {
	    					opaque = value;
	    				} else if (token.equalsIgnoreCase("qop")) {
	    					// qop and algorithm are lower-cased so the later checks against auth
	    					// and md5 ignore case.
	    					qop = value.toLowerCase();
	    				} else if (token.equalsIgnoreCase("algorithm")) {
	    					algorithm = value.toLowerCase();
	    				}
	    			}
	    		}	    		
	    	}
	    }
	    
	    /**
	     * Returns null for a null or empty header, for one with no unquoted scheme word, or when
	     * no segment is supported.
	     */
	    public static HttpAuthHeader parse(final String authHeader) {
	    	
	    	if (authHeader == null) {
	    		return null;
	    	}
	    	
	    	/* At most 256 authentication schemes are looked at. */
        	int[] offsets = new int[SIZE];
        	int count = 0;
        	boolean inQuotes = false;
        	int strLen = authHeader.length();
        	if (strLen <= 0) {
        		return null;
        	}
        	
        	/**Fill array with offsets of "Basic" and "Digest" strings*/
    		for (int i = 0; (i < strLen) && (count < SIZE); ++i) {
    			char c = authHeader.charAt(i);
    			if (c == '"') {
    				inQuotes = !inQuotes;
    			} else {
    				if (!inQuotes) {
    					if (authHeader.regionMatches(true, i, "Basic", 0, 5)) {
    						offsets[count++] = i;
    					} else if (authHeader.regionMatches(true, i, "Digest", 0, 6)) {
    						offsets[count++] = i;
    					}
    				}
    			}
    		}
    		
    		if (count <= 0) {
    			return null;
    		}
    		
    		HttpAuthHeader authObj = null;
    		/* Prefer Digest authentication. */
            for (int i = 0; i < count; ++i) {
				
    			if (authHeader.regionMatches(true, offsets[i], "Digest", 0, 6)) {
					// A segment runs from this match to the next match or to the end of the
					// header. Example: in Basic realm="a", Digest realm="b" the offsets are 0 and
					// 17, so the Digest segment from 17 is tried first and is returned if it has a
					// realm.
					int endPos = (i + 1 < count) ? offsets[i + 1] : strLen;
					String str = authHeader.substring(offsets[i], endPos);
					if ((authObj = new HttpAuthHeader(str)) != null) {
						if (authObj.isSupportedScheme()) {
							return authObj;
						}
					}
				}   			
			}
            
            /**If digest authentication is not supported then check for basic authentication ....*/
    		for (int i = 0; i < count; ++i) {
				
				if (authHeader.regionMatches(true, offsets[i], "Basic", 0, 5)) {
  					int endPos = (i + 1 < count) ? offsets[i + 1] : strLen;
					String str = authHeader.substring(offsets[i], endPos);
					if ((authObj = new HttpAuthHeader(str)) != null) {
						if (authObj.isSupportedScheme()) {
							return authObj;
						}
					} 
				}  			
			}
            
            return null;	
	    }
	}
