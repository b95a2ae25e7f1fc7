package com.altavio.activitys;

import android.content.Intent;
import android.util.Log;

import com.renrelin.frame.utils.PreferenceUtils;
import com.zalnovia.db.UserDao;
import com.zalnovia.domain.User;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.models.UserModel;

/**
 * Deferred task for the main-screen path: rebuilds the user model from stored JSON, sets it as the
 * chat user, saves it to the local user store, stores the model on the app, and opens the main
 * screen.
 */
class FlashScreenActivity$3 implements Runnable {
    final FlashScreenActivity activity;

    FlashScreenActivity$3(FlashScreenActivity 
            activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UserModel model = new UserModel();
        // An absent USER entry yields an empty string, which setDatas receives as is.
        String userString = PreferenceUtils.getString2(activity.context, "USER", "");
        model.setDatas(userString);
        // The appended s makes an empty string visible in the log.
        Log.i("userString", userString + "s");

        User user = new User();
        user.setUsername(model.getLoginName());
        user.setNick(model.getFullName());
        user.setAvatar(model.getUserPhoto());
        user.setUserId(model.getId());
        // Concatenating with an empty string turns the info time into text.
        user.setInfoTime("" + model.getMyInfoTime());

        activity.app.setHxUser(user);
        // 保存用户到本地数据库
        UserDao dao = new UserDao(activity.context);
        dao.saveUser(user);
        activity.app.setUserModel(model);

        activity.startActivity(new Intent(activity, MainFragmentActivity.class));
        activity.finishPage();
    }
}
