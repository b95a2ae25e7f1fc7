/*
 * Splash screen that fades in its content, tries to refresh the launch image, and then routes to
 * the login screen or the main screen. onStart starts loadSourceThenNavigate once; it calls
 * navigateNext after the image fetch reports back, or at once without network. navigateNext picks
 * loginRunnable or mainRunnable from stored login data, the app version and the chat login state,
 * and posts it on the shared handler, mostly 3000 ms later. onDestroy removes those pending posts.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.zalnovia.controler.DemoHXSDKHelper;
import com.zalnovia.db.UserDao;
import com.altavio.R;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.activitys.user.LoginRegActivity;
import com.altavio.components.CustomApplication;
import com.altavio.httpimageres.SourceSetUtil;
import com.altavio.models.SourceModel;
import com.altavio.models.UserModel;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class FlashScreenActivity extends BaseActivity {
    ImageView flashImageView;
    private Handler handler;
    private boolean navigationStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupOnCreate = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flash_screen);
        flashImageView = (ImageView) findViewById(R.id.flashImageView);

        // If the package lookup fails, the version label keeps the layout's text and startup
        // continues.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            TextView tvVersion = (TextView) findViewById(R.id.tv_version);
            tvVersion.setText(String.format("V%s", info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        isSplash = true;
        handler = new Handler();

        AlphaAnimation anima = new AlphaAnimation(0.3f, 1.0f);
        anima.setDuration(2000);//设置动画显示时间
        findViewById(R.id.rl_content).startAnimation(anima);

        MobclickAgent.d(this);
        AnalyticsConfig.a(true);
        MobclickAgent.e(false);
        LogUtil.debug("MobclickAgent", "----deviceInfo=" + DeviceUtil.getDeviceInfoJson(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag keeps later onStart calls, such as after returning from the background, from
        // fetching and navigating again.
        if (!navigationStarted) {
            navigationStarted = true;
            loadSourceThenNavigate();
        }
    }

    /**
     * 进行下一个页面的跳转
     */
    final void navigateNext() {
        // A missing isLoginOut entry counts as logged out, so login is chosen.
        boolean islogoutState = PreferenceUtils.getBoolean2(this, "isLoginOut", true);
        String psd = PreferenceUtils.getString2(this, "loginPassword", "");
        String un = PreferenceUtils.getString2(this, "loginname", "");
        String json = PreferenceUtils.getString2(this, "USER", "");

        // Stays true if the version lookup throws, which sends the user to login.
        boolean isChangeVersion = true;
        try {
            String ver = DeviceUtil.getVersionName(this);
            String saveVer = PreferenceUtils.getString2(this, "VERSION", "");
            // Example: on first launch the saved VERSION is empty, so it differs, the current
            // version is saved and login is chosen; a later launch with the same version goes on
            // to check stored login data.
            if (saveVer.equals(ver)) {
                isChangeVersion = false;
            } else {
                isChangeVersion = true;
                PreferenceUtils.putString2(this, "VERSION", ver);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (isChangeVersion) {
            runDelayed(loginRunnable, 3000);
        } else {
            // Login is also chosen when any of user name, password or user JSON is empty.
            if (islogoutState || TextUtils.isEmpty(un) || TextUtils.isEmpty(psd) || TextUtils.isEmpty(json)) {
                runDelayed(loginRunnable, 3000);
                L.info("到登陆界面");
            } else {
                if (DemoHXSDKHelper.getInstance().isLoggedIn()) {
                    long start = System.currentTimeMillis();
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    long end = System.currentTimeMillis();
                    // Counts group and conversation loading against the 3000 ms splash time: if
                    // loading took 800 ms, the main screen is posted after 2200 ms; if it took
                    // 3000 ms or more, it is posted with no delay.
                    long in = 3000 - (end - start);
                    if (in > 0) {
                        runDelayed(mainRunnable, 3000 - (end - start));
                        return;
                    } else {
                        runDelayed(mainRunnable, 0);
                    }
                } else {
                    // Chat not logged in leads to login even with stored credentials.
                    runDelayed(loginRunnable, 3000);
                }
                L.info("跳转到主页面");
            }
        }
    }

    private void loadSourceThenNavigate() {
        // 判断是否有网络连接
        if (DeviceUtil.isNetworkAvailable(this)) {
            // 尝试获取最新的启动页图片
            final SourceSetUtil sourceUtil = new SourceSetUtil(this);
            sourceUtil.fetchSources(new SourceSetUtil.OnGetSourceListener() {
                @Override
                public void onGetSource(SourceModel model) {
                    if (model != null) {
                        sourceUtil.applyImage(flashImageView, model.launchImage);
                    }
                    navigateNext();
                }
            });
        } else {
            // Offline, the stored source info is cleared and navigation goes on without an image
            // fetch.
            PreferenceUtils.putString2(this, "source_info", "");
            navigateNext();
        }
    }

    Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            PreferenceUtils.putBoolean2(context, "isLoginOut", true);
            startActivity(new Intent(FlashScreenActivity.this, LoginRegActivity.class));
            finishPage();
        }
    };

    Runnable mainRunnable = new Runnable() {
        @Override
        public void run() {
            UserModel model = new UserModel();
            String userString = PreferenceUtils.getString2(context, "USER", "");
            // Rebuilds the user from the USER JSON that navigateNext required to be non-empty.
            model.setDatas(userString);
            Log.i("userString", userString + "s");

            // Registers and stores the chat user before the model is set on the app and the main
            // screen opens.
            saveHxUser(app, context, model);
            app.setUser(model);

            startActivity(new Intent(FlashScreenActivity.this, MainFragmentActivity.class));
            finishPage();
        }
    };

    /** 保存聊天用户（启动和登录共用） */
    static void saveHxUser(CustomApplication app, Context context, UserModel model) {
        // Copies login name, full name, photo, id and info time from the model; info time becomes
        // text by concatenation with an empty string.
        com.zalnovia.domain.User user = new com.zalnovia.domain.User();
        user.setUsername(model.getLoginName());
        user.setNick(model.getFullName());
        user.setAvatar(model.getUserPhoto());
        user.setUserId(model.getId());
        user.setInfoTime("" + model.getMyInfoTime());

        app.addHxContact(user);
        // 保存用户到本地数据库
        UserDao dao = new UserDao(context);
        dao.saveUser(user);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, so a queued login or main task cannot start
        // a screen after the splash is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 延时执行任务
     *
     * @param runnable    任务
     * @param delayMillis 延时多少毫秒执行
     */
    private void runDelayed(Runnable runnable, long delayMillis) {
        // Posts on the handler created in onCreate, so pending tasks run on that looper and
        // onDestroy can cancel them.
        handler.postDelayed(runnable, delayMillis);
    }
}
