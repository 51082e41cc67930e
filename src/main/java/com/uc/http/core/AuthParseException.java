package com.uc.http.core;

/** AuthParseException Thrown when an authentication challenge can not be parsed.*/
final class AuthParseException extends HttpException {

	private static final long serialVersionUID = -1436268212432167731L;

	public AuthParseException(final String detail) {
		super(detail);
	}

}
