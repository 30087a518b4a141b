/*
 * Wraps java.lang.reflect calls for reading public fields, calling methods and constructing
 * objects by class name. Every method declares Exception, so lookup and invocation failures reach
 * the caller.
 */
package cn.rennevex.util;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflection {
	
	public static Reflection instance() {
		return new Reflection();
	}
	
	public Object getProperty(Object object, String property) throws Exception {
		Class<? extends Object> cls = object.getClass();
		Field field = cls.getField(property);
		return field.get(object);
	}
	
	public Object getStaticProperty(String className, String propertyName) throws Exception {
		Class<?> cls = Class.forName(className);
		Field field = cls.getField(propertyName);
		// For a static field the receiver passed to get is ignored.
		return field.get(cls);
	}

	public Object invokeMethod(Object object, String methodName, Object[] params) throws Exception {
		Class<? extends Object> cls = object.getClass();
		Class<?>[] types = new Class<?>[params.length];
		int len = params.length;
		// Parameter types come from each argument's runtime class, so a null argument throws. An
		// exact match is required: an Integer argument matches an Integer parameter but not int or
		// Number.
		for (int i=0; i<len; i++) {
			types[i] = params[i].getClass();
		}
		Method method = cls.getMethod(methodName, types);
		return method.invoke(object, params);
	}
	
	public Object invokeStaticMethod(String className, String methodName, Object[] params, Class<?>[] types) throws Exception {
		Class<?> cls = Class.forName(className);
		// Types come from the caller here, and getDeclaredMethod searches only methods declared on
		// that class itself, not inherited ones.
		Method method = cls.getDeclaredMethod(methodName, types);
		return method.invoke(className, params);
	}
	
	public Object newInstance(String className, Object[] params) throws Exception {
		Class<?> cls = Class.forName(className);
		Class<?>[] types = new Class<?>[params.length];
		int len = params.length;
		// Uses the same runtime-class matching as invokeMethod, so only public constructors with
		// exactly those parameter classes are found.
		for (int i=0; i<len; i++) {
			types[i] = params[i].getClass();
		}
		Constructor<?> constructor = cls.getConstructor(types);
		return constructor.newInstance(params);
	}

	public boolean isInstance(Object object, Class<?> clazz) {
		return clazz.isInstance(object);
	}
	
	public Object getByArray(Object object, int index) {
		// Array.get boxes primitive elements, and it throws for a non-array object or an
		// out-of-range index.
		return Array.get(object, index);
	}
}
