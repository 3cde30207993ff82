/*
 * Stand-in for UseThemAll, the port-sharing program on localhost:8080 (README "Stand-ins").
 */
package usethemall;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for UseThemAll, the separate program on localhost:8080 that shares out ports between
 * the programs wanting a web server (UseThemAllTool is its client). Listens on 127.0.0.1 only.
 * GET /UseThemAll/getFreePort?name=..&logoUrl=.. answers a port free on this machine and not
 * already given, as bare digits; GET /UseThemAll/releasePort?port=N takes a given port back (404
 * when it was not given). Anything else is 404.
 */
public class UseThemAllServer {

	public static final int PORT = 8080;

	private final HttpServer server;

	/** given port -> name of the program it was given to */
	private final Map<Integer, String> givenPorts = new TreeMap<Integer, String>();

	private UseThemAllServer(HttpServer server) {
		this.server = server;
	}

	/**
	 * Starts the server on 127.0.0.1:port.
	 */
	public static UseThemAllServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		final UseThemAllServer uta = new UseThemAllServer(http);
		http.createContext("/UseThemAll/getFreePort", exchange -> uta.getFreePort(exchange));
		http.createContext("/UseThemAll/releasePort", exchange -> uta.releasePort(exchange));
		http.start();
		return uta;
	}

	private void getFreePort(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().equals("/UseThemAll/getFreePort")) {
			answer(exchange, 404, "not found");
			return;
		}
		String name = params(exchange).get("name");
		int port;
		synchronized (givenPorts) {
			do {
				ServerSocket socket = new ServerSocket(0);
				port = socket.getLocalPort();
				socket.close();
			} while (givenPorts.containsKey(port));
			givenPorts.put(port, name == null ? "" : name);
		}
		System.out.println("UseThemAll: port " + port + " given to " + name);
		answer(exchange, 200, Integer.toString(port));
	}

	private void releasePort(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().equals("/UseThemAll/releasePort")) {
			answer(exchange, 404, "not found");
			return;
		}
		String port = params(exchange).get("port");
		String name;
		synchronized (givenPorts) {
			try {
				name = port == null ? null : givenPorts.remove(Integer.valueOf(port.trim()));
			} catch (NumberFormatException e) {
				name = null;
			}
		}
		if (name == null) {
			answer(exchange, 404, "port not given: " + port);
		} else {
			answer(exchange, 200, "port " + port + " released");
		}
	}

	private static Map<String, String> params(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
	}
}
