package org.galbetec.tsbrowser;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * An HTTP connection to a URL, giving access to the response headers.
 */
public class URLContent {

	private String url;
	private HttpURLConnection httpConnect;

	public URLContent(String url) {
		this.url = url;
	}

	public void connect() throws IOException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * The connection opened by connect().
	 */
	public HttpURLConnection getHttpConnect() {
		return httpConnect;
	}
}
