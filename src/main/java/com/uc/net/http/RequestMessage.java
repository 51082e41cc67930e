package com.uc.net.http;

import com.uc.http.core.HeaderField;

public interface RequestMessage {

	public void setMethod(String method);

	public String getMethod();

	public String getUrl();

	public void addHeader(String name, String value);

	/** Replace the value of the first header of that name, or add it.*/
	public void setHeader(String name, String value);

	public void removeHeaders(String name);

	public HeaderField[] getHeaders();

	public boolean isCanceled();

	public boolean isRepeatable();
}
