/*
 * Deferred task for the login path: records the logged-out flag, opens the login and registration
 * screen, and closes the splash page.
 */
package com.altavio.activitys;

import android.content.Intent;

import com.renrelin.frame.utils.PreferenceUtils;
import com.altavio.activitys.user.LoginRegActivity;

class FlashScreenActivity$2 implements Runnable {
    final FlashScreenActivity activity;

    FlashScreenActivity$2(FlashScreenActivity 
            activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Setting isLoginOut to true makes navigateNext choose login on the next launch as well,
        // unless it is reset first.
        PreferenceUtils.putBoolean2(activity.context, "isLoginOut", true);
        activity.startActivity(new Intent(activity, LoginRegActivity.class));
        activity.finishPage();
    }
}
