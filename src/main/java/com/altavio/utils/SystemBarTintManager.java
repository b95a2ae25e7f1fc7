package com.altavio.utils;

import android.app.Activity;

/**
 * Tints the status bar of a screen once tinting is enabled.
 */
public class SystemBarTintManager {

	private final Activity activity;
	private boolean enabled;

	public SystemBarTintManager(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setStatusBarTintResource(int colorRes) {
		if (enabled) {
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
		}
	}
}
