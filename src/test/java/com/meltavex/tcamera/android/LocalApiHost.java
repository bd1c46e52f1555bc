/*
 * Runs a JDK HttpServer on a free local port and, while it runs, swaps ApiClient's static base URL
 * to point at it. Tests set replies by path, drive the screen, then read paths or count to see
 * which calls were made. stop must be called to put the old base URL back and free the port.
 */
package com.meltavex.tcamera.android;

import com.meltavex.tcamera.api.ApiClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A local API host for screen tests: ApiClient is pointed at it while it runs; it records the
 * paths asked for and answers each with the JSON set for it ("{}" otherwise).
 */
public class LocalApiHost implements HttpHandler {

	/**
	 * Concurrent collections, because the server's thread writes them while the test reads.
	 */
	public final List<String> paths = new CopyOnWriteArrayList<String>();
	public final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	private final HttpServer server;
	private final String oldBaseUrl;

	public LocalApiHost() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		// The old value is saved before the swap, so hosts must be stopped in the reverse order of
		// their creation for the right URL to come back.
		oldBaseUrl = ApiClient.baseUrl;
		ApiClient.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	public void stop() {
		ApiClient.baseUrl = oldBaseUrl;
		server.stop(0);
	}

	public int count(String path) {
		// Counts exact matches of the path, repeats included.
		int n = 0;
		for (String p : paths) {
			if (p.equals(path)) {
				n++;
			}
		}
		return n;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		// The request body is drained and discarded before replying.
		while (in.read(new byte[4096]) != -1) {
		}
		String path = exchange.getRequestURI().getPath();
		// Looked up by the path alone; a query string takes no part.
		String reply = replies.get(path);
		byte[] out = (reply == null ? "{}" : reply).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
		// Recorded only after the reply is written, so a request whose reply fails to send is not
		// counted.
		paths.add(path);
	}
}
