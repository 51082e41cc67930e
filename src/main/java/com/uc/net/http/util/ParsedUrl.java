package com.uc.net.http.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * An absolute http or https URL split into the parts a request needs. A port left out is the
 * scheme's default one, 80 or 443.
 */
public final class ParsedUrl {

	public final String scheme;
	public final String host;
	public final int port;
	/** Path and query, as the request line names them; "/" when the URL names no path. */
	public final String uri;

	public ParsedUrl(final String url) {
		URL parsed;
		try {
			parsed = new URL(url);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + url, e);
		}
		scheme = parsed.getProtocol();
		host = parsed.getHost();
		port = parsed.getPort() != -1 ? parsed.getPort() : parsed.getDefaultPort();
		String file = parsed.getFile();
		uri = file.startsWith("/") ? file : "/" + file;
	}
}
