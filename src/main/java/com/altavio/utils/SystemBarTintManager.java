package com.altavio.utils;

import android.app.Activity;

/**
 * Tints the status bar of a screen: a(true) turns tinting on, d(colorRes) sets the colour.
 */
public class SystemBarTintManager {

	private final Activity activity;
	private boolean enabled;

	public SystemBarTintManager(Activity activity) {
		this.activity = activity;
	}

	public void a(boolean enabled) {
		this.enabled = enabled;
	}

	public void d(int colorRes) {
		if (enabled) {
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
		}
	}
}
