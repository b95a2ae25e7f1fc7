package com.altavio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.activitys.AppointAssessActivity;
import com.altavio.activitys.AppointDetailActivity;
import com.altavio.activitys.AppointLookActivity;
import com.altavio.activitys.AppointPeopleActivity;
import com.altavio.activitys.HerAppointActivity;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.activitys.MainNearActivity;
import com.altavio.activitys.MyCareActivity;
import com.altavio.activitys.NearPeopleActivity;
import com.altavio.activitys.PhoneContactActivity;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.components.page.MyAppointPage;
import com.altavio.models.ActivitiesModel;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.renrelin.frame.components.BaseActivity;
import com.zalnovia.activitys.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.DatingApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PeopleTest extends AppTest {
    /**
     * Phone numbers of the two seeded users; login uses them with the password 123456, and chat
     * intents are checked to carry them as userId.
     */
    static final String A = "13800000001", B = "13800000002";
    /**
     * Resolved once when the class loads, so every test shares and mutates the same two user
     * objects. A test that depends on follows, black or location must reset them itself rather
     * than rely on an earlier test's leftovers.
     */
    static final server.Db.User a = server.Db.byPhone(A), b = server.Db.byPhone(B);

    /** Logs in through the app's login screen. */
    static void login(String phone) {
        // setup() runs the screen through create, start and resume, so its views exist before the
        // fields are filled in.
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // A successful login starts the next screen; waiting for that intent is the only sign the
        // login request has come back.
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        // getNextStartedActivity removes the login's intent from the queue, so a later check of
        // the next started activity does not see it.
        shadowOf(login).getNextStartedActivity();
        // Login ends with a loading dialog still closing; waiting here keeps the test's first
        // request from being cancelled by it.
        settled();
    }

    /** Waits until no dialog shows: closing the loading dialog cancels the screen's requests, so the next step waits for it. */
    static void settled() {
        // Also passes when no dialog has ever been shown, because getLatestDialog is then null.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Waits while the app's clock runs on (delayed posts and layout passes happen). */
    static boolean await(BooleanSupplier condition) {
        // Each check first advances the clock by runFor(20), so a condition waiting on delayed
        // posts can become true between checks.
        return waitFor(() -> {
            runFor(20);
            return condition.getAsBoolean();
        });
    }

    static boolean shows(Activity screen, String text) {
        // Matches whole texts collected under the decor view, not substrings.
        return texts(screen.getWindow().getDecorView()).contains(text);
    }

    static String text(Activity screen, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the screen shows every text; fails with what it shows. */
    static void assertShows(Activity screen, String... wanted) {
        // All texts must show at the same check; one found earlier and then gone does not count.
        boolean ok = await(() -> {
            for (String t : wanted) if (!shows(screen, t)) return false;
            return true;
        });
        // The collected texts become the failure message, so a failed wait shows what the screen
        // held instead.
        assertTrue(texts(screen.getWindow().getDecorView()), ok);
    }

    /** The visible text view under root that shows exactly text, or null. */
    static View find(View root, String text) {
        // Hidden or gone subtrees are skipped whole, so text inside a collapsed layout is never
        // matched.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Matches the exact full text. Among several matches the first in depth-first child order
        // wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The view with the id in the list row (or other group) that shows text. */
    static View inRow(Activity screen, String text, int id) {
        // Starts from the text and climbs one parent at a time until an ancestor contains the id.
        // The first such ancestor is the row, so the id found is the one in the same row as the
        // text.
        View v = find(screen.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        // findViewById also matches the ancestor itself, so the climb stops at once when the text
        // view already has the id.
        return v.findViewById(id);
    }

    static void click(View root, String text) {
        // The match is usually a plain label, so the click goes to the nearest ancestor with a
        // click listener. With no listener on the way up, the topmost View is clicked.
        View v = find(root, text);
        // The failure message lists the texts under root, which shows what was there instead.
        assertNotNull(text + " in " + texts(root), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** Clicks the list row that shows text. */
    static void clickItem(Activity screen, String text) {
        // Climbs from the text to the direct child of the first AdapterView above it.
        // performItemClick then goes to the list's item listener rather than a view click
        // listener.
        View v = find(screen.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        // The position comes from the list, so it accounts for headers and recycled rows rather
        // than child index.
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
    }

    /** Picks an item of the menu popup that is showing. */
    static void pick(String item) {
        // Uses the popup that opened last, so a menu opened from a first menu is searched instead
        // of its parent.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
    }

    /** Confirms the dialog that is showing. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicks the view showing "确定" in the latest dialog, or its nearest clickable ancestor.
        click(dialog.getWindow().getDecorView(), "确定");
    }

    /** A request to the replacement server as the app sends it (form post), answering the body. */
    static String post(String path, String body) {
        try {
            // setDoOutput makes HttpURLConnection send a POST. The body goes as raw UTF-8 bytes
            // without URL encoding, so values must contain no '&' or '='.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8082" + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                // getInputStream throws on an error status, which ends in an AssertionError.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any network or HTTP failure fails the calling test instead of being a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    static String keyOf(server.Db.User u) {
        // Gives a user without a key the key "key" followed by its id, and writes it onto the
        // shared user, so the app's login and these direct posts use the same key.
        if (u.key.isEmpty()) u.key = "key" + u.id;
        return u.key;
    }

    /** A dating of user a, made through the server's create call. */
    static DatingApi.Dating newDating(String subject) {
        // Posts a ride owned by user a with fixed content "带上相机", fixed start and end addresses
        // and coordinates, and a start time ahead of the test clock.
        post("/dating/datingService.jws?create", "l_key=" + keyOf(a) + "&subject=" + subject + "&content=带上相机"
                + "&startTime=2030-05-01 08:00:00&startAddress=人民广场,黄浦区&endAddress=外滩,黄浦区&whoDrive=1&datingPoint=5"
                + "&startAddressLatitude=31.2304&startAddressLongitude=121.4737&endAddressLatitude=31.24&endAddressLongitude=121.49");
        // Takes the last dating in the server's list, assuming create appended it. Two creates
        // running at once could return the wrong one.
        return DatingApi.datings.get(DatingApi.datings.size() - 1);
    }

    /** Puts the user where the location stand-in puts this device, ahead of other tests' users at the same point. */
    static void nearDevice(server.Db.User u) {
        // Moves the user to the point the app reports for this device. The nearby lists then
        // include this user.
        u.latitude = 39.915;
        u.longitude = 116.404;
    }

    @After
    public void logout() {
        // Puts b back at its own coordinates, since nearDevice moved b for this test and the next
        // test must not find b near the device by accident.
        b.latitude = 31.2240;
        b.longitude = 121.4690;
        EMChatManager.getInstance().logout();
        // Logging out of chat and initialising it again gives the next test's login a fresh chat
        // session.
        EMChat.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void nearbyUserOpensProfileAndIsFollowed() {
        // Both maps are keyed by the other user's id. Clearing b from a's follows and black makes
        // the add-friend button show on b's profile.
        a.follows.remove(b.id);
        a.black.remove(b.id);
        login(A);
        nearDevice(b);
        NearPeopleActivity near = Robolectric.buildActivity(NearPeopleActivity.class).setup().get();
        assertTrue(await(() -> shows(near, "演示乘客")));
        // Clicks the row's send_to_people view, found by climbing from b's name, which opens b's
        // profile.
        inRow(near, "演示乘客", R.id.send_to_people).performClick();
        Activity profile = next(near);
        assertTrue(profile instanceof PersonNewActivity);
        // Reads Volley's set of running requests by reflection, so the wait below can also require
        // the profile's own requests to be done.
        java.util.Set<?> inFlight = org.robolectric.util.ReflectionHelpers.getField(com.altavio.handle.VolleyHandler.getRequestQueue(), "mCurrentRequests");
        // Tapping follow while the profile load is still running could have its result overwritten
        // by the load, so the test waits for both.
        assertTrue(await(() -> shows(profile, "演示乘客") && inFlight.isEmpty()));  // the profile's own load is in
        tap(profile.findViewById(R.id.ll_add_friend));
        assertTrue(await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(a.follows.containsKey(b.id));
        // Once followed, the add-friend button is gone rather than only disabled.
        assertEquals(View.GONE, profile.findViewById(R.id.ll_add_friend).getVisibility());
        tap(profile.findViewById(R.id.ll_contact));
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is addressed by the other user's phone number.
        assertEquals(B, chat.getStringExtra("userId"));
    }

    @Test
    public void profileMenuUnfollowsBlacklistsAndReports() {
        // Starting already followed makes the first menu offer "取消关注".
        a.follows.put(b.id, System.currentTimeMillis());
        a.black.remove(b.id);
        login(A);
        Intent open = new Intent().putExtra("otherUserId", b.id);
        PersonNewActivity profile = Robolectric.buildActivity(PersonNewActivity.class, open).setup().get();
        assertTrue(await(() -> shows(profile, "演示乘客")));
        profile.findViewById(R.id.layout_iv_more).performClick();
        pick("取消关注");
        // Unfollowing asks for confirmation; the server's follows map is checked, not the screen.
        confirm();
        assertTrue(await(() -> !a.follows.containsKey(b.id)));
        // The unfollow leaves a loading dialog; closing it would cancel the report's request if
        // the menu were used before it closes.
        settled();

        profile.findViewById(R.id.layout_iv_more).performClick();
        pick(profile.getString(R.string.pull_public));
        // Two picks: the first item opens a second menu whose item sends the report, which also
        // blacklists b.
        pick(profile.getString(R.string.pull_public2));
        assertTrue(await(() -> "投诉成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(a.black.containsKey(b.id));

        // A new profile screen loads the blacklisted state, so its menu offers cancel_pull_black.
        PersonNewActivity again = Robolectric.buildActivity(PersonNewActivity.class, open).setup().get();
        assertTrue(await(() -> shows(again, "演示乘客")));
        again.findViewById(R.id.layout_iv_more).performClick();
        pick(again.getString(R.string.cancel_pull_black));
        assertTrue(await(() -> "取消拉黑成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.black.containsKey(b.id));
    }

    @Test
    public void ownProfileOffersNoFollowChatOrMenu() {
        login(A);
        PersonNewActivity profile = Robolectric.buildActivity(PersonNewActivity.class,
                new Intent().putExtra("otherUserId", a.id)).setup().get();
        assertTrue(await(() -> shows(profile, "演示用户")));
        // On one's own profile the bottom bar with follow and chat is gone, and so is the more
        // menu.
        assertEquals(View.GONE, profile.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.layout_iv_more).getVisibility());
        // The server refuses a self-follow even when the app is bypassed.
        assertTrue(post("/user/favoriteService.jws?add", "userId=" + a.id + "&l_key=" + keyOf(a)).contains("不能关注自己"));
    }

    @Test
    public void visitorIsListedAndFollowedBackOnce() {
        a.follows.remove(b.id);
        // b loads a's profile with get2 using b's key, which records b as a visitor of a.
        post("/user/userService.jws?get2", "userId=" + a.id + "&l_key=" + keyOf(b));
        login(A);
        MainFragmentActivity main = ChatTest.messagesTab();
        // The messages tab lists the visit as an item showing "演示乘客看过你".
        assertTrue(await(() -> shows(main, "演示乘客看过你")));
        clickItem(main, "演示乘客看过你");
        Activity look = next(main);
        assertTrue(String.valueOf(look), look instanceof AppointLookActivity);
        assertTrue(await(() -> shows(look, "演示乘客")));
        View care = inRow(look, "演示乘客", R.id.cb_looker_care);
        care.performClick();
        assertTrue(await(() -> a.follows.containsKey(b.id)));
        // The checkbox tag turns TRUE once the follow is stored; the second click then only shows
        // "已关注过".
        assertTrue(await(() -> Boolean.TRUE.equals(care.getTag())));
        care.performClick();
        assertEquals("已关注过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nearbyListAndProfileShowTheBirthdaysStarSign() {
        login(A);
        nearDevice(b);
        NearPeopleActivity near = Robolectric.buildActivity(NearPeopleActivity.class).setup().get();
        assertTrue(await(() -> shows(near, "演示乘客")));
        // b's birthday makes both the nearby row and the profile show "狮子座".
        assertEquals("狮子座", ((TextView) inRow(near, "演示乘客", R.id.tv_star)).getText().toString());
        PersonNewActivity profile = Robolectric.buildActivity(PersonNewActivity.class,
                new Intent().putExtra("otherUserId", b.id)).setup().get();
        assertTrue(await(() -> shows(profile, "演示乘客")));
        assertEquals("狮子座", text(profile, R.id.tv_constella));
        // A user added without a birthday; its profile must leave the star sign empty instead of
        // showing a stale or default sign.
        server.Db.User none = new server.Db.User("13700000028", "123456", "没填生日", "1");
        // Adding to Db.users directly makes the user known to the server without a sign-up
        // request.
        server.Db.users.add(none);
        PersonNewActivity unknown = Robolectric.buildActivity(PersonNewActivity.class,
                new Intent().putExtra("otherUserId", none.id)).setup().get();
        assertTrue(await(() -> shows(unknown, "没填生日")));
        assertEquals("", text(unknown, R.id.tv_constella));
    }

    @Test
    public void followsAndFollowersAreListed() {
        // a follows b but b does not follow back. b's followers list then shows a with a follow
        // button.
        a.follows.put(b.id, System.currentTimeMillis());
        b.follows.remove(a.id);
        a.black.remove(b.id);
        login(B);
        // isCare false opens the followers list; true opens the list of users followed.
        MyCareActivity followers = Robolectric.buildActivity(MyCareActivity.class,
                new Intent().putExtra("isCare", false)).setup().get();
        assertTrue(await(() -> shows(followers, "演示用户")));
        inRow(followers, "演示用户", R.id.cb_care).performClick();
        assertTrue(await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(b.follows.containsKey(a.id));
        followers.finish();
        // Lets the finished screen's pending work run out before the second list starts.
        runFor(100);

        MyCareActivity following = Robolectric.buildActivity(MyCareActivity.class,
                new Intent().putExtra("isCare", true)).setup().get();
        assertShows(following, "演示用户");
        click(following.getWindow().getDecorView(), "演示用户");
        assertTrue(next(following) instanceof PersonNewActivity);
        // "小超超" is not among b's follows, so the following list must not show it.
        assertFalse(shows(following, "小超超"));
    }

    @Test
    public void friendsOnFindTabOpenChatAndAreDeleted() {
        long now = System.currentTimeMillis();
        // Mutual follows make a and b friends, so b shows in a's friend list on the find tab.
        a.follows.put(b.id, now);
        b.follows.put(a.id, now);
        login(A);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // Switches the main screen to the tab at index 2, the one holding the friend list.
        main.onClick(null, 2);
        // "好友1" is the friend count header; it becomes "好友0" after the delete below.
        assertTrue(await(() -> shows(main, "演示乘客") && shows(main, "好友1")));
        click(main.getWindow().getDecorView(), "演示乘客");
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(B, chat.getStringExtra("userId"));
        ListView list = main.findViewById(R.id.lv_friend);
        // Climbs to the list's direct child so position and row match. The long-click listener is
        // called directly because the row itself has none.
        View row = find(main.getWindow().getDecorView(), "演示乘客");
        while (row.getParent() != list) row = (View) row.getParent();
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        confirm();
        assertTrue(await(() -> !a.follows.containsKey(b.id) && shows(main, "好友0")));
    }

    @Test
    public void rideIsAppliedForAndCommented() {
        // a owns the ride and b applies, so the detail screen offers "报名".
        DatingApi.Dating d = newDating("海边兜风");
        login(B);
        AppointDetailActivity detail = Robolectric.buildActivity(AppointDetailActivity.class,
                new Intent().putExtra("id", d.id)).setup().get();
        assertShows(detail, "海边兜风");
        assertTrue(await(() -> "报名".equals(text(detail, R.id.cb_apply))));
        tap(detail.findViewById(R.id.ll_apply));
        confirm();
        // Both the server's apply list and the button label must change.
        assertTrue(await(() -> d.applies.size() == 1 && "已报名".equals(text(detail, R.id.cb_apply))));
        tap(detail.findViewById(R.id.ll_comment));
        ((EditText) detail.findViewById(R.id.et_sendmessage)).setText("几点出发");
        detail.findViewById(R.id.tv_pop_send).performClick();
        // The comment goes through the popup input and send button, then must show on the screen.
        assertTrue(await(() -> d.comments.size() == 1 && shows(detail, "几点出发")));
        // Opening the detail as b counted one look.
        assertEquals(1, d.looks.size());
        post("/dating/datingService.jws?finish", "datingId=" + d.id + "&l_key=" + keyOf(a));
        // A new detail screen loads the finished state; the existing one would keep what it
        // loaded.
        Activity ended = Robolectric.buildActivity(AppointDetailActivity.class, new Intent().putExtra("id", d.id)).setup().get();
        // isShown requires the view and all its ancestors to be visible, not only the view itself.
        assertTrue(await(() -> ended.findViewById(R.id.tv_have_finish).isShown() && "已结束".equals(text(ended, R.id.tv_have_finish))));
    }

    @Test
    public void applyRefusedByTheServerLeavesTheRideUnapplied() {
        DatingApi.Dating d = newDating("江边夜骑");
        login(B);
        AppointDetailActivity detail = Robolectric.buildActivity(AppointDetailActivity.class,
                new Intent().putExtra("id", d.id)).setup().get();
        assertTrue(await(() -> "报名".equals(text(detail, R.id.cb_apply))));
        // The ride is ended after the screen loaded, so the screen still offers "报名" while the
        // server refuses it.
        post("/dating/datingService.jws?finish", "datingId=" + d.id + "&l_key=" + keyOf(a));
        tap(detail.findViewById(R.id.ll_apply));
        confirm();
        assertTrue(await(() -> "顺风车已结束报名".equals(ShadowToast.getTextOfLatestToast())));
        // A refused apply leaves the label as it was and stores nothing.
        assertEquals("报名", text(detail, R.id.cb_apply));
        assertEquals(0, d.applies.size());
    }

    @Test
    public void applicantIsAcceptedByTheOwnerAndRatedOnceTheRideEnds() {
        DatingApi.Dating d = newDating("一起兜风");
        // b's apply is made on the server, so a sees it as owner under "报名管理".
        post("/dating/datingService.jws?createApply", "datingId=" + d.id + "&l_key=" + keyOf(b));
        login(A);
        AppointDetailActivity detail = Robolectric.buildActivity(AppointDetailActivity.class,
                new Intent().putExtra("id", d.id)).setup().get();
        assertTrue(await(() -> "报名管理".equals(text(detail, R.id.cb_apply))));
        detail.findViewById(R.id.ll_apply).performClick();
        Activity people = next(detail);
        assertTrue(people instanceof AppointPeopleActivity);
        assertTrue(await(() -> shows(people, "演示乘客")));
        // tv_yue_him in b's row accepts b as the rider.
        inRow(people, "演示乘客", R.id.tv_yue_him).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("你已选择演示乘客")));
        // Accepting sets the apply's status and the ride's status to 1.
        assertEquals(1, d.applies.get(0).status);
        assertEquals(1, d.status);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "私信TA");
        // Waits for the dialog to close before checking the chat intent it started.
        settled();
        assertEquals(ChatActivity.class.getName(), shadowOf(people).getNextStartedActivity().getComponent().getClassName());
        post("/dating/datingService.jws?finish", "datingId=" + d.id + "&l_key=" + keyOf(a));
        // Rebuilt from the same intent so the list loads the finished ride and offers rating.
        Activity ended = Robolectric.buildActivity(AppointPeopleActivity.class, people.getIntent()).setup().get();
        // Waits for a width above zero, so the row has been laid out before it is tapped.
        assertTrue(await(() -> shows(ended, "演示乘客") && inRow(ended, "演示乘客", R.id.tv_go_comment).getWidth() > 0));
        assertEquals("评价", ((TextView) inRow(ended, "演示乘客", R.id.tv_go_comment)).getText().toString());
        tap(inRow(ended, "演示乘客", R.id.tv_go_comment));
        Activity assess = next(ended);
        assertTrue(assess instanceof AppointAssessActivity);
        // A height above zero on the submit button shows the rating form has been laid out.
        assertTrue(await(() -> assess.findViewById(R.id.btn_appoint_assess_submit).getHeight() > 0));
        View good = assess.findViewById(R.id.rb_appoint_assess_good);
        // "Good" is preselected, so submitting without a choice rates it good.
        assertTrue(good.isShown() && ((android.widget.RadioButton) good).isChecked());
        tap(assess.findViewById(R.id.btn_appoint_assess_submit));
        assertTrue(await(() -> d.estimates.size() == 1));
        assertEquals(a.id, d.estimates.get(0).get("raterId"));
        // The preselected "good" is sent as level "3"; the later test sends "normal" as "2".
        assertEquals("3", d.estimates.get(0).get("level"));
        Activity rated = Robolectric.buildActivity(AppointPeopleActivity.class, people.getIntent()).setup().get();
        // A third screen from the same intent loads the stored rating and shows "已评价".
        assertTrue(await(() -> shows(rated, "演示乘客") && inRow(rated, "演示乘客", R.id.tv_go_comment).isShown()));
        assertEquals("已评价", ((TextView) inRow(rated, "演示乘客", R.id.tv_go_comment)).getText().toString());
    }

    @Test
    public void finishedRideOpensFromTheOwnersProfileShowsItsViewersMessagesMoreAndIsRated() {
        DatingApi.Dating d = newDating("去看海");
        post("/dating/datingService.jws?createApply", "datingId=" + d.id + "&l_key=" + keyOf(b));
        // b applies and a accepts, both on the server, so b is the accepted rider.
        post("/dating/datingService.jws?acceptApply", "applyId=" + d.applies.get(0).id + "&l_key=" + keyOf(a));
        // Rating before the ride ends is refused with "顺风车还未结束".
        assertTrue(post("/dating/datingService.jws?createEstimate", "datingId=" + d.id + "&level=3&l_key=" + keyOf(b))
                .contains("顺风车还未结束"));
        post("/dating/datingService.jws?finish", "datingId=" + d.id + "&l_key=" + keyOf(a));
        login(B);
        PersonNewActivity profile = Robolectric.buildActivity(PersonNewActivity.class,
                new Intent().putExtra("otherUserId", a.id)).setup().get();
        assertTrue(await(() -> shows(profile, "演示用户")));
        profile.findViewById(R.id.ll_appoint).performClick();
        Activity history = next(profile);
        assertTrue(history instanceof HerAppointActivity);
        assertTrue(await(() -> shows(history, "去看海")));
        // Clicks the first ll_appoint found in the history list, the row of the ride just made.
        history.findViewById(R.id.ll_appoint).performClick();
        Activity detail = next(history);
        assertShows(detail, "去看海", "演示用户", "带上相机");
        tap(detail.findViewById(R.id.ll_appoint_looker_root));
        Intent lookers = shadowOf(detail).getNextStartedActivity();
        assertEquals(AppointPeopleActivity.class.getName(), lookers.getComponent().getClassName());
        // The lookers entry opens the people list in look mode, flagged by isLook.
        assertTrue(lookers.getBooleanExtra("isLook", false));
        tap(detail.findViewById(R.id.ll_message));
        // The message entry opens a chat with the ride's owner.
        assertEquals(A, shadowOf(detail).getNextStartedActivity().getStringExtra("userId"));
        tap(detail.findViewById(R.id.ll_more));
        tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "分享约会"));
        assertTrue(await(() -> shadowOf(detail).peekNextStartedActivity() != null));
        // Sharing starts an activity whose class name ends with "WXEntryActivity".
        assertTrue(shadowOf(detail).getNextStartedActivity().getComponent().getClassName().endsWith("WXEntryActivity"));
        tap(detail.findViewById(R.id.ll_more));
        tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "举报"));
        assertTrue(await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "广告") != null));
        View reason = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "广告");
        assertTrue(reason.isShown() && reason.getHeight() > 0);
        // Reasons sit in a ListView inside the dialog; the item click goes to the list's listener.
        ListView reasons = (ListView) reason.getParent();
        reasons.performItemClick(reason, reasons.getPositionForView(reason), 0);
        // The stored report names the ride as content, b as reporter and a as target, with the
        // reason as content.
        assertTrue(await(() -> server.UserApi.reports.stream().anyMatch(r -> d.id.equals(r.get("contentId")) && "dating".equals(r.get("contentType"))
                && "广告".equals(r.get("content")) && b.id.equals(r.get("userId")) && a.id.equals(r.get("targetUserId")))));
        // The report's loading dialog must close before the next menu opens.
        settled();
        tap(detail.findViewById(R.id.ll_more));
        tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "打电话"));
        // The call dialog shows the owner's number; confirming it starts ACTION_CALL with a tel:
        // URI.
        assertTrue(await(() -> ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(A)));
        confirm();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + A, call.getDataString());
        // A finished ride with b accepted and not yet rated labels the apply button "评价".
        assertTrue(await(() -> "评价".equals(text(detail, R.id.cb_apply))));
        tap(detail.findViewById(R.id.ll_apply));
        // This rating screen is only checked and not submitted, so no estimate exists yet.
        assertTrue(next(detail) instanceof AppointAssessActivity);
        // A bare BaseActivity hosts the page, so its list can start activities and be tested
        // without its usual screen.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MyAppointPage mine = new MyAppointPage(host, 2, new Handler());
        host.setContentView(mine.getRootView());
        mine.onResume();
        // onResume starts the page's load; the adapter fills only after the server answers.
        assertTrue(await(() -> mine.adapter.getCount() > 0));
        // Finds the ride's row by id; if it were missing, getItem would go past the end.
        int row = 0;
        while (!d.id.equals(((ActivitiesModel) mine.adapter.getItem(row)).getId())) row++;
        // getView builds the row directly from the adapter, not from what the list shows.
        View item = mine.adapter.getView(row, null, mine.listView.getRefreshableView());
        assertEquals("评价", ((TextView) item.findViewById(R.id.tv_evaluate)).getText().toString());
        item.findViewById(R.id.fl_evaluate).performClick();
        Activity assess = next(host);
        assertTrue(assess instanceof AppointAssessActivity);
        assertTrue(await(() -> assess.findViewById(R.id.ll_appoint_assess_root).getVisibility() == View.VISIBLE));
        ((android.widget.RadioGroup) assess.findViewById(R.id.rg_appoint_assess_lv)).check(R.id.rb_appoint_assess_normal);
        ((EditText) assess.findViewById(R.id.et_appoint_assess_context)).setText("准时靠谱");
        // Choosing "normal" with a comment stores level "2" and the comment text.
        assess.findViewById(R.id.btn_appoint_assess_submit).performClick();
        assertTrue(await(() -> d.estimates.size() == 1));
        assertEquals("2", d.estimates.get(0).get("level"));
        assertEquals("准时靠谱", d.estimates.get(0).get("content"));
        // After submitting, the same screen shows the stored comment.
        assertTrue(await(() -> "准时靠谱".equals(text(assess, R.id.tv_appoint_assessed_context))));
        // A second rating of the same ride by b is refused with "已经评价过了".
        assertTrue(post("/dating/datingService.jws?createEstimate", "datingId=" + d.id + "&level=3&l_key=" + keyOf(b))
                .contains("已经评价过了"));
    }

    @Test
    public void olderNearbyScreenListsUsers() {
        a.black.remove(b.id);
        login(A);
        nearDevice(b);
        MainNearActivity near = Robolectric.buildActivity(MainNearActivity.class).setup().get();
        assertTrue(await(() -> shows(near, "演示乘客")));
    }

    @Test
    public void phoneContactsAreSplitIntoMembersAndOthersAndAMemberIsFollowed() {
        a.follows.remove(b.id);
        // Registers Contacts under the contacts authority, so the screen's queries read its two
        // rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        login(A);
        PhoneContactActivity screen = Robolectric.buildActivity(PhoneContactActivity.class).setup().get();
        // The contact whose number belongs to b shows with b's user name; "老李" has no account and
        // is listed among the others.
        assertShows(screen, "演示乘客", "老李");
        se.emilsjolander.stickylistheaders.StickyListHeadersListView list = screen.findViewById(R.id.lv_contact_list);
        // The adapter before the follow; a new one afterwards shows the list was rebuilt.
        Object shown = list.getAdapter();
        inRow(screen, "演示乘客", R.id.ibtn_add_friend).performClick();
        assertTrue(await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter() != shown));
        assertTrue(a.follows.containsKey(b.id));
        // After the rebuild, b is still listed.
        assertShows(screen, "演示乘客");
    }

    /** The phone's address book: two numbers. */
    public static class Contacts extends android.content.ContentProvider {
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows have two values, so the caller's projection must have exactly two columns, name
            // then number. MatrixCursor.addRow throws if the counts differ. The uri, selection and
            // order are ignored.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"小王", B});
            c.addRow(new Object[]{"老李", "13900000000"});
            return c;
        }

        /**
         * The remaining provider methods do nothing; only query is used.
         */
        public boolean onCreate() { return true; }
        public String getType(android.net.Uri uri) { return null; }
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
