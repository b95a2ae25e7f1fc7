/*
 * Thin wrappers over android.util.Log that drop every call while the shared static flag enabled is
 * false. The three overload families differ only in the tag: the fixed TAG constant, the fully
 * qualified name of a given class, or a tag the caller passes in.
 */
package com.renrelin.frame.utils;

import android.util.Log;

public class L {
	/**
	 * Public and mutable, so any caller can switch logging for all methods at once; it is read on
	 * every call, so a change takes effect on the next call.
	 */
	public static boolean enabled = true;
	
	private static final String TAG = "way";
	
	public static void info(String msg) {
		if(enabled)
			Log.i(TAG, msg);
	}
	
	public static void debug(String msg) {
		if(enabled)
			Log.d(TAG, msg);
	}
	
	public static void error(String msg) {
		if(enabled)
			Log.e(TAG, msg);
	}
	
	public static void verbose(String msg) {
		if(enabled)
			Log.v(TAG, msg);
	}
	
	public static void warn(String msg) {
		if(enabled)
			Log.w(TAG, msg);
	}
	
	public static void info(Class<?> c, String msg) {
		if(enabled)
			Log.i(c.getName(), msg);
	}
	
	public static void debug(Class<?> c, String msg) {
		if(enabled)
			Log.d(c.getName(), msg);
	}
	
	public static void error(Class<?> c, String msg) {
		if(enabled)
			Log.e(c.getName(), msg);
	}
	
	public static void verbose(Class<?> c, String msg) {
		if(enabled)
			Log.v(c.getName(), msg);
	}
	
	public static void warn(Class<?> c, String msg) {
		if(enabled)
			Log.w(c.getName(), msg);
	}
	
	/**
	 * The parameter named TAG hides the private constant, so these overloads always log under the
	 * caller's tag.
	 */
	public static void info(String TAG, String msg) {
		if(enabled)
			Log.i(TAG, msg);
	}
	
	public static void debug(String TAG, String msg) {
		if(enabled)
			Log.d(TAG, msg);
	}
	
	public static void error(String TAG, String msg) {
		if(enabled)
			Log.e(TAG, msg);
	}
	
	public static void verbose(String TAG, String msg) {
		if(enabled)
			Log.v(TAG, msg);
	}
	
	public static void warn(String TAG, String msg) {
		if(enabled)
			Log.w(TAG, msg);
	}
}
