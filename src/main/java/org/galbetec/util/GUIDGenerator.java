package org.galbetec.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Identifiers of media items.
 */
public class GUIDGenerator {

	/**
	 * Always the same identifier for the same text, usable in a file name: the MD5 of its UTF-8
	 * bytes in 32 lower-case hexadecimal digits. Null gives the GUID of "".
	 */
	public static String makeGUID(String text) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
			StringBuilder guid = new StringBuilder();
			for (byte b : digest) {
				guid.append(String.format("%02x", b & 0xff));
			}
			return guid.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
