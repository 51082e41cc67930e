package com.uc.http.core;

/**RedirectLoopException.java
 * Thrown when a redirect leads to a location that was already visited.
 */
final class RedirectLoopException extends HttpException {

	private static final long serialVersionUID = -3717119464795992778L;
	
	public RedirectLoopException() {}
	
	public RedirectLoopException(final String detail) {
		super(detail);
	}

}
