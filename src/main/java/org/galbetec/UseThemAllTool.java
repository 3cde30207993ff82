/*
 * Talks to a UseThemAll service expected on localhost:8080 to borrow a free HTTP port and later
 * hand it back. A static flag records whether a borrowed port is in use, and releasePort acts only
 * while it is true.
 */
package org.galbetec;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.galbetec.errors.Cause;
import org.galbetec.errors.Erreur;
import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.WebUtil;

public class UseThemAllTool {

	/**
	 * Guards releasePort, so a port not obtained from UseThemAll is never sent back.
	 */
	private static boolean useThemAllActivated = false;

	/**
	 * @return the useThemAllActivated
	 */
	public static boolean isUseThemAllActivated() {
		return useThemAllActivated;
	}

	/**
	 * @param useThemAllActivated the useThemAllActivated to set
	 */
	public static void setUseThemAllActivated(boolean useThemAllActivated) {
		UseThemAllTool.useThemAllActivated = useThemAllActivated;
	}

	/**
	 * Ask UseThemAll on the port 8080 for a free port to use
	 * @return the port to use or -1 if none could be obtained
	 */
	public static int getFreePort() {
		URL utafp = null;
		try {

			// The request identifies the caller with a fixed name and a logo path, both
			// URL-encoded.
			String url = "http://localhost:8080/UseThemAll/getFreePort";
			url += "?name=" + WebUtil.urlEncode("HomePlayer 1.5.6a");
			url += "&logoUrl=" + WebUtil.urlEncode("/images/duke.gif");
			utafp = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) utafp.openConnection();
			// Limits the wait for the response to 4 seconds. The connect step keeps the default
			// timeout.
			conn.setReadTimeout(4000);// read time out
			conn.connect();
			// A 404 means the program on port 8080 is not UseThemAll.
			if (conn.getResponseCode() == 404) {
				System.out.println("The application on the port 8080 seams to not be UseThemAll"
						+ " : the url " + utafp + " returned a 404");
				return -1;
			}
			// The body must parse as a plain integer: a body of 8085 returns 8085, and any other
			// text gives -1.
			String portStr = StreamUtils.toString(conn.getInputStream());
			try {
				return Integer.parseInt(portStr);
			} catch (NumberFormatException e) {
				System.out.println("Bad response from UseTehmAll (??) : " + utafp + " returned " + portStr);
				return -1;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			System.out.println("Error reading the url " + utafp);
			e.printStackTrace();
			return -1;
		}

	}

	/**
	 * Release a port given by UseThemAll
	 * @param httpPort the port
	 */
	public static void releasePort(int httpPort) {
		// Sends the port back with a GET request. A null page from loadURLPage counts as failure
		// and is reported through Erreur and stdout.
		if (isUseThemAllActivated()) {
			String s = IOUtil.loadURLPage("http://localhost:8080/UseThemAll/releasePort" + "?port="
					+ httpPort);
			if (s == null) {
				Erreur.creationErreur("Problème lors de la libération du port pour UseThemAll", null, Cause.UNKOWN,
						2, true);
				System.out.println("Error releasing port for UseThemAll");
			} else {
				System.out.println("Port realesed for UseThemAll. Response : " + s);
			}
		}

	}
}
