/*
 * Exercises HttpClient end to end against a LoopbackServer: request bodies from byte arrays and
 * streams, the three response body framings, header parsing and connection reuse. Each test starts
 * its own server whose handler appends one line per request to requests. The assertions compare
 * those lines with what the client read back.
 */
package com.uc.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.uc.http.core.HeaderField;
import com.uc.http.core.HttpRequest2;
import com.uc.http.core.HttpResponse;
import com.uc.http.core.LoopbackServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class HttpClientTest {

	/**
	 * Copy-on-write because server connection threads append while the test thread reads.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<>();

	private HttpResponse get(HttpClient client, String url) {
		HttpRequest2 request = client.createRequest(url);
		request.setMethod("GET");
		request.addHeader("Accept", "*/*");
		client.setConnectionTimeout(5000);
		client.followRedirects = false;
		return client.execute(request);
	}

	private static String body(HttpResponse response) throws Exception {
		return new String(response.openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void postAndPutSendTheirBodies() throws Exception {
		try (LoopbackServer server = new LoopbackServer((path, headers, out) -> {
			// Logs the Content-Length the client sent next to the body the server read with that
			// length, so both can be checked together.
			requests.add(path + " " + headers.get("content-length") + " " + headers.get(LoopbackServer.BODY));
			return LoopbackServer.send(out, "200 OK", "ok");
		})) {
			HttpClient client = new HttpClient();
			HttpRequest2 post = client.createRequest(server.url("/post"));
			post.setMethod("POST");
			post.setBody("some bytes".getBytes(StandardCharsets.UTF_8));
			assertEquals(200, client.execute(post).getStatusCode());
			HttpRequest2 put = client.createRequest(server.url("/put"));
			put.setMethod("PUT");
			// A stream body is given its length explicitly: the 8 bytes of "a stream", sent as
			// Content-Length 8.
			put.setBody(new ByteArrayInputStream("a stream".getBytes(StandardCharsets.UTF_8)), 8);
			assertEquals(200, client.execute(put).getStatusCode());
			assertEquals(Arrays.asList("/post 10 some bytes", "/put 8 a stream"), requests);
		}
	}

	@Test
	public void getReadsEveryBodyFramingAndReusesKeptAliveConnection() throws Exception {
		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
			out.write("zipped body".getBytes(StandardCharsets.UTF_8));
		}
		try (LoopbackServer server = new LoopbackServer((path, headers, out) -> {
			requests.add(path + " " + headers.get("host") + " " + headers.get("accept"));
			switch (path) {
			case "/length":
				return LoopbackServer.send(out, "200 OK\r\nX-Test: yes\r\nConnection: keep-alive", "fixed body");
			case "/chunked":
				// Two chunks of 6 and 7 bytes, "chunke" + "d body!", then the zero-size chunk that
				// ends the body.
				out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: keep-alive\r\n\r\n"
						+ "6\r\nchunke\r\n7\r\nd body!\r\n0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				return true;
			case "/gzip":
				return LoopbackServer.send(out, "200 OK\r\nContent-Encoding: gzip\r\nConnection: keep-alive", gzip.toByteArray());
			default:
				// There is no Content-Length or chunking, and the handler returns false, so the
				// server closes the socket and the body runs to the end of the stream.
				out.write("HTTP/1.1 404 Not Found\r\n\r\nread until close".getBytes(StandardCharsets.ISO_8859_1));
				return false;
			}
		})) {
			HttpClient client = new HttpClient();
			HttpResponse response = get(client, server.url("/length"));
			assertEquals(200, response.getStatusCode());
			assertEquals("fixed body", body(response));
			HeaderField[] fields = response.getHeaderFields();
			// Names come back lowercased. X-Test comes first because send writes the given headers
			// before Content-Length.
			assertEquals("x-test", fields[0].name);
			assertEquals("yes", fields[0].value);
			assertNull(response.getLocation());

			assertEquals("chunked body!", body(get(client, server.url("/chunked"))));
			// This is a second HttpClient, yet the connection count below stays 1, so its request
			// also went over the one kept-alive socket.
			assertEquals("zipped body", body(get(new HttpClient(), server.url("/gzip"))));
			response = get(client, server.url("/missing"));
			assertEquals(404, response.getStatusCode());
			assertEquals("read until close", body(response));
			// /length, /chunked, /gzip and /missing all used one connection.
			assertEquals(1, server.connections.get());

			// the connection closed with the last body: a new one is opened
			assertEquals("fixed body", body(get(client, server.url("/length"))));
			assertEquals(2, server.connections.get());
			// The expected Host header is the loopback address and port that url builds.
			String host = server.url("").substring("http://".length());
			assertEquals("/length " + host + " */*", requests.get(0));
			// Four requests went over the first connection and one over the second.
			assertEquals(5, requests.size());
		}
	}
}
