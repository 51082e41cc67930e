/*
 * Drives the HTTP stack end to end over real sockets. get builds an HttpRequest2 through
 * ConnectionManager and runs it with RequestScheduler.scheduleSync against a TLS LoopbackServer
 * that holds a self-signed localhost certificate; a plain server serves as the redirect target.
 * startServers installs the trust store and the hostname verifier before each test, and
 * stopServers restores them. Both server handlers append "scheme path referer" to seen, which the
 * tests compare against the expected traffic.
 */
package com.uc.a.a.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.okhttp.internal.tls.OkHostnameVerifier;
import com.uc.http.core.Connection;
import com.uc.http.core.ConnectionManager;
import com.uc.http.core.HttpRequest2;
import com.uc.http.core.Request;
import com.uc.http.core.RequestScheduler;
import com.uc.http.core.LoopbackServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The server's certificate names localhost and is self-signed; the JVM trusts it through javax.net.ssl.trustStore. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpsConnectionTest {

	private final List<String> seen = new CopyOnWriteArrayList<>();
	private HostnameVerifier jvmVerifier;
	private LoopbackServer tls;
	private LoopbackServer plain;

	@Before
	public void startServers() throws Exception {
		// The same PKCS12 file is the server's key store and, through javax.net.ssl.trustStore,
		// the client's trust store, so its self-signed certificate is trusted.
		File keyStoreFile = new File(getClass().getResource("localhost.p12").toURI());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(getClass().getResourceAsStream("localhost.p12"), "secret".toCharArray());
		System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		// the default verifier of Android's HttpsURLConnection; the JVM's own accepts no host
		jvmVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);

		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "secret".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		plain = new LoopbackServer((path, headers, out) -> {
			seen.add("http " + path + " " + headers.get("referer"));
			return LoopbackServer.send(out, "200 OK", "plain");
		});
		tls = new LoopbackServer(context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("localhost")),
				(path, headers, out) -> {
					seen.add("https " + path + " " + headers.get("referer"));
					// For /redirect the Location header rides on the status argument. The result
					// is a 302 to the plain server's /landing, so the client crosses from https to
					// http.
					return path.equals("/redirect")
							? LoopbackServer.send(out, "302 Found\r\nLocation: " + plain.url("/landing"), "")
							: LoopbackServer.send(out, "200 OK", "secure");
				});
	}

	@After
	public void stopServers() throws Exception {
		// Restoring the verifier and clearing the properties keeps one test's settings out of the
		// next. The proxy properties set by proxyIsReachedWithConnect are cleared only here.
		HttpsURLConnection.setDefaultHostnameVerifier(jvmVerifier);
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		tls.close();
		plain.close();
	}

	/**
	 * The host is the caller's choice, so a test can address the TLS server by a name its
	 * certificate does not carry. Every request sends the same Referer, and each test reads the
	 * outcome right after scheduleSync returns.
	 */
	private Request get(String host, String path) {
		HttpRequest2 message = ConnectionManager.getInstance().getConnectionFactory().getHttpRequest();
		message.setUrl(tls.url("https", host, path));
		message.setMethod("GET");
		message.addHeader("Referer", "https://localhost/page");
		Request request = new Request(message, null, null);
		RequestScheduler.getInstance().scheduleSync(request);
		return request;
	}

	/**
	 * Reads the whole body as UTF-8; a request with a null response throws here.
	 */
	private static String body(Request request) throws Exception {
		return new String(request.getResponse().openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void checkedHandshakeAndRedirectToHttp() throws Exception {
		Request request = get("localhost", "/page");
		assertEquals(0, request.getErrorCode());
		assertEquals("secure", body(request));

		// leaving https for http drops the Referer
		assertEquals("plain", body(get("localhost", "/redirect")));
		// The third entry shows the plain server getting /landing with no referer, and the order
		// shows that the redirect was followed inside the one get call.
		assertEquals("[https /page https://localhost/page, https /redirect https://localhost/page, http /landing null]",
				seen.toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void staleCachedAddressIsResolvedAgain() throws Exception {
		// the server listens on 127.0.0.1 only
		Field cache = Connection.class.getDeclaredField("dnsCache");
		// Seeding the static dnsCache with ::1 for localhost means the request can succeed only if
		// the connection gives up on the cached address and resolves the name again.
		cache.setAccessible(true);
		((Map<String, InetAddress>) cache.get(null)).put("localhost", InetAddress.getByName("::1"));
		Request request = get("localhost", "/page");
		assertEquals(0, request.getErrorCode());
		assertEquals("secure", body(request));
	}

	@Test
	public void mismatchedOrUntrustedCertificateGivesError() {
		// A numeric IP fails the hostname check because the certificate names only localhost, so
		// error -22 and a null response are expected.
		Request request = get(tls.serverSocket.getInetAddress().getHostAddress(), "/page");
		assertEquals(-22, request.getErrorCode());
		assertNull(request.getResponse());

		System.clearProperty("javax.net.ssl.trustStore");
		// With the trust store property cleared, the self-signed certificate is expected to fail
		// with the same code.
		assertEquals(-22, get("localhost", "/page").getErrorCode());
		// Neither failed handshake reached a handler, so nothing was recorded.
		assertEquals(0, seen.size());
	}

	@Test
	public void proxyIsReachedWithConnect() throws Exception {
		List<String> connects = new CopyOnWriteArrayList<>();
		ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// A one-connection CONNECT proxy. It records the request line and the headers up to the
		// blank line, then opens a socket to the named target and answers 200. After that it
		// copies bytes both ways, running one direction on a task handed to LoopbackServer.start.
		LoopbackServer.start(() -> {
			try (Socket client = proxy.accept()) {
				InputStream in = client.getInputStream();
				connects.add(LoopbackServer.readLine(in));
				for (String line; !(line = LoopbackServer.readLine(in)).isEmpty(); ) connects.add(line);
				// For "CONNECT localhost:5000 HTTP/1.1" the second word splits into host localhost
				// and port 5000.
				String[] target = connects.get(0).split(" ")[1].split(":");
				try (Socket upstream = new Socket(target[0], Integer.parseInt(target[1]))) {
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					LoopbackServer.start(() -> upstream.getInputStream().transferTo(client.getOutputStream()));
					in.transferTo(upstream.getOutputStream());
				}
			}
		});
		System.setProperty("https.proxyHost", proxy.getInetAddress().getHostAddress());
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));

		assertEquals("secure", body(get("localhost", "/page")));
		String target = "localhost:" + tls.serverSocket.getLocalPort();
		// The proxy must see exactly the CONNECT line and a Host header naming the TLS server's
		// port, with no other header.
		assertEquals("[CONNECT " + target + " HTTP/1.1, Host: " + target + "]", connects.toString());
		proxy.close();
	}
}
