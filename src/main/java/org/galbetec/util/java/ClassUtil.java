package org.galbetec.util.java;

/**
 * Reflection helpers.
 */
public class ClassUtil {

	/**
	 * Calls a method without argument of the target and returns its result. A failure is thrown as
	 * a RuntimeException.
	 */
	public static Object invokeMethod(Object target, String methodName) {
		throw new UnsupportedOperationException("NOT_WRITTEN");
	}
}
