/*
 * Drives the request stack's redirect and authentication handling against a LoopbackServer whose
 * handler maps each path to a scripted response. For every request, the handler appends the path
 * with the Authorization and Cookie headers to seen and the method to methods. The tests then
 * assert on those lists. Requests go either through run, which schedules a Request synchronously
 * with a stale Basic header and a cookie, or through HttpClient. A new server on an ephemeral
 * loopback port is started before each test and closed after it, and JUnit builds a new instance
 * per test, so the lists start empty every time.
 */
package com.uc.http.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.uc.network.http.HttpClient;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Robolectric hosts the connection threads of async requests. */
@RunWith(RobolectricTestRunner.class)
public class RedirectAuthHandlerTest {

	/**
	 * Digest challenge prefix. The handler appends the quoted qop list, so /digest offers qop
	 * "auth" and /digest?auth,auth-int offers qop "auth,auth-int", both after a Basic challenge in
	 * the same header.
	 */
	private static final String DIGEST = "Digest realm=\"r\", nonce=\"n0\", qop=";

	/**
	 * One entry per request received, formatted "path authorization cookie", with "null" where a
	 * header was absent. It is copy-on-write because server connection threads add to it while the
	 * test thread reads.
	 */
	private final List<String> seen = new CopyOnWriteArrayList<>();
	/**
	 * Request methods in arrival order, read by the POST-to-GET test.
	 */
	private final List<String> methods = new CopyOnWriteArrayList<>();
	private LoopbackServer server;

	@Before
	public void startServer() throws Exception {
		server = new LoopbackServer((path, headers, out) -> {
			seen.add(path + " " + headers.get("authorization") + " " + headers.get("cookie"));
			methods.add(headers.get(LoopbackServer.METHOD));
			String auth = headers.get("authorization");
			boolean basic = ("Basic " + base64("user:pass")).equals(auth);
			// Redirect chain /301 → /302 → /303 → /307 → /end. Each hop answers with the status
			// named by its own path: /301 gives 301+1 = 302, /303 jumps to 307, and /307 maps to
			// 0, which selects /end.
			if (path.matches("/30[1237]")) {
				int next = path.equals("/303") ? 307 : path.equals("/307") ? 0 : Integer.parseInt(path.substring(1)) + 1;
				return redirect(out, path.substring(1), next == 0 ? "/end" : "/" + next);
			} else if (path.startsWith("/loop")) {
				// The two loop paths point at each other, so following them never ends on its own.
				return redirect(out, "302", path.equals("/loop-a") ? "/loop-b" : "/loop-a");
			} else if (path.startsWith("/many/")) {
				// Each /many/N points to /many/N+1, so /many/0 → /many/1 → … has no end.
				return redirect(out, "302", "/many/" + (Integer.parseInt(path.substring(6)) + 1));
			} else if (path.equals("/rel/root") || path.equals("/rel/sibling")) {
				// Relative Location values. The rooted "/final?from=rel" resolves against the
				// host, while the bare "final" resolves against /rel/ and gives /rel/final; both
				// then reach the default 200 reply.
				return LoopbackServer.send(out, "302 Found\r\nLocation: " + (path.endsWith("root") ? "/final?from=rel" : "final"), "");
			} else if (path.equals("/proxy") && !("Basic " + base64("user:pass")).equals(headers.get("proxy-authorization"))) {
				// Answers 407 unless Proxy-Authorization carries Basic user:pass.
				return LoopbackServer.send(out, "407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"p\"", "");
			} else if (path.equals("/nolocation")) {
				// A redirect status without a Location header.
				return LoopbackServer.send(out, "302 Found", "");
			} else if (path.equals("/basic") && !basic || path.startsWith("/digest") && !basic && !validDigest(auth)) {
				// /digest offers qop "auth", /digest?<list> the qop options listed
				return LoopbackServer.send(out, "401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"r\""
						+ (path.startsWith("/digest") ? ", " + DIGEST + '"' + (path.contains("?") ? path.split("\\?")[1] : "auth") + '"' : ""), "");
			} else if (path.equals("/unparsable")) {
				// A challenge with a scheme but no parameters; the test expects it to end in error
				// -4.
				return LoopbackServer.send(out, "401 Unauthorized\r\nWWW-Authenticate: Bearer", "");
			}
			// Default 200 reply. Its body echoes the path and the scheme word of any Authorization
			// header, which lets tests see whether Basic or Digest got through.
			return LoopbackServer.send(out, "200 OK", "done " + path + (auth == null ? "" : " " + auth.split(" ")[0]));
		});
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	private boolean redirect(java.io.OutputStream out, String status, String path) throws Exception {
		// Locations are absolute URLs built from this server's port, so every hop stays on it.
		return LoopbackServer.send(out, status + " Moved\r\nLocation: " + server.url(path), "");
	}

	private static String base64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private static String md5(String s) throws Exception {
		// Hex MD5 padded to 32 digits, because BigInteger drops leading zeros.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	private static boolean validDigest(String header) throws Exception {
		if (header == null || !header.startsWith("Digest ")) return false;
		Map<String, String> p = new HashMap<>();
		// Splits the header into name=value pairs, taking the quoted group when present and the
		// bare token otherwise.
		Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(header);
		while (m.find()) p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		// Checks the qop=auth form with user, realm r, password pass and nonce n0: response =
		// MD5(HA1:n0:nc:cnonce:auth:HA2), where HA1 = MD5(user:r:pass) and HA2 = MD5(GET:uri).
		// Only GET requests and qop auth can pass.
		String ha1 = md5("user:r:pass"), ha2 = md5("GET:" + p.get("uri"));
		return "n0".equals(p.get("nonce")) && md5(ha1 + ":n0:" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2).equals(p.get("response"));
	}

	/**
	 * Sends GET to path with a stale Authorization and a cookie already set, so tests can see
	 * which headers survive redirects and challenge retries. A null user means no credentials; the
	 * password is always pass.
	 */
	private Request run(String path, String user) {
		HttpRequest2 message = ConnectionManager.getInstance().getConnectionFactory().getHttpRequest();
		message.setUrl(server.url(path));
		message.setMethod("GET");
		message.addHeader("Authorization", "Basic old");
		message.addHeader("Cookie", "a=b");
		Request request = new Request(message, null, null);
		request.setCredentials(user, "pass");
		// Returns only after the request has finished, including its redirects and challenge
		// retries, so the caller can read the result at once.
		RequestScheduler.getInstance().scheduleSync(request);
		return request;
	}

	private static String body(Request request) throws Exception {
		return new String(request.getResponse().openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void redirectsAreFollowedWithoutCredentialsOrCookies() throws Exception {
		Request request = run("/301", null);
		assertEquals(0, request.getErrorCode());
		assertEquals(200, request.getResponse().getStatusCode());
		assertEquals("done /end", body(request));
		assertEquals(4, request.getRedirectCount());
		// Only the first hop carries the stale Authorization and the cookie; every followed
		// redirect drops both. The five requests mean four hops, matching the redirect count of 4.
		assertEquals("[/301 Basic old a=b, /302 null null, /303 null null, /307 null null, /end null null]", seen.toString());
	}

	@Test
	public void postRedirectedBy302Or303BecomesGet() {
		HttpClient client = new HttpClient();
		HttpRequest2 message = client.createRequest(server.url("/302"));
		message.setMethod("POST");
		message.setBody("form".getBytes(StandardCharsets.UTF_8));
		assertEquals(200, client.execute(message).getStatusCode());
		// POST /302 becomes GET at the 302 hop, and the 303 and 307 hops keep GET, giving one POST
		// and then three GETs.
		assertEquals("[POST, GET, GET, GET]", methods.toString());
	}

	@Test
	public void asyncRedirectIsFollowedOnTheConnectionThreads() throws Exception {
		HttpRequest2 message = ConnectionManager.getInstance().getConnectionFactory().getHttpRequest();
		message.setUrl(server.url("/301"));
		message.setMethod("GET");
		Request request = new Request(message, null, null);
		RequestScheduler.getInstance().scheduleAsync(request);
		// Polls up to 200 times at 25 ms, about five seconds, until an error, a 200 response or
		// the limit.
		for (int i = 0; i < 200 && request.getErrorCode() == 0
				&& (request.getResponse() == null || request.getResponse().getStatusCode() != 200); i++) {
			Thread.sleep(25);
		}
		assertEquals(0, request.getErrorCode());
		assertEquals(200, request.getResponse().getStatusCode());
		assertEquals(4, request.getRedirectCount());
		assertEquals("/end null null", seen.get(seen.size() - 1));
	}

	@Test
	public void relativeLocationsResolveAgainstTheRequestUrl() throws Exception {
		HttpClient client = new HttpClient();
		HttpRequest2 message = client.createRequest(server.url("/rel/root"));
		message.setMethod("GET");
		// From /rel/root, the Location /final?from=rel replaces the whole path.
		assertEquals("done /final?from=rel", new String(client.execute(message).openStream().readAllBytes(), StandardCharsets.UTF_8));
		message = client.createRequest(server.url("/rel/sibling"));
		message.setMethod("GET");
		// From /rel/sibling, the Location final replaces only the last segment, giving /rel/final.
		assertEquals("done /rel/final", new String(client.execute(message).openStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void redirectErrors() {
		// The test expects -10 for the loop, -11 for a missing Location and -9 for too many hops.
		assertEquals(-10, run("/loop-a", null).getErrorCode());
		assertEquals(-11, run("/nolocation", null).getErrorCode());
		Request request = run("/many/0", null);
		assertEquals(-9, request.getErrorCode());
		// /many/0 through /many/15 were fetched, 16 requests. The 16th redirect, to /many/16, is
		// counted but not followed.
		assertEquals(16, request.getRedirectCount());
		assertEquals("/many/15 null null", seen.get(seen.size() - 1));
	}

	@Test
	public void redirectComesBackWhenNotFollowed() {
		HttpClient client = new HttpClient();
		HttpRequest2 message = client.createRequest(server.url("/302"));
		message.setMethod("GET");
		client.followRedirects = false;
		HttpResponse response = client.execute(message);
		assertEquals(302, response.getStatusCode());
		// The Location comes back as sent, an absolute URL, and only the first request reached the
		// server.
		assertEquals(server.url("/303"), response.getLocation());
		assertEquals(1, seen.size());
	}

	@Test
	public void challengesAreAnsweredFromTheRequestCredentials() throws Exception {
		Request request = run("/basic", "user");
		assertEquals(200, request.getResponse().getStatusCode());
		// Entry 0 is the first attempt with the stale Basic old; entry 1 is the retry with
		// user:pass. Unlike a redirect, the retry keeps the cookie.
		assertEquals("/basic Basic " + base64("user:pass") + " a=b", seen.get(1));
		request = run("/digest", "user");
		assertEquals(200, request.getResponse().getStatusCode());
		// The challenge offered both Basic and Digest, and the body shows the Digest answer got
		// through.
		assertEquals("done /digest Digest", body(request));
		assertEquals(0, request.getErrorCode());
		// When "auth,auth-int" is offered, success means the client answered with auth, the only
		// qop validDigest accepts.
		assertEquals("done /digest?auth,auth-int Digest", body(run("/digest?auth,auth-int", "user")));
		assertEquals(-4, run("/unparsable", "user").getErrorCode());
		// without credentials the challenge comes back
		assertEquals(401, run("/basic", null).getResponse().getStatusCode());
		// wrong ones are sent once, then the challenge comes back
		seen.clear();
		// With wrong:pass the server sees the stale header and then one retry. The second 401
		// comes back as the response with error code 0 instead of another retry.
		request = run("/basic", "wrong");
		assertEquals(401, request.getResponse().getStatusCode());
		assertEquals(0, request.getErrorCode());
		assertEquals(2, seen.size());
		// The 407 is answered from the same credentials in Proxy-Authorization. The trailing Basic
		// in the body is the scheme of whatever Authorization header arrived.
		assertEquals("done /proxy Basic", body(run("/proxy", "user")));
	}
}
