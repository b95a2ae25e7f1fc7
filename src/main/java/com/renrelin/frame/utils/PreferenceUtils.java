/*
 * Static getters and setters over SharedPreferences. Every method suffixed 2 reads or writes the
 * default preferences file from PreferenceManager. putStringInFile instead writes to a named
 * private file that getString2 never reads. Most writes use apply(), which returns before the disk
 * write completes; putLong2 and clearPreferences use commit(), which blocks until the write
 * finishes. clearUserData resets a fixed set of keys to empty or zero values and does not remove
 * them.
 */
package com.renrelin.frame.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 偏好存储工具类
 * 
 */
public class PreferenceUtils {

	public static String getString2(Context context, String key,
			String defValue) {
		// 默认文件名为packname+_preferences
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getString(key, defValue);
	}

	public static void putString2(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(key, value).apply();
	}

	public static void putStringInFile(Context context, String file, String key,
			String value) {
		// Values stored here live in the named file, not in the default one, so getString2 with
		// the same key returns the default value.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static boolean getBoolean2(Context context, String key, boolean value) {
		// 默认文件名为packname+_preferences
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean(key, value);
	}
	
	/** 判断是否包含key */
	public static boolean contains2(Context context, String key) {
		// 默认文件名为packname+_preferences
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.contains(key);
	}

	/** 添加存值 */
	public static void putBoolean2(Context context, String key, boolean value) {
		// 默认文件名为packname+_preferences
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(key, value).apply();
	}
	
	public static void putInt2(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(key, value).apply();
	}
	
	public static int getInt2(Context context, String key, int defValue) {
		// 默认文件名为packname+_preferences
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(key, defValue);
	}
	
	public static void putFloat2(Context context, String key, float value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putFloat(key, value).apply();
	}
	
	public static float getFloat2(Context context, String key, float defValue) {
		// 默认文件名为packname+_preferences
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getFloat(key, defValue);
	}

	/** 添加存值 */
	public static void putLong2(Context context, String key, long value) {
		// 默认文件名为packname+_preferences
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(key, value).commit();
	}

	public static long getLong2(Context context, String key, long value) {
		// 默认文件名为packname+_preferences
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getLong(key, value);
	}

	/**
	 * Removes everything from the given preferences and commits synchronously.
	 */
	public static void clearPreferences(Context context,
			SharedPreferences sharedPreferences) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		// commit() makes the clear finish before this method returns; only the SharedPreferences
		// argument is touched.
		editor.commit();
	}
	
	/**
	 * Overwrites rather than removes, so getInt2 on the score key afterwards returns 0, not the
	 * caller's default. Each put is a separate apply().
	 */
	public static void clearUserData(Context context) {
		PreferenceUtils.putString2(context, PreferenceConstants.KEY_HOME, "");
		PreferenceUtils.putString2(context, PreferenceConstants.KEY_COMPANY,
				"");
		// These two keys and "CARINFO" are literal strings, not PreferenceConstants entries.
		PreferenceUtils.putString2(context,
				"company_detail_add", "");
		PreferenceUtils.putString2(context,
				"home_detail_add", "");
		PreferenceUtils.putInt2(context, PreferenceConstants.KEY_MY_SCORE, 0);
		PreferenceUtils.putString2(context,
				PreferenceConstants.KEY_ACTIVITY_ALL2, "");
		PreferenceUtils.putString2(context, "CARINFO",
				"");
	}
}
