/*
 * Process-wide store for chat settings and sync flags, backed by the private SharedPreferences
 * file named by preferenceName. init must run once with a Context before getInstance is called,
 * otherwise getInstance throws. After that, getters read the file and each setter writes one key
 * and commits at once. The file handle and its editor are static and shared by all callers.
 */
package com.zalnovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class HXPreferenceUtils {
	public static final String preferenceName = "saveInfo";
	private static SharedPreferences preferences;
	/**
	 * One editor is reused for every write. Each setter puts a single value and commits, so
	 * nothing stays staged between calls.
	 */
	private static SharedPreferences.Editor editor;

	private static String chatroomOwnerLeaveKey = "shared_key_setting_chatroom_owner_leave";
	private static String groupsSyncedKey = "SHARED_KEY_SETTING_GROUPS_SYNCED";
	private static String contactSyncedKey = "SHARED_KEY_SETTING_CONTACT_SYNCED";
	private static String blacklistSyncedKey = "SHARED_KEY_SETTING_BALCKLIST_SYNCED";

	private String notificationKey = "shared_key_setting_notification";

	private String soundKey = "shared_key_setting_sound";

	private String vibrateKey = "shared_key_setting_vibrate";

	private String speakerKey = "shared_key_setting_speaker";

	private String quietKey = "shared_key_setting_quiet";

	private String quietStartKey = "shared_key_setting_quiet_start";

	private String quietStartEndKey = "shared_key_setting_quiet_start_end";

	private static HXPreferenceUtils instance = null;

	/**
	 * Only init calls this constructor. It fills the static preferences and editor that every
	 * instance method uses.
	 */
	private HXPreferenceUtils(Context cxt) {
		preferences = cxt.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	public static synchronized void init(Context cxt){
		// Only the first call creates the instance. A later call with another Context is ignored,
		// and the first Context's preferences stay in use.
		if(instance == null){
			instance = new HXPreferenceUtils(cxt);
		}
	}
	
	
	public static HXPreferenceUtils getInstance(){
		if(instance == null){
			// Calling getInstance before init fails here with an unchecked exception rather than
			// with a null pointer later.
			throw new RuntimeException("please init first!");
		}
		
		return instance;
	}

	public void setNotificationEnabled(boolean enabled) {
		editor.putBoolean(notificationKey, enabled);
		// commit writes synchronously and returns a success flag, which is not checked here. The
		// same pattern holds for every setter below.
		editor.commit();
	}

	public boolean isNotificationEnabled() {
		return preferences.getBoolean(notificationKey, true);
	}

	public void setSoundEnabled(boolean enabled) {
		editor.putBoolean(soundKey, enabled);
		editor.commit();
	}

	public boolean isSoundEnabled() {
		return preferences.getBoolean(soundKey, true);
	}

	public void setVibrateEnabled(boolean enabled) {
		editor.putBoolean(vibrateKey, enabled);
		editor.commit();
	}

	public boolean isVibrateEnabled() {
		return preferences.getBoolean(vibrateKey, true);
	}

	public void setQuietEnabled(boolean enabled) {
		editor.putBoolean(quietKey, enabled);
		editor.commit();
	}

	public boolean isQuietEnabled() {
		// When never stored, the notification, sound, vibrate, quiet, speaker and
		// chatroom-owner-leave settings default to true. The three sync flags default to false.
		return preferences.getBoolean(quietKey, true);
	}

	public void setQuietStart(int hour) {
		editor.putInt(quietStartKey, hour);
		editor.commit();
	}

	public int getQuietStart() {
		// When unset, the quiet start hour defaults to 23 and the end hour to 7. The end hour is
		// stored under quietStartEndKey.
		return preferences.getInt(quietStartKey, 23);
	}
	
	public void setQuietEnd(int hour) {
		editor.putInt(quietStartEndKey, hour);
		editor.commit();
	}

	public int getQuietEnd() {
		return preferences.getInt(quietStartEndKey, 7);
	}

	public void setSpeakerEnabled(boolean enabled) {
		editor.putBoolean(speakerKey, enabled);
		editor.commit();
	}

	public boolean isSpeakerEnabled() {
		return preferences.getBoolean(speakerKey, true);
	}

	public void setChatroomOwnerLeave(boolean value) {
		editor.putBoolean(chatroomOwnerLeaveKey, value);
		editor.commit();
	}

	public boolean isChatroomOwnerLeave() {
		return preferences.getBoolean(chatroomOwnerLeaveKey, true);
	}

	public void setGroupsSynced(boolean synced) {
		editor.putBoolean(groupsSyncedKey, synced);
		editor.commit();
	}

	public boolean isGroupsSynced() {
		return preferences.getBoolean(groupsSyncedKey, false);
	}

	public void setContactSynced(boolean synced) {
		editor.putBoolean(contactSyncedKey, synced);
		editor.commit();
	}

	public boolean isContactSynced() {
		return preferences.getBoolean(contactSyncedKey, false);
	}

	public void setBlacklistSynced(boolean synced) {
		editor.putBoolean(blacklistSyncedKey, synced);
		editor.commit();
	}

	public boolean isBacklistSynced() {
		return preferences.getBoolean(blacklistSyncedKey, false);
	}
}
