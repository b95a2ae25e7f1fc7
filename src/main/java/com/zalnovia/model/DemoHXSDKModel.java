/*
 * Gives the chat notice settings (sound, vibration, no-disturb switch and its start and end hour)
 * as getters and setters, each handing straight on to the HXPreferenceUtils instance. It keeps no
 * state of its own, so each read reflects the latest write. The no-disturb calls map onto the
 * quiet settings.
 */
package com.zalnovia.model;

import com.zalnovia.utils.HXPreferenceUtils;

/**
 * Chat notice settings, kept by HXPreferenceUtils.
 */
public class DemoHXSDKModel {

	public boolean isSoundEnabled() {
		return HXPreferenceUtils.getInstance().isSoundEnabled();
	}

	public void setSoundEnabled(boolean enabled) {
		HXPreferenceUtils.getInstance().setSoundEnabled(enabled);
	}

	public boolean isVibrateEnabled() {
		return HXPreferenceUtils.getInstance().isVibrateEnabled();
	}

	public void setVibrateEnabled(boolean enabled) {
		HXPreferenceUtils.getInstance().setVibrateEnabled(enabled);
	}

	public boolean isNoDisturbEnabled() {
		return HXPreferenceUtils.getInstance().isQuietEnabled();
	}

	public void setNoDisturbEnabled(boolean enabled) {
		HXPreferenceUtils.getInstance().setQuietEnabled(enabled);
	}

	/**
	 * The hour passes through unchanged in both directions, and no range is checked here.
	 */
	public int getNoDisturbStartHour() {
		return HXPreferenceUtils.getInstance().getQuietStart();
	}

	public void setNoDisturbStartHour(int hour) {
		HXPreferenceUtils.getInstance().setQuietStart(hour);
	}

	public int getNoDisturbEndHour() {
		return HXPreferenceUtils.getInstance().getQuietEnd();
	}

	public void setNoDisturbEndHour(int hour) {
		HXPreferenceUtils.getInstance().setQuietEnd(hour);
	}
}
