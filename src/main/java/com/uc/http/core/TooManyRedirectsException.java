package com.uc.http.core;

/** TooManyRedirectsException Thrown when a request is redirected too many times.*/
final class TooManyRedirectsException extends HttpException {

 	private static final long serialVersionUID = 7002610965376004820L;
	
	public TooManyRedirectsException() {}
	
	public TooManyRedirectsException(final String detail) {
		super(detail);
	}

}
