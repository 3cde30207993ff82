package org.galbetec.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * URL encoding (as in HTML forms: a space gives "+") and request parameters.
 */
public class WebUtil {

	/**
	 * Encodes in UTF-8: "é à" gives "%C3%A9+%C3%A0".
	 */
	public static String urlEncode(String s) {
		return encode(s, StandardCharsets.UTF_8);
	}

	/**
	 * Decodes from UTF-8.
	 */
	public static String urlDecode(String s) {
		return decode(s, StandardCharsets.UTF_8);
	}

	/**
	 * Encodes with the platform charset.
	 */
	public static String urlEncodeSys(String s) {
		return encode(s, Charset.defaultCharset());
	}

	/**
	 * Decodes with the platform charset.
	 */
	public static String urlDecodeSys(String s) {
		return decode(s, Charset.defaultCharset());
	}

	/**
	 * The parameter of the request, or defaultValue when it is absent.
	 */
	public static String getParam(HttpServletRequest request, String name, String defaultValue) {
		String value = request.getParameter(name);
		return value == null ? defaultValue : value;
	}

	private static String encode(String s, Charset charset) {
		try {
			return URLEncoder.encode(s, charset.name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A malformed escape ("%" not followed by two hexadecimal digits) leaves the text as it is.
	 */
	private static String decode(String s, Charset charset) {
		try {
			return URLDecoder.decode(s, charset.name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
