/*
 * Handles the back-to-login broadcast: it closes every activity tracked in ActivityHistory, stores
 * a logged-out flag in preferences and opens the login screen.
 */
package com.altavio.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrelin.frame.components.ActivityHistory;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.altavio.activitys.LoginNewActivity;

public class BackLoginBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        ActivityHistory.finishAll();
        LogUtil.debug("HCDebug_recieve", "------返回登陆-----");
		Intent i = new Intent(context, LoginNewActivity.class);
		// A receiver's context is not an activity, so the new-task flag is needed to start an
		// activity from here.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When isToast is missing it counts as true, so toLogin is added unless the sender passed
        // false.
        if (intent.getBooleanExtra("isToast",true)){
            i.putExtra("toLogin", true);
        }
        PreferenceUtils.putBoolean2(context, "isLoginOut", true);//标记登录
		context.startActivity(i);
	}

}
