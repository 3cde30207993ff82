/*
 * Checks KeepVid.getVideoURL against a local HTTP server that the JVM uses as its HTTP proxy, so a
 * request for the site's own host name reaches this server's handler. start points the user home
 * at a temporary folder, registers a handler that records the posted form and answers with a fixed
 * result page, starts the server and sets the proxy properties; stop puts back the earlier proxy
 * settings and stops the server.
 */
package org.galbetec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Pages read from web sites: a server on 127.0.0.1, used as the HTTP proxy for the site names the
 * code holds.
 */
class WebPagesTest {

	@TempDir
	static Path home;

	static HttpServer server;
	static final Map<String, String> received = new ConcurrentHashMap<String, String>();
	static String proxyHost;
	static String proxyPort;

	@BeforeAll
	static void start() throws Exception {
		IOUtil.setHPUserHome(home.toString());
		// Port 0 lets the system pick a free port, which is read back when the proxy port is set.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/megaupload/keepvid.php", exchange -> {
			// The handler runs on a server thread, not the test thread, which is why the map is
			// concurrent; the test reads the stored body afterwards.
			received.put("keepvid", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// the text before the first link is not a result, even with a download link in it
			send(exchange, "text/html", "<a href=\"http://wrong.example/\"><b>&gt; Download</b></a> R\u00e9sultats"
					+ "<br /><a href=\"http://video.example/page\">page</a>\n"
					+ "<br /><a href=\"http://cache.example/get?id=1&amp;t=2\"><b>\n&gt; Download FLV</b></a>\n",
					StandardCharsets.UTF_8);
		});
		server.start();
		// Saved before being overwritten; null means the property was unset, and restore then
		// clears it.
		proxyHost = System.getProperty("http.proxyHost");
		proxyPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	static void send(com.sun.net.httpserver.HttpExchange exchange, String type, String body, java.nio.charset.Charset charset)
			throws java.io.IOException {
		byte[] bytes = body.getBytes(charset);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@AfterAll
	static void stop() {
		restore("http.proxyHost", proxyHost);
		restore("http.proxyPort", proxyPort);
		server.stop(0);
	}

	static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	@Test
	void keepVidFindsTheDownloadLinkBetweenItsSeparators() {
		String page = "http://www.youtube.com/watch?v=a b";
		// The expected link has &amp; decoded to a plain &.
		assertEquals("http://cache.example/get?id=1&t=2", KeepVid.getVideoURL(page));
		// The page URL travels form-encoded, so "a b" becomes "a+b", ':' becomes %3A, '/' becomes
		// %2F, '?' becomes %3F and '=' becomes %3D.
		assertEquals("url=http%3A%2F%2Fwww.youtube.com%2Fwatch%3Fv%3Da+b&site=aa", received.get("keepvid"));
	}
}
