/*
 * Calls a public method by name through reflection, printing any failure and returning null in
 * that case.
 */
package com.garlanex.app.util.system;

import java.lang.reflect.Method;

public class ReflectUtils {

	public static Object invokeMethod(Object object, String methodName) {
		// Null params means a method that takes no arguments.
		return invokeMethod(object, methodName, null);
	}

	public static Object invokeMethod(Object object, String methodName, Object[] params) {
		Class[] types = null;

		if (params != null) {
			// Parameter types come from the arguments' runtime classes, so getMethod matches only
			// exactly those types; an Integer argument does not find an int parameter.
			types = new Class[params.length];

			for (int i = 0; i < params.length; i++) {
				Class cls = params[i].getClass();
				types[i] = cls;
			}
		}

		return invokeMethod(object, methodName, params, types);
	}

	public static Object invokeMethod(Object object, String methodName, Object[] params, Class[] types) {
		Object result = null;

		try {
			Class obj_class = object.getClass();
			Method method = obj_class.getMethod(methodName, types);
			result = method.invoke(object, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
