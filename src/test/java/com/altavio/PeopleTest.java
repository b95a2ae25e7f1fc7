package com.altavio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.altavio.activitys.AppointLookActivity;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.activitys.MyCareActivity;
import com.altavio.activitys.NearPeopleActivity;
import com.altavio.activitys.user.PersonNewActivity;
import com.easemob.chat.EMChatManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PeopleTest extends AppTest {
    static final String A = "13800000001", B = "13800000002";
    static final server.Db.User a = server.Db.byPhone(A), b = server.Db.byPhone(B);

    /** Logs in through the app's login screen. */
    static void login(String phone) {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
    }

    /** Waits while the app's clock runs on (delayed posts and layout passes happen). */
    static boolean await(BooleanSupplier condition) {
        return waitFor(() -> {
            runFor(20);
            return condition.getAsBoolean();
        });
    }

    static boolean shows(Activity screen, String text) {
        return texts(screen.getWindow().getDecorView()).contains(text);
    }

    /** The innermost view under root whose texts contain text and that reacts to clicks, or the text view itself. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE || !texts(root).contains(text)) return null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return root instanceof TextView || root.hasOnClickListeners() ? root : null;
    }

    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull(text + " in " + texts(root), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** Picks an item of the menu popup that is showing. */
    static void pick(String item) {
        click(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
    }

    /** Confirms the dialog that is showing. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), "确定");
    }

    /** A request to the replacement server as the app sends it (form post), answering the body. */
    static String post(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8082" + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String keyOf(server.Db.User u) {
        if (u.key.isEmpty()) u.key = "key" + u.id;
        return u.key;
    }

    @After
    public void logout() {
        EMChatManager.getInstance().logout();
    }

    @Test
    public void nearbyUserOpensProfileAndIsFollowed() {
        a.follows.remove(b.id);
        a.black.remove(b.id);
        login(A);
        NearPeopleActivity near = Robolectric.buildActivity(NearPeopleActivity.class).setup().get();
        assertTrue(await(() -> shows(near, "演示乘客")));
        click(near.getWindow().getDecorView(), "演示乘客");
        Activity profile = next(near);
        assertTrue(profile instanceof PersonNewActivity);
        assertTrue(await(() -> shows(profile, "一起出发") || profile.findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE));
        profile.findViewById(R.id.ll_add_friend).performClick();
        assertTrue(await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(a.follows.containsKey(b.id));
        assertEquals(View.GONE, profile.findViewById(R.id.ll_add_friend).getVisibility());
    }

    @Test
    public void profileMenuUnfollowsBlacklistsAndReports() {
        a.follows.put(b.id, System.currentTimeMillis());
        a.black.remove(b.id);
        login(A);
        Intent open = new Intent().putExtra("otherUserId", b.id);
        PersonNewActivity profile = Robolectric.buildActivity(PersonNewActivity.class, open).setup().get();
        assertTrue(await(() -> profile.findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE));
        profile.findViewById(R.id.layout_iv_more).performClick();
        pick("取消关注");
        confirm();
        assertTrue(await(() -> !a.follows.containsKey(b.id)));

        profile.findViewById(R.id.layout_iv_more).performClick();
        pick(profile.getString(R.string.pull_public));
        pick(profile.getString(R.string.pull_public2));
        assertTrue(await(() -> "投诉成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(a.black.containsKey(b.id));

        profile.findViewById(R.id.layout_iv_more).performClick();
        pick(profile.getString(R.string.cancel_pull_black));
        assertTrue(await(() -> !a.black.containsKey(b.id)));
    }

    @Test
    public void ownProfileOffersNoFollowChatOrMenu() {
        login(A);
        PersonNewActivity profile = Robolectric.buildActivity(PersonNewActivity.class,
                new Intent().putExtra("otherUserId", a.id)).setup().get();
        assertTrue(await(() -> shows(profile, "演示用户")));
        assertEquals(View.GONE, profile.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.layout_iv_more).getVisibility());
        assertTrue(post("/user/favoriteService.jws?add", "userId=" + a.id + "&l_key=" + keyOf(a)).contains("不能关注自己"));
    }

    @Test
    public void visitorIsListedAndFollowedBackOnce() {
        a.follows.remove(b.id);
        post("/user/userService.jws?get2", "userId=" + a.id + "&l_key=" + keyOf(b));
        login(A);
        AppointLookActivity look = Robolectric.buildActivity(AppointLookActivity.class).setup().get();
        assertTrue(await(() -> shows(look, "演示乘客")));
        View row = find(look.getWindow().getDecorView(), "演示乘客");
        while (row.findViewById(R.id.cb_looker_care) == null) row = (View) row.getParent();
        View care = row.findViewById(R.id.cb_looker_care);
        care.performClick();
        assertTrue(await(() -> a.follows.containsKey(b.id)));
        await(() -> Boolean.TRUE.equals(care.getTag()));
        care.performClick();
        assertEquals("已关注过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followsAndFollowersAreListed() {
        a.follows.put(b.id, System.currentTimeMillis());
        b.follows.remove(a.id);
        login(B);
        MyCareActivity followers = Robolectric.buildActivity(MyCareActivity.class,
                new Intent().putExtra("isCare", false)).setup().get();
        assertTrue(await(() -> shows(followers, "演示用户")));
        View row = find(followers.getWindow().getDecorView(), "演示用户");
        while (row.findViewById(R.id.cb_care) == null) row = (View) row.getParent();
        row.findViewById(R.id.cb_care).performClick();
        assertTrue(await(() -> b.follows.containsKey(a.id)));

        MyCareActivity following = Robolectric.buildActivity(MyCareActivity.class,
                new Intent().putExtra("isCare", true)).setup().get();
        assertTrue(await(() -> shows(following, "演示用户")));
        click(following.getWindow().getDecorView(), "演示用户");
        assertTrue(next(following) instanceof PersonNewActivity);
        assertFalse(shows(following, "小超超"));
    }
}
