package com.zalnovia.controler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.zalnovia.db.UserDao;
import com.zalnovia.utils.HXPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Glue between the app and the IM SDK: the one helper instance (made by its subclass), the IM
 * account, sync flags (kept by HXPreferenceUtils), the notifier and the fetches run after login.
 * The IM session counts as logged in while an account and password are saved.
 */
public abstract class HXSDKHelper {

	private static final String KEY_ACCOUNT = "hx_account";
	private static final String KEY_PASSWORD = "hx_password";
	private static HXSDKHelper instance;

	protected Context appContext;
	protected Object model;
	protected final List<Activity> activityList = new ArrayList<Activity>();
	private final HXNotifier notifier = new HXNotifier(this);
	private final ImController imController = new ImController();

	/** Resumes the IM SDK's activity tracking. */
	public static class ImController {
		public void onResume() {
			EMChatManager.getInstance().activityResumed();
		}
	}

	protected HXSDKHelper() {
		instance = this;
	}

	public static HXSDKHelper getInstance() {
		return instance;
	}

	public synchronized boolean init(Context context) {
		appContext = context.getApplicationContext();
		HXPreferenceUtils.init(appContext);
		EMChat.getInstance().init(appContext);
		model = createModel();
		return true;
	}

	protected abstract Object createModel();

	public Context getAppContext() {
		return appContext;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public ImController getImController() {
		return imController;
	}

	public Object getModel() {
		return model;
	}

	// ---------------- account ----------------

	/** The IM account is the login name; until one is saved the saved login name stands for it. */
	public String getHxAccount() {
		return prefs().getString(KEY_ACCOUNT, PreferenceUtils.getString2(appContext, "loginname", null));
	}

	public void setHxAccount(String account) {
		prefs().edit().putString(KEY_ACCOUNT, account).apply();
	}

	public String getHxPassword() {
		return prefs().getString(KEY_PASSWORD, PreferenceUtils.getString2(appContext, "loginPassword", null));
	}

	public void setHxPassword(String password) {
		prefs().edit().putString(KEY_PASSWORD, password).apply();
	}

	private SharedPreferences prefs() {
		return appContext.getSharedPreferences(HXPreferenceUtils.preferenceName, Context.MODE_PRIVATE);
	}

	public boolean isLoggedIn() {
		return appContext != null && !TextUtils.isEmpty(getHxAccount()) && !TextUtils.isEmpty(getHxPassword());
	}

	/** Ends the IM session: the saved password is dropped and the sync flags reset. */
	public void logout(EMCallBack callBack) {
		prefs().edit().putString(KEY_PASSWORD, "").apply();
		EMChatManager.getInstance().logout();
		setGroupsSynced(false);
		setContactsSynced(false);
		setBlacklistSynced(false);
		if (callBack != null) {
			callBack.onSuccess();
		}
	}

	// ---------------- sync state ----------------

	public boolean isGroupsSynced() {
		return HXPreferenceUtils.getInstance().isGroupsSynced();
	}

	public void setGroupsSynced(boolean synced) {
		HXPreferenceUtils.getInstance().setGroupsSynced(synced);
	}

	public boolean isContactsSynced() {
		return HXPreferenceUtils.getInstance().isContactSynced();
	}

	public void setContactsSynced(boolean synced) {
		HXPreferenceUtils.getInstance().setContactSynced(synced);
	}

	public boolean isBlacklistSynced() {
		return HXPreferenceUtils.getInstance().isBacklistSynced();
	}

	public void setBlacklistSynced(boolean synced) {
		HXPreferenceUtils.getInstance().setBlacklistSynced(synced);
	}

	public void notifySyncCompleted() {
		LogUtil.debug("HXSDKHelper", "groups and contacts synced");
	}

	public void fetchGroups(EMCallBack callBack) {
		try {
			EMGroupManager.getInstance().loadAllGroups();
			callBack.onSuccess();
		} catch (Exception e) {
			callBack.onError(-1, e.getMessage());
		}
	}

	/** The user names of the contacts saved on the device. */
	public void fetchContacts(EMValueCallBack<List<String>> callBack) {
		callBack.onSuccess(new ArrayList<String>(new UserDao(appContext).getContactList().keySet()));
	}

	/** Blocked users are kept by the app's server, so the IM blacklist starts empty. */
	public void fetchBlacklist(EMValueCallBack<List<String>> callBack) {
		callBack.onSuccess(new ArrayList<String>());
	}
}
