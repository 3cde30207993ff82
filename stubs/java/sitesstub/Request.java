/*
 * Part of the sites stand-in (see SitesStub): one proxied request, with the helpers the sites use
 * to read it (host, path, query and form parameters) and to answer it.
 */
package sitesstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.sun.net.httpserver.HttpExchange;

public class Request {

	private final HttpExchange ex;
	private final String host;
	private final Map<String, String> query;
	private Map<String, String> form;
	private boolean answered;
	private long lastModified = -1;

	Request(HttpExchange ex) {
		this.ex = ex;
		URI uri = ex.getRequestURI();
		String h = uri.getHost();
		if (h == null) {
			h = ex.getRequestHeaders().getFirst("Host");
			if (h == null)
				h = "";
			int colon = h.indexOf(':');
			if (colon != -1)
				h = h.substring(0, colon);
		}
		host = h.toLowerCase();
		query = parse(uri.getRawQuery());
	}

	public String host() {
		return host;
	}

	public String method() {
		return ex.getRequestMethod();
	}

	public String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	/** The raw (still encoded) path. */
	public String path() {
		String p = ex.getRequestURI().getRawPath();
		return p == null || p.equals("") ? "/" : p;
	}

	/** The whole URL as the client asked for it. */
	public String url() {
		return "http://" + host + ex.getRequestURI().getRawPath() + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
	}

	/** A decoded query parameter, or null. */
	public String param(String name) {
		return query.get(name);
	}

	/** A decoded parameter of a form-encoded POST body, or null. */
	public String form(String name) throws IOException {
		if (form == null) {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			form = parse(out.toString(StandardCharsets.UTF_8));
		}
		return form.get(name);
	}

	public static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static Map<String, String> parse(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null)
			return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq == -1)
				map.put(decode(pair), "");
			else
				map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
		}
		return map;
	}

	/** Sent as Last-Modified (ms); by default the time of the catalogue file the answer comes from. */
	public void setLastModified(long time) {
		lastModified = time;
	}

	public boolean isAnswered() {
		return answered;
	}

	/** Answers text in UTF-8. */
	public void text(String contentType, String body) throws IOException {
		bytes(contentType + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	public void bytes(String contentType, byte[] body) throws IOException {
		send(200, contentType, body);
	}

	public void notFound() throws IOException {
		error(404, "Not found: " + url());
	}

	public void error(int status, String message) throws IOException {
		send(status, "text/plain; charset=UTF-8", message.getBytes(StandardCharsets.UTF_8));
	}

	private void send(int status, String contentType, byte[] body) throws IOException {
		answered = true;
		ex.getResponseHeaders().set("Content-Type", contentType);
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		ex.getResponseHeaders().set("Last-Modified", http.format(new Date(lastModified >= 0 ? lastModified : System.currentTimeMillis())));
		boolean head = method().equals("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/**
	 * Relays the request straight (no proxy) to the server it names and streams its answer back
	 * as it comes, as a proxy does: for this machine's servers, which clients sending every
	 * request through their proxy (VLC) reach through this one.
	 */
	public void relay() throws IOException {
		URI uri = ex.getRequestURI();
		if (uri.getRawAuthority() == null) {
			// asked of this server itself, not through it
			notFound();
			return;
		}
		URL url = new URL("http://" + uri.getRawAuthority() + path() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod(method());
		for (Map.Entry<String, List<String>> header : ex.getRequestHeaders().entrySet()) {
			if (!header.getKey().toLowerCase().matches("host|proxy-connection|connection|content-length")) {
				for (String value : header.getValue())
					connection.addRequestProperty(header.getKey(), value);
			}
		}
		if (method().equals("POST") || method().equals("PUT")) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				ex.getRequestBody().transferTo(out);
			}
		}
		int status = connection.getResponseCode();
		answered = true;
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			if (header.getKey() != null && !header.getKey().toLowerCase().matches("transfer-encoding|content-length|connection"))
				ex.getResponseHeaders().put(header.getKey(), header.getValue());
		}
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null || method().equals("HEAD") || status == 204 || status == 304) {
			ex.sendResponseHeaders(status, -1);
			if (in != null)
				in.close();
			return;
		}
		long length = connection.getContentLengthLong();
		// 0 = chunked: a stream of unknown length
		ex.sendResponseHeaders(status, length > 0 ? length : 0);
		try (InputStream body = in; OutputStream out = ex.getResponseBody()) {
			body.transferTo(out);
		}
	}

	/** Escapes text for an XML/HTML element or attribute. */
	public static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
