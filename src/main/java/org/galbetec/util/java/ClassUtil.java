package org.galbetec.util.java;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers.
 */
public class ClassUtil {

	/**
	 * Calls a public method without argument of the target and returns its result. A failure is
	 * thrown as a RuntimeException.
	 */
	public static Object invokeMethod(Object target, String methodName) {
		try {
			Method method = target.getClass().getMethod(methodName);
			return method.invoke(target);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Error in " + target.getClass().getName() + "." + methodName + "()", e.getCause());
		} catch (Exception e) {
			throw new RuntimeException("Unable to call " + target.getClass().getName() + "." + methodName + "()", e);
		}
	}
}
