package org.galbetec.util;

import javax.servlet.http.HttpServletRequest;

/**
 * URL encoding and request parameters.
 */
public class WebUtil {

	/**
	 * Encodes in UTF-8.
	 */
	public static String urlEncode(String s) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Decodes from UTF-8.
	 */
	public static String urlDecode(String s) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Encodes with the platform charset.
	 */
	public static String urlEncodeSys(String s) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * Decodes with the platform charset.
	 */
	public static String urlDecodeSys(String s) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}

	/**
	 * The parameter of the request, or defaultValue when it is absent.
	 */
	public static String getParam(HttpServletRequest request, String name, String defaultValue) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
