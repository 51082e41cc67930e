package com.uc.http.core;

/** MissingLocationException.java
 * 
 * Thrown when a redirect response does not include
 * a header for the redirected URL.
 *
 */
final class MissingLocationException extends HttpException {
	
	private static final long serialVersionUID = -3997904682528230591L;

	public MissingLocationException() {}
	
	public MissingLocationException(final String detail) {
		super(detail);
	}

}
