/*
 * Runs the logout that follows a successful password change: on any message it sets the
 * "isLoginOut" flag, calls ActivityHistory.finishAll, opens the login screen, and stores
 * newPassword under "loginPassword" before finishing this screen.
 */
package com.altavio.activitys.user;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.renrelin.frame.components.ActivityHistory;
import com.renrelin.frame.utils.PreferenceUtils;
import com.altavio.activitys.LoginNewActivity;

class ChangePwdActivity$1 extends Handler {
	
	final ChangePwdActivity activity;
	
	ChangePwdActivity$1(ChangePwdActivity changepwdactivity){
		activity = changepwdactivity;
	}
	
		@Override
		public void handleMessage(Message message)
		{
		PreferenceUtils.putBoolean2(activity.context, "isLoginOut", true);
		ActivityHistory.finishAll();
		Intent intent = new Intent(activity.context, LoginNewActivity.class);
		activity.startActivity(intent);
		// Reads newPassword from the activity at the moment the message arrives, so it holds the
		// last value submitted.
		PreferenceUtils.putString2(activity.context, "loginPassword", activity.newPassword);// 临时记录登录密码
		activity.finish();
        }
		
		
}
