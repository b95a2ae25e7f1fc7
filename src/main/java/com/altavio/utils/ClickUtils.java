/*
 * Debounces clicks with one timestamp shared by every caller.
 */
package com.altavio.utils;

import android.os.SystemClock;

/**
 * 防止连续点击
 */
public class ClickUtils {

	private static final long INTERVAL = 800;
	private static long lastClickTime;

	/** 距上次点击不到 INTERVAL 毫秒时为 true */
	public static boolean isFastClick() {
		long now = SystemClock.elapsedRealtime();
		boolean fast = now - lastClickTime < INTERVAL;
		// Updated even on a fast click, so taps repeated every 500 ms keep returning true.
		lastClickTime = now;
		return fast;
	}
}
