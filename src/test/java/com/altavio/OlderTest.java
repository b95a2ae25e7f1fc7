/*
 * Robolectric tests that drive the app's older screens through simulated clicks, touches and typed
 * text, then check both what the screens show and the records held in the in-process server
 * classes (Db, ActivityApi, DatingApi, MiscApi). Most tests first call login, which registers a
 * user with a unique phone number, passes the login screen and pins the app's location to a fixed
 * point. The tests then open screens with start or by rebuilding the intent a screen launched,
 * since Robolectric only records started activities and never launches them. The helpers below
 * locate seeded events, unwrap list adapters, confirm dialogs and POST straight to the local HTTP
 * endpoint to set up data. The server collections are static, so tests add to shared state rather
 * than starting from an empty one.
 */
package com.altavio;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.altavio.activitys.AcDetailActivity;
import com.altavio.activitys.AcNewDetailActivity;
import com.altavio.activitys.AcPeopleActivity;
import com.altavio.activitys.ActivityApplysActivity;
import com.altavio.activitys.AppointNewActivity;
import com.altavio.activitys.AppointDetailActivity;
import com.altavio.activitys.AppointPraiseActivity;
import com.altavio.activitys.AppointmentScroeActivity;
import com.altavio.activitys.ChooseAppointActivity;
import com.altavio.activitys.ExplainActivity;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.activitys.MapDetailActivity;
import com.altavio.activitys.MyLikeActivity;
import com.altavio.activitys.NewActivity;
import com.altavio.activitys.PublishActivity;
import com.altavio.activitys.SendMsgActivity;
import com.altavio.activitys.SetPointActivity;
import com.altavio.activitys.ShowPointActivity;
import com.altavio.activitys.YueBanActivity;
import com.altavio.activitys.fragmentactivity.BaseFragmentActivity;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.components.CustomApplication;
import com.altavio.components.page.MyAppointPage;
import com.altavio.components.page.TouristPage;
import com.altavio.fragment.UserFragment;
import com.altavio.models.ActivitiesModel;
import com.altavio.ossserver.OssUtil;
import com.altavio.services.NotificationService;
import com.altavio.services.UpdateService;
import com.altavio.utils.Bimp;
import com.altavio.view.pullRefreshView.PullToRefreshListView;
import com.baidu.location.BDLocation;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.MD5;
import com.renrelin.frame.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import server.ActivityApi;
import server.DatingApi;
import server.Db;
import server.MiscApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OlderTest extends AppTest {

    /**
     * The cast holds only because the test application is a CustomApplication; any other
     * application class would throw ClassCastException here.
     */
    static CustomApplication app() {
        return (CustomApplication) RuntimeEnvironment.getApplication();
    }

    /** A new user logged in through the login screen, located in Shanghai. */
    static Db.User login(String phone) {
        // Password "123456" must match what the login form types below; the display name takes the
        // last four digits, so "13500000001".substring(7) gives "用户0001".
        Db.User u = new Db.User(phone, "123456", "用户" + phone.substring(7), "1");
        // Locks Db.class while adding, so the add does not interleave with other code that
        // synchronizes on the same lock.
        synchronized (Db.class) {
            Db.users.add(u);
        }
        Activity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Login counts as done once the screen starts its next activity; getNextStartedActivity
        // also consumes that intent.
        assertTrue(waitFor(() -> shadowOf(login).getNextStartedActivity() != null));
        // The location is set after login and is what later tests rely on as "my place", such as
        // the start point in the map-picker test.
        BDLocation here = new BDLocation();
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setAddrStr("上海市黄浦区人民大道");
        app().setLocation(here);
        return u;
    }

    /**
     * Returns the first seeded event with this subject; an unknown subject fails with an
     * AssertionError naming it, instead of a null further on.
     */
    static ActivityApi.Act act(String subject) {
        for (ActivityApi.Act a : ActivityApi.activities) if (a.subject.equals(subject)) return a;
        throw new AssertionError(subject);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass replaces any component on the intent, so callers pass a bare Intent carrying
        // only extras; setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
    }

    /**
     * A ListView with header or footer rows wraps its adapter in HeaderViewListAdapter; unwrapping
     * makes position 0 the first data item rather than a header such as the pull-to-refresh row.
     */
    static Adapter adapter(ListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static ListView list(Activity screen, int id) {
        // The screen holds a pull-to-refresh wrapper, and the rows live in the inner ListView it
        // returns.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    static String text(Activity screen) {
        // Collects text from the whole window, so dialogs in other windows are not included.
        return texts(screen.getWindow().getDecorView());
    }

    static void confirm() {
        // Clicks the right-hand button of the most recent dialog, so it must follow the action
        // that opened a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
    }

    static boolean toast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text stops matching
        // once another toast replaces it.
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot, 50 ms apart and sharing down time t, reach views that
        // react in onTouchEvent; performClick would skip that path.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    static String post(String url, String body) throws Exception {
        // setDoOutput turns the request into a POST; the body is sent as-is without URL encoding,
        // so values must not contain '&' or '='.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8082" + url).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an error status, so a refused request fails the
        // test here.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static DatingApi.Dating dating(Db.User owner) throws Exception {
        // The start time is now plus 86,400,000 ms, exactly one day ahead; datingPoint=5 is the
        // score the praise page later shows as "5".
        post("/dating/datingService.jws?create", "l_key=" + owner.key + "&subject=一起去看海&startTime=" + Db.format(System.currentTimeMillis() + 86_400_000)
                + "&startAddress=人民广场,黄浦区&endAddress=外滩,黄浦区&gender=3&whoDrive=1&datingPoint=5");
        // Takes the last appointment as the one just created, which holds only if the create call
        // appends to DatingApi.datings.
        return DatingApi.datings.get(DatingApi.datings.size() - 1);
    }

    /** O2: the event list opens an event; joining a group event puts me in it and opens its group chat; the map opens the map screen. */
    @Test
    public void eventListOpensDetailJoinsAndShowsMap() {
        Db.User me = login("13500000001");
        NewActivity list = start(NewActivity.class, new Intent().putExtra("activity_type", new String[]{"全部", "户外", "聚会", "运动", "文艺"}));
        ListView rows = list(list, R.id.list_view);
        // Waits for at least three loaded rows before the scan below, which walks the rows by
        // index until the subject matches.
        assertTrue(waitFor(() -> adapter(rows).getCount() >= 3));
        int row = 0;
        while (!"音乐节约伴".equals(((ActivitiesModel) adapter(rows).getItem(row)).getSubject())) row++;
        // Clicks the inner fac_all_activity view of a freshly built row, not the list item itself,
        // because that view carries the click handler.
        adapter(rows).getView(row, null, rows).findViewById(R.id.fac_all_activity).performClick();
        AcNewDetailActivity detail = (AcNewDetailActivity) next(list);
        // The bottom bar is part of the check so the join button is on screen before it is
        // clicked.
        assertTrue(waitFor(() -> text(detail).contains("音乐节约伴") && detail.findViewById(R.id.ll_bottom).isShown()));
        assertTrue(text(detail).contains("组团"));
        detail.findViewById(R.id.ll_apply).performClick();
        assertTrue(waitFor(() -> act("音乐节约伴").members.containsKey(me.id)));
        // peek leaves the intent in place, so the get on the next line still returns it.
        assertTrue(waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
        // The chat screen is checked by class-name string only.
        assertEquals("com.zalnovia.activitys.ChatActivity", shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The map view is tapped with touch events rather than performClick.
        tap(detail.findViewById(R.id.mv_baidu));
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(MapDetailActivity.class.getName(), map.getComponent().getClassName());
        // No assertion follows; the check is only that the map screen builds and its locate button
        // runs without throwing.
        Robolectric.buildActivity(MapDetailActivity.class, map).setup().get().findViewById(R.id.btn_location).performClick();
    }

    /** O3: bookmark an event, find it under my bookmarks, sign up, comment, open its address. */
    @Test
    public void bookmarkedEventSignUpCommentAndAddress() {
        Db.User me = login("13500000002");
        ActivityApi.Act hike = act("周末郊野徒步");
        AcDetailActivity first = start(AcDetailActivity.class, new Intent().putExtra("id", hike.id));
        assertTrue(waitFor(() -> text(first).contains("周末郊野徒步")));
        // ib_right is the bookmark button on this screen, and a success toast must follow.
        first.findViewById(R.id.ib_right).performClick();
        assertTrue(toast("收藏成功"));
        // Bookmarks are kept per user id as a collection of event ids.
        assertTrue(ActivityApi.favorites.get(me.id).contains(hike.id));

        MyLikeActivity likes = start(MyLikeActivity.class, new Intent());
        ListView rows = list(likes, R.id.list_view);
        // Exactly one row, since this user has just bookmarked their first event.
        assertTrue(waitFor(() -> adapter(rows).getCount() == 1));
        adapter(rows).getView(0, null, rows).performClick();
        AcDetailActivity detail = (AcDetailActivity) next(likes);
        assertTrue(waitFor(() -> text(detail).contains("报名")));
        detail.findViewById(R.id.ll_apply).performClick();
        // Sign-up asks for confirmation before it is sent to the server.
        confirm();
        assertTrue(waitFor(() -> hike.members.containsKey(me.id)));
        assertTrue(toast("报名成功"));

        // Opens the comment input; the typed text is sent by the pop-up's send button.
        detail.findViewById(R.id.ll_comment).performClick();
        ((EditText) detail.findViewById(R.id.et_sendmessage)).setText("算我一个");
        detail.findViewById(R.id.tv_pop_send).performClick();
        assertTrue(toast("提交成功"));
        // Index 0 assumes no other comment was stored on this event before.
        assertEquals("算我一个", hike.comments.get(0).get("content"));
        assertTrue(waitFor(() -> text(detail).contains("算我一个")));

        detail.findViewById(R.id.ll_address).performClick();
        ShowPointActivity point = (ShowPointActivity) next(detail);
        // The address screen receives the event's end address, not its start address.
        assertEquals(hike.endAddress, point.getIntent().getStringExtra("address"));
    }

    /** An event with comments: posting one more raises the shown total by one. */
    @Test
    public void eventCommentTotalCountsTheNewComment() throws Exception {
        Db.User me = login("13500000010");
        ActivityApi.Act run = act("城市夜跑团");
        // Two comments are posted over HTTP before the screen opens, so the total is at least two
        // and nonzero.
        post("/activity2/activityService.jws?createActivityComment", "activityId=" + run.id + "&l_key=" + me.key + "&content=早到");
        post("/activity2/activityService.jws?createActivityComment", "activityId=" + run.id + "&l_key=" + me.key + "&content=带水");
        // Read after the posts; with no seeded comments before = 2, the heading shows "共2条评论" and
        // then "共3条评论" after one more.
        int before = run.comments.size();
        AcDetailActivity detail = start(AcDetailActivity.class, new Intent().putExtra("id", run.id));
        assertTrue(waitFor(() -> text(detail).contains("共" + before + "条评论")));
        detail.findViewById(R.id.ll_comment).performClick();
        ((EditText) detail.findViewById(R.id.et_sendmessage)).setText("我也去");
        detail.findViewById(R.id.tv_pop_send).performClick();
        assertTrue(toast("提交成功"));
        // Checked right after the toast without waiting, so the count must already be updated when
        // the success toast appears.
        assertEquals("共" + (before + 1) + "条评论", ((TextView) detail.findViewById(R.id.tv_comment_num)).getText().toString());
    }

    /** The bookmark and sign-up buttons send a guest to the login screen. */
    @Test
    public void guestIsSentToLoginFromEventDetail() {
        // No login here, so the screen runs as a guest.
        AcDetailActivity detail = start(AcDetailActivity.class, new Intent().putExtra("id", act("周末郊野徒步").id));
        assertTrue(waitFor(() -> text(detail).contains("周末郊野徒步")));
        detail.findViewById(R.id.ib_right).performClick();
        assertEquals(LoginNewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** O4: participants of an event (a row opens the member's profile), and the applicants of the older event screen. */
    @Test
    public void eventParticipantsAndApplicants() {
        Db.User me = login("13500000003");
        ActivityApi.Act run = act("城市夜跑团");
        // Joins the event by writing straight into the server map of user id to join time, without
        // using the sign-up button.
        run.members.put(me.id, System.currentTimeMillis());
        AcPeopleActivity people = start(AcPeopleActivity.class, new Intent().putExtra("acId", run.id));
        ListView rows = list(people, R.id.list_view);
        // The list must show every member, including the one just added.
        assertTrue(waitFor(() -> adapter(rows).getCount() == run.members.size()));
        // Row 0 is expected to be the member just added.
        assertTrue(texts(adapter(rows).getView(0, null, rows)).contains(me.fullName));
        adapter(rows).getView(0, null, rows).performClick();
        Activity profile = next(people);
        assertTrue(profile instanceof PersonNewActivity);
        assertTrue(waitFor(() -> text(profile).contains(me.fullName)));

        // The applicants screen takes the owner's details from extras; sign and photo are left
        // empty.
        ActivityApplysActivity applys = start(ActivityApplysActivity.class, new Intent().putExtra("activityId", run.id)
                .putExtra("userId", run.owner.id).putExtra("userName", run.owner.fullName).putExtra("userSign", "")
                .putExtra("userPhoto", "").putExtra("userGender", "1"));
        assertTrue(waitFor(() -> text(applys).contains(me.fullName) && text(applys).contains("报名时间:")));
    }

    /** O5: go together for an event: no one yet, publish an appointment with 10 points; it is listed for the event. */
    @Test
    public void goTogetherPublishesAppointmentWithPoints() {
        Db.User me = login("13500000004");
        // 30 points covers the 10-point option but not the 50-point one tried below.
        me.points = 30;
        ActivityApi.Act fest = act("音乐节约伴");
        AcDetailActivity detail = start(AcDetailActivity.class, new Intent().putExtra("id", fest.id));
        assertTrue(waitFor(() -> text(detail).contains("约伴")));
        detail.findViewById(R.id.ll_apply).performClick();
        YueBanActivity yue = (YueBanActivity) next(detail);
        assertTrue(waitFor(() -> yue.findViewById(R.id.ll_no_content).isShown()));
        yue.findViewById(R.id.bt_fabu).performClick();
        assertTrue(waitFor(() -> shadowOf(yue).peekNextStartedActivity() != null));
        AppointNewActivity form = (AppointNewActivity) next(yue);
        assertEquals("音乐节约伴", ((EditText) form.findViewById(R.id.et_title)).getText().toString());
        // Waits until the form has stored the fetched score under "myscore" and that score is
        // below 50.
        assertTrue(waitFor(() -> PreferenceUtils.getInt2(form, "myscore", 0) == me.points && me.points < 50));
        form.findViewById(R.id.btn_finish).performClick();
        // Finishing without choosing a ride option is refused with a toast, and no next screen is
        // opened.
        assertEquals("请选择顺风车对象", ShadowToast.getTextOfLatestToast());
        ((RadioButton) form.findViewById(R.id.tv_point_all)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.tv_have_car)).setChecked(true);
        form.findViewById(R.id.btn_finish).performClick();
        Intent step2 = shadowOf(form).getNextStartedActivity();
        // The score step is built from the form's recorded intent, because Robolectric does not
        // launch it.
        AppointmentScroeActivity score = Robolectric.buildActivity(AppointmentScroeActivity.class, step2).setup().get();
        check(score, "50积分");
        clickText(score, "发布");
        // 50 points against a balance of 30 is refused.
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        check(score, "10积分");
        clickText(score, "发布");
        assertTrue(waitFor(score::isFinishing));
        // 333 is the result code the form waits for before it closes.
        assertEquals(333, shadowOf(score).getResultCode());
        DatingApi.Dating d = DatingApi.datings.get(DatingApi.datings.size() - 1);
        assertEquals(me, d.owner);
        assertEquals(fest.id, d.activityId);
        // The chosen points are stored as the string "10".
        assertEquals("10", d.datingPoint);
        // Feeding the result back should make the form finish as well.
        shadowOf(form).receiveResult(step2, 333, null);
        assertTrue(form.isFinishing());

        // A copy of the first intent reopens the same event's list, which now counts one
        // appointment.
        YueBanActivity again = start(YueBanActivity.class, new Intent(yue.getIntent()));
        assertTrue(waitFor(() -> text(again).contains("已有1人发起约伴")));
    }

    static void check(Activity screen, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text containing the label, ignoring case; the first match
        // must be a RadioButton or the cast throws.
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        ((RadioButton) found.get(0)).setChecked(true);
    }

    static void clickText(Activity screen, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text contains the label; throws if none is found.
        found.get(0).performClick();
    }

    /** O19: the map picker lists places around the point and returns the one tapped (with the district of the point it moved to); a far end point is refused. */
    @Test
    public void mapPickerReturnsPlaceAndFarEndIsRefused() {
        login("13500000005");
        AppointNewActivity form = start(AppointNewActivity.class, new Intent());
        ((EditText) form.findViewById(R.id.et_title)).setText("进京");
        form.findViewById(R.id.ll_end_add).performClick();
        // The picker expects "lat" as a single "latitude,longitude" string, added to the intent
        // the form recorded.
        Intent pick = shadowOf(form).getNextStartedActivity().putExtra("lat", "39.915,116.404");
        SetPointActivity picker = Robolectric.buildActivity(SetPointActivity.class, pick).setup().get();
        // The confirm button stays hidden until the picker needs it.
        assertFalse(picker.findViewById(R.id.btn_confirm).isShown());
        ListView places = picker.findViewById(R.id.lv_address);
        assertTrue(waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0));
        places.getAdapter().getView(0, null, places).performClick();
        // Tapping a place returns at once with RESULT_OK; no confirm step is needed.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent place = shadowOf(picker).getResultIntent();
        // The returned latitude starts with "39.", so the place is near the passed point.
        assertTrue(place.getStringExtra("lat").startsWith("39."));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, place);
        // The form shows the returned address as the end address.
        assertEquals(place.getStringExtra("address"), ((TextView) form.findViewById(R.id.tv_end_add)).getText().toString());
        ((RadioButton) form.findViewById(R.id.tv_point_all)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.tv_no_car)).setChecked(true);
        form.findViewById(R.id.btn_finish).performClick();
        // The start is the login location at about 31.23 N and the end about 8.7 degrees of
        // latitude north, near 965 km, past the 300 km limit.
        assertEquals("起点和终点距离不能超过300公里", ShadowToast.getTextOfLatestToast());
        // After the refusal no further screen is started.
        assertEquals(null, shadowOf(form).getNextStartedActivity());

        SetPointActivity again = Robolectric.buildActivity(SetPointActivity.class, pick).setup().get();
        // Moving to my location changes the place list and the returned district.
        again.findViewById(R.id.btn_location).performClick();  // over to my place, in another city
        ListView near = again.findViewById(R.id.lv_address);
        assertTrue(waitFor(() -> near.getAdapter().getCount() > 0 && texts(near.getAdapter().getView(0, null, near)).contains("人民广场")));
        near.getAdapter().getView(0, null, near).performClick();
        // The district comes from the login location, not from the point passed in the intent.
        assertEquals("黄浦区", shadowOf(again).getResultIntent().getStringExtra("area"));
    }

    /** O6, O8: my appointments list; deleting one ends it, and its praise page (whose avatar opens the owner) shows it ended. */
    @Test
    public void myAppointmentsDeleteAndEndedPraisePage() throws Exception {
        Db.User me = login("13500000006");
        DatingApi.Dating d = dating(me);
        AppointPraiseActivity praise = start(AppointPraiseActivity.class, new Intent().putExtra("datingId", d.id));
        assertTrue(waitFor(() -> text(praise).contains("一起去看海")));
        // Shows the 5 points set when the appointment was created.
        assertEquals("5", ((TextView) praise.findViewById(R.id.tv_score)).getText().toString());
        praise.findViewById(R.id.iv_header).performClick();
        Activity owner = next(praise);
        assertTrue(owner instanceof PersonNewActivity);
        assertTrue(waitFor(() -> text(owner).contains(me.fullName)));

        // The page is hosted in a plain activity and loads on onResume; runFor lets the load run
        // before waiting on the count.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MyAppointPage page = new MyAppointPage(host, 1, new Handler());
        host.setContentView(page.getRootView());
        page.onResume();
        runFor(300);
        assertTrue(waitFor(() -> page.adapter.getCount() == 1));
        ListView rows = page.listView.getRefreshableView();
        assertTrue(waitFor(() -> rows.getChildCount() > rows.getHeaderViewsCount()));
        // Children before getHeaderViewsCount are header rows, so this is the first appointment
        // row.
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        row.findViewById(R.id.img_bottom_del).performClick();  // slides the row open
        runFor(600);
        // After the slide the delete area must no longer be covered by the row's content.
        assertTrue(uncovered(row.findViewById(R.id.ll_left), row.findViewById(R.id.fl_del)));
        // Calls AppTest.tap by name, because the static tap in this class hides it.
        AppTest.tap(row.findViewById(R.id.fl_del));
        confirm();
        // Deleting sets the server status to -1 and removes the row from the list.
        assertTrue(waitFor(() -> d.status == -1 && page.adapter.getCount() == 0));
        AppointDetailActivity cancelled = start(AppointDetailActivity.class, new Intent().putExtra("id", d.id));
        // The detail screen of a deleted appointment shows "已取消".
        assertTrue(waitFor(() -> cancelled.findViewById(R.id.tv_have_finish).isShown()
                && "已取消".equals(((TextView) cancelled.findViewById(R.id.tv_have_finish)).getText().toString())));

        AppointPraiseActivity ended = start(AppointPraiseActivity.class, new Intent().putExtra("datingId", d.id));
        // The praise page of an ended appointment shows a toast and the finished marker.
        assertTrue(toast("顺风车已结束"));
        assertTrue(ended.findViewById(R.id.tv_have_finish).isShown());
    }

    /** O6: an appointment ended from its detail screen shows as cancelled in its own row, not in the first one. */
    @Test
    public void myAppointmentEndedFromDetailMarksItsOwnRow() throws Exception {
        Db.User me = login("13500000017");
        dating(me);
        dating(me);
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MyAppointPage page = new MyAppointPage(host, 1, new Handler());
        host.setContentView(page.getRootView());
        page.onResume();
        runFor(300);
        assertTrue(waitFor(() -> page.adapter.getCount() == 2));
        // Opens the second row, so a result that marks row 0 instead shows up in the asserts
        // below.
        page.adapter.getView(1, null, page.listView.getRefreshableView()).findViewById(R.id.ll_left).performClick();
        Intent opened = shadowOf(host).getNextStartedActivityForResult().intent;
        // Returns the intent the page sent with isDelete set, so the page must find its row from
        // that intent rather than from a fixed position.
        page.onActivityResult(MyAppointPage.REQUEST_DELETE_APPOINT, Activity.RESULT_OK, opened.putExtra("isDelete", true));
        assertEquals("-1", ((ActivitiesModel) page.adapter.getItem(1)).getStatus());
        assertFalse("-1".equals(((ActivitiesModel) page.adapter.getItem(0)).getStatus()));
    }

    /** O7: the filter keeps gender, car and age range for the next time. */
    @Test
    public void appointmentFilterIsKept() {
        ChooseAppointActivity filter = start(ChooseAppointActivity.class, new Intent().putExtra("type", 1));
        filter.findViewById(R.id.rb_sex_boy).performClick();
        // Choosing a gender clears the "all" option.
        assertFalse(((RadioButton) filter.findViewById(R.id.rb_sex_all)).isChecked());
        filter.findViewById(R.id.rb_no_car).performClick();
        filter.findViewById(R.id.ll_age).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lv_choose_type);
        // Option index 2 in the age dialog stands for the 23-26 range, saved as startAge 23.
        shadowOf(options).performItemClick(2);
        filter.findViewById(R.id.tv_right_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        String saved = PreferenceUtils.getString2(filter, "SelectModel1", "");
        // The saved filter is read as a raw string; on failure the assertion message prints that
        // string.
        assertTrue(saved, saved.contains("\"gender\":\"1\"") && saved.contains("\"whoDrive\":\"2\"") && saved.contains("\"startAge\":\"23\""));
        ChooseAppointActivity again = start(ChooseAppointActivity.class, new Intent().putExtra("type", 1));
        // Reopening restores the age label and car option from the saved filter.
        assertEquals("23-26", ((TextView) again.findViewById(R.id.tv_age)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_no_car)).isChecked());
        again.findViewById(R.id.rb_sex_girl).performClick();
        again.findViewById(R.id.rb_have_car).performClick();
        again.findViewById(R.id.tv_right_ok).performClick();
        ChooseAppointActivity third = start(ChooseAppointActivity.class, new Intent().putExtra("type", 1));
        // The third screen shows the second screen's choices, so each confirm overwrites the saved
        // filter.
        assertFalse(((RadioButton) third.findViewById(R.id.rb_sex_all)).isChecked());
        assertFalse(((RadioButton) third.findViewById(R.id.rb_all_car)).isChecked());
    }

    /** O15: the older Me tab shows my profile and opens the event list with the event types; a guest sees the visitor page. */
    @Test
    public void olderMeTabAndGuestPage() {
        Db.User me = login("13500000008");
        BaseFragmentActivity host = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        UserFragment tab = new UserFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The header's tag is set to Boolean.TRUE once the profile has loaded, which is used as
        // the ready signal.
        assertTrue(waitFor(() -> Boolean.TRUE.equals(tab.getView().findViewById(R.id.iv_header).getTag())));
        assertEquals(me.fullName, ((TextView) tab.getView().findViewById(R.id.tv_name)).getText().toString());
        // The event count shown equals the number of events held by the server.
        assertEquals(String.valueOf(ActivityApi.activities.size()), ((TextView) tab.getView().findViewById(R.id.tv_act_num)).getText().toString());
        tab.getView().findViewById(R.id.ll_act).performClick();
        Intent events = shadowOf(host).getNextStartedActivity();
        assertEquals(NewActivity.class.getName(), events.getComponent().getClassName());
        // The event screen gets the same five type labels the first test passes in.
        assertEquals(Arrays.asList("全部", "户外", "聚会", "运动", "文艺"), Arrays.asList(events.getStringArrayExtra("activity_type")));

        BaseActivity guestHost = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The visitor page works without a logged-in user; its login button opens the login
        // screen.
        TouristPage guest = new TouristPage(guestHost);
        guest.getRootView().findViewById(R.id.btn_login).performClick();
        assertEquals(LoginNewActivity.class.getName(), shadowOf(guestHost).getNextStartedActivity().getComponent().getClassName());
    }

    /** O18: the remark editors return a preset or the typed text. */
    @Test
    public void remarkEditorsReturnText() {
        ExplainActivity explain = start(ExplainActivity.class, new Intent().putExtra("sb", ""));
        PeopleTest.click(explain.getWindow().getDecorView(), explain.getString(R.string.appoint_explain2));
        // Choosing a preset closes the editor with result code 50 and returns that preset as
        // explain_content.
        assertEquals(50, shadowOf(explain).getResultCode());
        assertEquals(explain.getString(R.string.appoint_explain2), shadowOf(explain).getResultIntent().getStringExtra("explain_content"));

        SendMsgActivity msg = start(SendMsgActivity.class, new Intent().putExtra("remark", "准时出发"));
        android.widget.GridView grid = msg.findViewById(R.id.gridView);
        // Grid item 1 is added after the existing remark, joined with ';'.
        shadowOf(grid).performItemClick(1);
        msg.findViewById(R.id.tv_right_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(msg).getResultCode());
        assertEquals("准时出发;不吸烟", shadowOf(msg).getResultIntent().getStringExtra("msg"));
    }

    /** B3: the notification service polls the push endpoint for the stored user and raises a notification. */
    @Test
    public void notificationServiceRaisesPushedMessage() {
        Db.User me = login("13500000009");
        // The notification service reads the user id from the "Letu" preferences; mode 0 is
        // MODE_PRIVATE and commit writes at once.
        app().getSharedPreferences("Letu", 0).edit().putString("userId", me.id).commit();
        MiscApi.push(me.id, "你有一条新的约伴消息");
        // flags 0 and start id 1.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // "android.text" is the notification's main text extra.
        assertTrue(waitFor(() -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> "你有一条新的约伴消息".equals(String.valueOf(n.extras.getCharSequence("android.text"))))));
    }

    /** B4: the update service downloads the package with a progress notification and refuses one not signed as this app. */
    @Test
    public void updateServiceDownloadsAndChecksSignature() throws Exception {
        // 300,000 bytes all set to 7 cannot carry this app's signature, so the check after
        // download must refuse it.
        byte[] pkg = new byte[300_000];
        Arrays.fill(pkg, (byte) 7);
        String path = Db.store("update", ".apk", pkg);
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // Not restarted after a process kill, which would pass a null intent.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent().putExtra("downUrl", "http://images.example:8082" + path)
                .putExtra("flag", 2), 0, 1));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is already posted when onStartCommand returns.
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
        File saved = new File(app().getFilesDir(), "dyc.apk");
        // The refusal shows a toast; the downloaded bytes stay in dyc.apk under the files
        // directory.
        assertTrue(toast("版本更新异常，请稍后重试！"));
        assertTrue(Arrays.equals(pkg, Files.readAllBytes(saved.toPath())));
    }

    /** More images than the cache keeps: the first, still shown, is dropped from the cache but not recycled. */
    @Test
    public void imageStillShownIsNotRecycledPastCacheLimit() throws Exception {
        Activity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        BitmapManage images = BitmapManage.getInstance(screen);
        new File(BitmapManage.cacheDir).mkdirs();
        ImageView first = new ImageView(screen);
        // The loop runs from 0 to MAX_CACHED_BITMAPS inclusive, loading one image more than the
        // cache keeps.
        for (int i = 0; i <= BitmapManage.MAX_CACHED_BITMAPS; i++) {
            String url = "http://images.example:8082/shown" + i + ".png";
            // Each image is written ahead under the MD5 of its URL plus ".png", the file name the
            // loader looks for in cacheDir.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(BitmapManage.cacheDir + MD5.digest(url) + ".png"));
            images.loadHeaderImage(url, i == 0 ? first : new ImageView(screen));
        }
        // The first image drops out of the cache, yet its bitmap stays usable because its
        // ImageView still shows it.
        assertFalse(((BitmapDrawable) first.getDrawable()).getBitmap().isRecycled());
    }

    /** A blog photo whose upload path the server refuses (the session key has expired) is taken off, not left uploading. */
    @Test
    public void photoIsDroppedWhenUploadPathIsRefused() throws Exception {
        Db.User me = login("13500000012");
        // An expired key makes the server refuse the upload path request.
        me.key = "expired";
        // Clearing the stored path forces PublishActivity to ask the server for it.
        OssUtil.pathModel = null;  // as in a fresh process
        File photo = new File(app().getCacheDir(), "refused.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Bimp.imagePaths is static, and the publish screen reads the photo from it when it opens.
        Bimp.imagePaths.add(photo.getPath());
        PublishActivity post = Robolectric.buildActivity(PublishActivity.class).setup().get();
        // The refused photo is removed from the list and no thumbnail is left in ll_img.
        assertTrue(waitFor(Bimp.imagePaths::isEmpty));
        assertEquals(0, ((ViewGroup) post.findViewById(R.id.ll_img)).getChildCount());
    }
}
