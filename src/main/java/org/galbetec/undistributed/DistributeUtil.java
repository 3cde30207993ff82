package org.galbetec.undistributed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the protected resources: "webClips" gives webclip.xml, "tvProg" gives xmltvfr.xml.
 * <p>
 * The download is plain HTTP from the distribution host; nothing is deciphered.
 */
public class DistributeUtil {

	private static final String DISTRIBUTION_URL = "http://distribute.example/";

	private static final int TIMEOUT = 30000;

	/**
	 * File name of a resource, null for an unknown one.
	 */
	static String getFileName(String key) {
		if (key.equals("webClips"))
			return "webclip.xml";
		if (key.equals("tvProg"))
			return "xmltvfr.xml";
		return null;
	}

	/**
	 * Fetches the resource named key and writes its file into destDir. Returns
	 * normally only when that file is complete.
	 */
	public static void httpGet(String key, File destDir) throws IOException, CryptoException {
		String fileName = getFileName(key);
		if (fileName == null)
			throw new IOException("Unknown resource: " + key);
		String url = DISTRIBUTION_URL + fileName;

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + status + " for " + url);
		long expected = connection.getContentLengthLong();

		destDir.mkdirs();
		File dest = new File(destDir, fileName);
		// written beside, then renamed, so that dest is never a partial file
		File part = new File(destDir, fileName + ".part");
		long size;
		InputStream in = connection.getInputStream();
		try {
			OutputStream out = new FileOutputStream(part);
			try {
				size = in.transferTo(out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		if (expected >= 0 && size != expected) {
			part.delete();
			throw new IOException("Incomplete download of " + url + ": " + size + " of " + expected + " bytes");
		}
		dest.delete();
		if (!part.renameTo(dest)) {
			part.delete();
			throw new IOException("Unable to write " + dest);
		}
	}
}
