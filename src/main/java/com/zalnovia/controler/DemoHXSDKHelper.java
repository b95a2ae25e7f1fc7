/*
 * Fills in the IM helper with this app's model. It keeps an in-memory contact map and the screen
 * list that HXNotifier reads, with the newest screen first.
 */
package com.zalnovia.controler;

import android.app.Activity;

import com.zalnovia.domain.User;
import com.zalnovia.model.DemoHXSDKModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's IM helper: the in-memory contact map and the stack of screens in front.
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	private Map<String, User> contactList = new HashMap<String, User>();

	@Override
	protected Object createModel() {
		return new DemoHXSDKModel();
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	/**
	 * Stores the given map itself, so later changes to it are seen here.
	 */
	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			// Index 0 keeps the latest screen first; a screen already listed is not added twice.
			activityList.add(0, activity);
		}
	}

	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}
}
