/*
 * Drives the login flow end to end on Robolectric against the in-process Db server. Users are
 * added to Db.users, signed in through LoginNewActivity via login(), and the screen that login
 * starts is then checked. The tests then assert on stored preferences, on CustomApplication's
 * current user, and on the screens reached from the splash screen, from a back-to-login broadcast,
 * from the conflict dialog and from the main screen's tabs. The helpers here are reused
 * statically, and each test uses its own phone number so users added to Db do not collide.
 */
package com.altavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.altavio.activitys.FlashScreenActivity;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.components.CustomApplication;
import com.altavio.fragment.ChatHistoryFragment;
import com.altavio.fragment.DycFragment;
import com.altavio.fragment.FindFragment;
import com.altavio.fragment.MainListFragment;
import com.altavio.fragment.PublishFragment;
import com.altavio.fragment.UserNewNewFragment;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /** A registered user with password 123456. */
    static Db.User user(String phone) {
        // Db.users is shared state, so the new user is added under the Db.class lock, the same
        // lock the other tests here hold when they change Db.
        synchronized (Db.class) {
            // The display name is a fixed prefix plus phone.substring(7), the last four digits of
            // an 11-digit number: a phone ending in 0002 gets the prefix followed by 0002.
            Db.User u = new Db.User(phone, "123456", "用户" + phone.substring(7), "1");
            Db.users.add(u);
            return u;
        }
    }

    static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks the view and waits until the screen starts another one (or 15 s pass). */
    static void clickAndWait(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // peek rather than get, so the started intent stays queued for the caller to take.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
    }

    /** Logs in through the login screen and returns the screen it opens. */
    static Activity login(String phone, String password) {
        // A fresh login screen is built for every call, so no field text carries over from an
        // earlier login.
        Activity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        fill(login, R.id.et_login_phone, phone);
        fill(login, R.id.et_login_password, password);
        clickAndWait(login, R.id.btn_login);
        return next(login);
    }

    @Test
    public void registeredUserLogsInToMainScreen() {
        Db.User u = user("13700000001");
        Activity main = login(u.loginName, "123456");
        assertTrue(String.valueOf(main), main instanceof MainFragmentActivity);
        // The session key the server holds for this user must be the one the app saved under LKEY,
        // and isLoginOut must have been cleared to false.
        assertEquals(u.key, PreferenceUtils.getString2(main, "LKEY", ""));
        assertFalse(PreferenceUtils.getBoolean2(main, "isLoginOut", true));
        assertEquals(u.id, CustomApplication.getInstance().getUserModel().getId());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        Db.User u = user("13700000002");
        Activity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        // The checks run in field order: with both fields empty only the missing phone is
        // reported, then with a phone filled in only the missing password.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        fill(login, R.id.et_login_phone, u.loginName);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        fill(login, R.id.et_login_password, "654321");
        login.findViewById(R.id.btn_login).performClick();
        // Unlike the two refusals above, which are asserted right after the click, the
        // wrong-password toast is polled for; no screen may have been started afterwards.
        assertTrue(waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void returningUserStartsIntoMainScreen() throws Exception {
        Db.User u = user("13700000003");
        Activity main = login(u.loginName, "123456");
        // Saving the installed version name under VERSION marks this as a start without a version
        // change before the splash screen is built.
        PreferenceUtils.putString2(main, "VERSION", DeviceUtil.getVersionName(main));
        Activity splash = Robolectric.buildActivity(FlashScreenActivity.class).setup().get();
        waitFor(() -> {
            // Each poll first runs the clock for 500 ms, so the splash screen's timed work can
            // progress until it starts its next screen.
            runFor(500);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        assertTrue(next(splash) instanceof MainFragmentActivity);
    }

    @Test
    public void backLoginBroadcastReturnsToLogin() {
        Db.User u = user("13700000004");
        Activity main = login(u.loginName, "123456");
        // This broadcast action must send the logged-in main screen back to login, toast that the
        // session expired and set isLoginOut to true.
        main.sendBroadcast(new Intent("com.altavio.backLogin"));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity login = next(main);
        assertTrue(String.valueOf(login), login instanceof LoginNewActivity);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceUtils.getBoolean2(login, "isLoginOut", false));
    }

    @Test
    public void loggedInElsewhereDialogLeadsToLogin() {
        Db.User u = user("13700000005");
        // Only the stored session matters here, so the main screen opened by the login is closed
        // at once.
        login(u.loginName, "123456").finish();
        Activity main = Robolectric.buildActivity(MainFragmentActivity.class,
                new Intent().putExtra("conflict", true)).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(next(main) instanceof LoginNewActivity);
    }

    @Test
    public void eachTabOpens() {
        Db.User u = user("13700000006");
        MainFragmentActivity main = (MainFragmentActivity) login(u.loginName, "123456");
        Class<?>[] tabs = {DycFragment.class, ChatHistoryFragment.class, FindFragment.class, UserNewNewFragment.class};
        String[] words = {"首页", "消息", "发现", "我的"};
        // Going from the last tab down means every click changes the shown tab; the first tab is
        // checked only after tab 1 was shown.
        for (int i = 3; i >= 0; i--) {
            RideTest.click(main.dycBar, words[i]);
            waitFor(() -> true);
            // Each tab's fragment is tagged with its index as a string, "0" to "3", and must be
            // the expected class and visible.
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            assertTrue(tabs[i].getSimpleName(), tabs[i].isInstance(f) && f.isVisible());
        }
        DycFragment home = (DycFragment) main.getSupportFragmentManager().findFragmentByTag("0");
        Class<?>[] children = {PublishFragment.class, MainListFragment.class, MainListFragment.class};
        int[] ids = {R.id.tv_near, R.id.tv_hot, R.id.tv_people};
        // The home fragment's children use tags "1" to "3", one above their index in ids; tv_hot
        // and tv_people both lead to a MainListFragment.
        for (int i = 2; i >= 0; i--) {
            home.getView().findViewById(ids[i]).performClick();
            waitFor(() -> true);
            Fragment f = home.getChildFragmentManager().findFragmentByTag(String.valueOf(i + 1));
            assertTrue(String.valueOf(i + 1), children[i].isInstance(f) && f.isVisible());
        }
    }
}
