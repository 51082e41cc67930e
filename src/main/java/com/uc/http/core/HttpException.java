package com.uc.http.core;

/** Signals that an HTTP exception has occurred.
 */
class HttpException extends Exception {

 	private static final long serialVersionUID = 3144468574085645426L;
	
	public HttpException() {
		super();
	}
	
	public HttpException(final String detail) {
		super(detail);
	}

}
