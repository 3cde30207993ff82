package org.galbetec.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Values shared between the program and the web pages, such as the media being played. Null
 * values are accepted.
 */
public class HPSession {

	private static final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

	public static void set(String key, Object value) {
		values.put(key, value);
	}

	public static Object get(String key) {
		return values.get(key);
	}
}
