package org.galbetec.undistributed;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the protected resources: "webClips" gives webclip.xml, "tvProg" gives xmltvfr.xml.
 */
public class DistributeUtil {

	/**
	 * Fetches the resource named key, verifies it and writes its file into destDir. Returns
	 * normally only when that file is complete.
	 */
	public static void httpGet(String key, File destDir) throws IOException, CryptoException {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
