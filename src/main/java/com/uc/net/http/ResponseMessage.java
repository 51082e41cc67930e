package com.uc.net.http;

public interface ResponseMessage {

	public int getStatusCode();

	/** Return the value of Location header, {@code null} if none.*/
	public String getLocation();
}
