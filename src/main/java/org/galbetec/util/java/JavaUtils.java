package org.galbetec.util.java;

/**
 * Java runtime checks.
 */
public class JavaUtils {

	/**
	 * True from Java 1.5 on. "1.4" gives 4, "1.8" gives 8, "17" gives 17.
	 */
	public static boolean isJavaVersionOK() {
		String[] parts = System.getProperty("java.specification.version").split("\\.");
		int version = Integer.parseInt(parts[0]);
		if (version == 1 && parts.length > 1)
			version = Integer.parseInt(parts[1]);
		return version >= 5;
	}
}
