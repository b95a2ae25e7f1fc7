/*
 * Keeps one status-bar notification under a fixed id, so each notice replaces the previous one.
 * New-message notices count up, while invitations reuse the same slot without touching the count.
 * Message notices are skipped while the helper lists any screen, and reset zeroes the count and
 * removes the notification.
 */
package com.zalnovia.controler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.easemob.chat.EMMessage;
import com.zalnovia.utils.HXPreferenceUtils;

/**
 * Status-bar notice of new chat messages (while no chat screen is in front) and invitations;
 * reset() clears it when a screen comes to the front.
 */
public class HXNotifier {

	/**
	 * One id for every notice: a new one replaces the old, and cancel removes whichever is shown.
	 */
	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL = "chat";
	private final HXSDKHelper helper;
	/**
	 * Messages since the last reset: three messages with no screen open give notices with counts
	 * 1, 2 and 3 in turn; access is synchronized because callers share it.
	 */
	private int newMsgCount;

	HXNotifier(HXSDKHelper helper) {
		this.helper = helper;
	}

	public synchronized void reset() {
		newMsgCount = 0;
		if (helper.getAppContext() != null) {
			manager().cancel(NOTIFY_ID);
		}
	}

	public synchronized void notifyNewMessage(EMMessage message) {
		if (!helper.activityList.isEmpty()) {
			return;
		}
		newMsgCount++;
		show("你有" + newMsgCount + "条新消息");
	}

	public synchronized void notifyInvitation(EMMessage message) {
		show("你有新的好友或群组邀请");
	}

	private NotificationManager manager() {
		return (NotificationManager) helper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void show(String text) {
		Context context = helper.getAppContext();
		// With no context, or with notifications switched off in preferences, nothing is shown,
		// though notifyNewMessage has already raised the count.
		if (context == null || !HXPreferenceUtils.getInstance().isNotificationEnabled()) {
			return;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Channels are required from API 26; creating a channel that already exists with the
			// same values does nothing, so this runs before every notice.
			manager().createNotificationChannel(new NotificationChannel(CHANNEL, "聊天", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			// Tapping opens the app's launch screen; FLAG_IMMUTABLE keeps the intent unchanged.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(text).setAutoCancel(true).setWhen(System.currentTimeMillis());
		manager().notify(NOTIFY_ID, builder.build());
	}
}
