/*
 * Creates an object by class name through the given class loader, using either the no-argument
 * constructor or the public one that matches the given parameter types. Reflection failures are
 * logged and leave the result null, and the closing assertion then fails on that null.
 */
package cn.norvavio.moffice.other;

import cn.norvavio.moffice.util.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import junit.framework.Assert;

public class ReflectUtil {

	private static final String TAG = null;

	public static <T> T newInstance2(ClassLoader clsLoader, String className,
			Class<?>[] paramType, Object... params) {
		T obj = null;
		try {
			Class<?> cls = clsLoader.loadClass(className);
			// A null type array, a null argument array or no arguments selects the no-argument
			// constructor, even if paramType is given.
			if (paramType == null || params == null || params.length == 0) {
				obj = (T) cls.newInstance();
			} else {
				Constructor<?> constructor = cls.getConstructor(paramType);
				obj = (T) constructor.newInstance(params);
			}
		} catch (ClassNotFoundException e) {
			LogUtil.logDebug(TAG, "cant find class: " + className);
			// A class that cannot be found returns null directly and skips the assertion below.
			return obj;
		} catch (InstantiationException e) {
			LogUtil.logWarnWithThrowable(TAG, "InstantiationException", e);
		} catch (IllegalAccessException e) {
			LogUtil.logWarnWithThrowable(TAG, "IllegalAccessException", e);
		} catch (NoSuchMethodException e) {
			LogUtil.logWarnWithThrowable(TAG, "NoSuchMethodException", e);
		} catch (IllegalArgumentException e) {
			LogUtil.logWarnWithThrowable(TAG, "IllegalArgumentException", e);
		} catch (InvocationTargetException e) {
			LogUtil.logWarnWithThrowable(TAG, "InvocationTargetException", e);
		}
		// Throws an AssertionFailedError when any of the other caught errors left obj null.
		Assert.assertNotNull("class should not be null. " + className, obj);
		return obj;
	}

}
