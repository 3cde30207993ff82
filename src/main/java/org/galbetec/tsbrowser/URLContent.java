package org.galbetec.tsbrowser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * An HTTP connection to a URL, giving access to the response headers.
 */
public class URLContent {

	private static final int TIMEOUT = 20000;

	private String url;
	private HttpURLConnection httpConnect;

	public URLContent(String url) {
		this.url = url;
	}

	/**
	 * Sends the GET request and reads the response headers.
	 */
	public void connect() throws IOException {
		URLConnection connection = new URL(url).openConnection();
		if (!(connection instanceof HttpURLConnection))
			throw new IOException("Not an HTTP URL: " + url);
		httpConnect = (HttpURLConnection) connection;
		httpConnect.setConnectTimeout(TIMEOUT);
		httpConnect.setReadTimeout(TIMEOUT);
		httpConnect.connect();
		int status = httpConnect.getResponseCode();
		if (status >= 400)
			throw new IOException("HTTP " + status + " for " + url);
	}

	/**
	 * The connection opened by connect().
	 */
	public HttpURLConnection getHttpConnect() {
		return httpConnect;
	}
}
