package com.uc.http.core;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** A loopback HTTP/1.1 server for the tests: one thread per connection, kept alive while the handler says so. */
public final class LoopbackServer implements Closeable {

	public interface Handler {
		/** Writes the response to the request; returns whether the connection stays open. */
		boolean respond(String path, Map<String, String> headers, OutputStream out) throws Exception;
	}

	/** The key of the request body in the headers a handler gets. */
	public static final String BODY = ":body";
	/** The key of the request method in the headers a handler gets. */
	public static final String METHOD = ":method";

	public final ServerSocket serverSocket;
	public final AtomicInteger connections = new AtomicInteger();

	public LoopbackServer(Handler handler) throws IOException {
		this(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()), handler);
	}

	public LoopbackServer(ServerSocket serverSocket, Handler handler) {
		this.serverSocket = serverSocket;
		start(() -> {
			while (true) {
				Socket socket = serverSocket.accept();
				connections.incrementAndGet();
				start(() -> {
					try (Socket s = socket) {
						InputStream in = s.getInputStream();
						String line;
						while ((line = readLine(in)) != null && !line.isEmpty()) {
							Map<String, String> headers = new HashMap<>();
							for (String h; !(h = readLine(in)).isEmpty(); ) {
								int colon = h.indexOf(':');
								headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
							}
							headers.put(BODY, new String(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))),
									StandardCharsets.UTF_8));
							headers.put(METHOD, line.split(" ")[0]);
							boolean keep = handler.respond(line.split(" ")[1], headers, s.getOutputStream());
							s.getOutputStream().flush();
							if (!keep) break;
						}
					}
				});
			}
		});
	}

	/** Reads one CRLF-terminated line, {@code null} at the end of the stream. */
	public static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != '\n'; ) {
			if (b == -1) return null;
			if (b != '\r') line.write(b);
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	public static void start(Task task) {
		Thread thread = new Thread(() -> {
			try {
				task.run();
			} catch (Exception ignored) {
				// the peer or the server socket closed
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	public interface Task {
		void run() throws Exception;
	}

	/** Writes a response with a Content-Length body. */
	public static boolean send(OutputStream out, String statusAndHeaders, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + statusAndHeaders + "\r\nContent-Length: " + body.length + "\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		return statusAndHeaders.contains("keep-alive");
	}

	public static boolean send(OutputStream out, String statusAndHeaders, String body) throws IOException {
		return send(out, statusAndHeaders, body.getBytes(StandardCharsets.UTF_8));
	}

	public String url(String scheme, String host, String path) {
		return scheme + "://" + host + ":" + serverSocket.getLocalPort() + path;
	}

	public String url(String path) {
		return url("http", serverSocket.getInetAddress().getHostAddress(), path);
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}
}
