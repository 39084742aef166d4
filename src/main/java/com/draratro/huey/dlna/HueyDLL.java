/*
 * Loads a named class out of a dex file on disk and calls methods on it through reflection.
 * loadClass yields the Class object that the invokeMethod helpers take. Each helper looks up a
 * public method with a fixed parameter signature, calls it on a fresh instance made by the
 * no-argument constructor, and returns the method's Integer result as an int. Every lookup, access
 * or invocation failure is logged and turned into -1, so callers cannot tell a failure from a
 * method that itself returns -1.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Loads classes from dex files and invokes their methods via reflection
 */
final class HueyDLL {
	private static final String TAG = "Huey";
	private static final String PREFIX = "[HueyDLL] ";

	private HueyDLL() {
	}

	/**
	 * Returns null both when the dex file cannot be opened and when the class is absent from it,
	 * so callers must check the result before passing it to the invoke helpers.
	 */
	static Class<?> loadClass(Context context, String filePath, String className) {

		DexFile df;

		try {
			df = new DexFile(new File(filePath));
		} catch (IOException e) {
			Log.w(TAG, PREFIX + "unable to load : " + filePath);
			return null;
		}

		ClassLoader cl = context.getClassLoader();
		// The app's class loader is passed in so that classes referenced from the loaded code can
		// be resolved through it.
		Class<?> c = df.loadClass(className, cl);

		if (c == null) {
			Log.w(TAG, PREFIX + "unable to loadClass : " + className);
		}

		return c;
	}

	/**
	 * Expects a public method taking a single Object parameter and returning int or Integer;
	 * unlike the other helpers, this one is an instance method.
	 */
	int invokeMethod0(Class<?> cl, String methodName, Object arg) {
		Method mt = null;
		boolean bError = false;
		String errMsg = "";
		try {
			mt = cl.getMethod(methodName, new Class[] { Object.class });
		} catch (SecurityException e) {
			errMsg = "permission denied";
			bError = true;
		} catch (NoSuchMethodException e) {
			errMsg = "method not found";
			bError = true;
		}

		if (bError) {
			Log.w(TAG, PREFIX + methodName + ": " + errMsg);
			return -1;
		}

		// invoke method on a new instance of the loaded class
		bError = false;
		Integer ret = Integer.valueOf(-1);
		try {
			// cl.newInstance needs an accessible no-argument constructor, and a fresh instance is
			// created on every call, so no state carries over between invocations.
			ret = (Integer) mt.invoke(cl.newInstance(), new Object[] { arg });
		} catch (IllegalArgumentException e) {
			errMsg = "illegal argument";
			bError = true;
		} catch (IllegalAccessException e) {
			errMsg = "illegal access";
			bError = true;
		} catch (InvocationTargetException e) {
			errMsg = "invoke failed";
			bError = true;
		} catch (InstantiationException e) {
			errMsg = "InstantiationException";
			bError = true;
		}

		if (bError) {
			Log.w(TAG, PREFIX + methodName + ": " + errMsg);
			return -1;
		}

		return ret.intValue();
	}

	/**
	 * Looks up the nine-parameter signature (Context, String, String, int, String, String, String,
	 * int, boolean). The context fills the first slot and arg1 to arg8 fill the rest in order, so
	 * arg3 and arg7 must be Integer and arg8 must be Boolean for reflection to unbox them.
	 * Otherwise invoke throws IllegalArgumentException and -1 comes back.
	 */
	static int invokeMethod1(Object context, Class<?> cl, String methodName, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
		Method mt = null;
		boolean bError = false;
		String errMsg = "";
		try {
			mt = cl.getMethod(methodName, new Class[] { Context.class, String.class, String.class, Integer.TYPE, String.class, String.class, String.class, Integer.TYPE, Boolean.TYPE });
		} catch (SecurityException e) {
			errMsg = "permission denied";
			bError = true;
		} catch (NoSuchMethodException e) {
			errMsg = "method not found";
			bError = true;
		}

		if (bError) {
			Log.w(TAG, PREFIX + methodName + ": " + errMsg);
			return -1;
		}

		// invoke method on a new instance of the loaded class
		bError = false;
		Integer ret = Integer.valueOf(-1);
		try {
			ret = (Integer) mt.invoke(cl.newInstance(), new Object[] { context, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8 });
		} catch (IllegalArgumentException e) {
			errMsg = "illegal argument";
			bError = true;
		} catch (IllegalAccessException e) {
			errMsg = "illegal access";
			bError = true;
		} catch (InvocationTargetException e) {
			errMsg = "invoke failed";
			bError = true;
		} catch (InstantiationException e) {
			errMsg = "InstantiationException";
			bError = true;
		}

		if (bError) {
			Log.w(TAG, PREFIX + methodName + ": " + errMsg);
			return -1;
		}

		return ret.intValue();
	}

	/**
	 * The signature is (Context, int, int, String, String, String, String): arg1 and arg2 must be
	 * Integer values, and arg3 to arg6 must be strings or null.
	 */
	static int invokeMethod2(Object context, Class<?> cl, String methodName, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
		Method mt = null;
		boolean bError = false;
		String errMsg = "";
		try {
			mt = cl.getMethod(methodName, new Class[] { Context.class, Integer.TYPE, Integer.TYPE, String.class, String.class, String.class, String.class });
		} catch (SecurityException e) {
			errMsg = "permission denied";
			bError = true;
		} catch (NoSuchMethodException e) {
			errMsg = "method not found";
			bError = true;
		}

		if (bError) {
			Log.w(TAG, PREFIX + methodName + ": " + errMsg);
			return -1;
		}

		// invoke method on a new instance of the loaded class
		bError = false;
		Integer ret = Integer.valueOf(-1);
		try {
			ret = (Integer) mt.invoke(cl.newInstance(), new Object[] { context, arg1, arg2, arg3, arg4, arg5, arg6 });
		} catch (IllegalArgumentException e) {
			errMsg = "illegal argument";
			bError = true;
		} catch (IllegalAccessException e) {
			errMsg = "illegal access";
			bError = true;
		} catch (InvocationTargetException e) {
			errMsg = "invoke failed";
			bError = true;
		} catch (InstantiationException e) {
			errMsg = "InstantiationException";
			bError = true;
		}

		if (bError) {
			Log.w(TAG, PREFIX + methodName + ": " + errMsg);
			return -1;
		}

		return ret.intValue();
	}

	/**
	 * The signature is (Context, String, String). The context must actually be a Context, since it
	 * is declared as Object here and a wrong type only shows up as an illegal-argument result of
	 * -1.
	 */
	static int invokeMethod3(Object context, Class<?> cl, String methodName, Object arg1, Object arg2) {
		Method mt = null;
		boolean bError = false;
		String errMsg = "";
		try {
			mt = cl.getMethod(methodName, new Class[] { Context.class, String.class, String.class });
		} catch (SecurityException e) {
			errMsg = "permission denied";
			bError = true;
		} catch (NoSuchMethodException e) {
			errMsg = "method not found";
			bError = true;
		}

		if (bError) {
			Log.w(TAG, PREFIX + methodName + ": " + errMsg);
			return -1;
		}

		// invoke method on a new instance of the loaded class
		bError = false;
		Integer ret = Integer.valueOf(-1);
		try {
			ret = (Integer) mt.invoke(cl.newInstance(), new Object[] { context, arg1, arg2 });
		} catch (IllegalArgumentException e) {
			errMsg = "illegal argument";
			bError = true;
		} catch (IllegalAccessException e) {
			errMsg = "illegal access";
			bError = true;
		} catch (InvocationTargetException e) {
			errMsg = "invoke failed";
			bError = true;
		} catch (InstantiationException e) {
			errMsg = "InstantiationException";
			bError = true;
		}

		if (bError) {
			Log.w(TAG, PREFIX + methodName + ": " + errMsg);
			return -1;
		}

		return ret.intValue();
	}
}
