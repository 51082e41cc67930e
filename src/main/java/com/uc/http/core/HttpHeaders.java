package com.uc.http.core;

import com.uc.a.a.util.CharArrayBuffer;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class HttpHeaders {
	
  protected ArrayList<HeaderField> headers = new ArrayList<HeaderField>();
  protected long contentLength = -1;
  public String connectionHeader = ""; 
  
  
  public final void addHeader(final CharArrayBuffer charBuffer) {
		
		HeaderField header = new HeaderField();
		
		int len=charBuffer.len;
	    char buf[]=charBuffer.buffer;
	    int i=0;
		
		// Turns the Header-Name into lower-case
		while (i < len && (buf[i] != ':')) {
			if (buf[i] >= 'A' && buf[i] <= 'Z')
				buf[i] = (char) (buf[i] + ('a' - 'A'));
			i++;
		}
		
		if (i < len) {
			
			final String name = charBuffer.substringTrimmed(0, i);
			if (name.length() == 0) return;
			
			i++;
			final String value = charBuffer.substringTrimmed(i, charBuffer.len);
			header.name = name;
			header.value = value;
			
			if (name.equalsIgnoreCase("Transfer-Encoding")) {
				onTransferEncodingHeader(charBuffer, i, value);
			} else if (name.equalsIgnoreCase("Proxy-Connection") || name.equalsIgnoreCase("Connection")) {
				onConnectionHeader(charBuffer, i);
			}
			
			headers.add(header);
		}
	}

  public void onTransferEncodingHeader(CharArrayBuffer charBuffer, int i, String value){}
  
  public void onConnectionHeader(CharArrayBuffer charBuffer, int i){}
  
  /** Return the value of Content-Length header.
   * @return long Content-Length value, -1 if not known.*/
  public final long getContentLength() {
	  
	  final String contentlenghtHeader = getHeaderValue("Content-Length");
	  
	  if (contentlenghtHeader != null) {
		  
		  try {
			  contentLength = Long.parseLong(contentlenghtHeader);
		  } catch(NumberFormatException nfe) {}
	  }
	  
	  return contentLength;
  }

  /** Return the value of Content-Type header.
   * @return String content type value, {@code null} if none.*/
  public final String getContentType() {
	  
	  return getHeaderValue("Content-Type");
	  
  }

  /** Return the value of Content-Encoding header.
   * @return String content encoding value, {@code null} if none.*/
  public final String getContentEncoding() {
	  
	  return getHeaderValue("Content-Encoding");
  }
  
  
  /** Return the value of Location header.
   * @return String location value, {@code null} if none.*/
  public final String getLocation() {
	  
	  return getHeaderValue("Location");
  }

  /** Return the value of Content-Disposition header.
   * @return String content disposition value, {@code null} if none.*/
  public final String getContentDisposition() {
	  
	  return getHeaderValue("Content-Disposition");
  }
  
  /** Return the value of Accept-Ranges header.
   * @return String accept ranges value, {@code null} if none.*/
  public final String getAcceptRanges(){
	  
	  return getHeaderValue("Accept-Ranges");
  }
  
  /* package local method*/
  String getHeaderValue(String name) {
	  
	  String value = null;
	  
	  for (int i = 0; i < headers.size(); i++) {
		  HeaderField header = headers.get(i);
		  if (name.equalsIgnoreCase(header.name)) {        			  
			  value = header.value;
			  break;
		  }
		  
	  }
	  
	  return value;
  }
  
  public final HeaderField[] getHeaders() {
	  
	  return headers.toArray(new HeaderField[headers.size()]);
  }
  
  @Override
  public String toString() {
	  
	  Iterator<HeaderField> it = headers.iterator();
	  StringBuffer buffer = new StringBuffer();
	  buffer.append("head ---> \n");
	  while(it.hasNext()) {
		  HeaderField field = it.next();
		  buffer.append(field.name+": "+field.value+" \n");
	  }
	  return buffer.toString();
  }
}
