/*
 * Robolectric tests that drive the ride screens end to end: publishing from the home map and the
 * full-screen publisher, grabbing, boosting, arrival, cancelling, praise and complaints, common
 * routes, the nearby list and the fee pages. Set-up and checks go over HTTP to the service on port
 * 8082, and ride state is read back through RideApi. The helpers find widgets by their shown text
 * or the first shown list or edit field, and `until` polls while advancing the looper so network
 * answers and posted work can land. `login` switches the app's current user, so the order of
 * `login` calls decides which role each later screen and request acts as. `RideApi.rides` is
 * cleared before each test, so `rides.get(0)` and `isEmpty` see only rides made by that test.
 */
package com.altavio;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.activitys.OrderDoingActivity;
import com.altavio.activitys.OrderResultActivity;
import com.altavio.activitys.RouteReadyingActivity;
import com.altavio.activitys.fragmentactivity.RouteDetailActivity;
import com.altavio.activitys.user.MyRouteActivity;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.components.CustomApplication;
import com.altavio.fragment.PublishFragment;
import com.altavio.models.UserModel;
import com.renrelin.frame.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.RideApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class RideTest extends AppTest {
    /**
     * Two demo accounts, used both as login names and as the numbers the call buttons dial ("tel:"
     * + phone). `login` always sends the password "123456".
     */
    static final String DRIVER = "13800000001", PASSENGER = "13800000002";

    /**
     * The ride list is static and outlives a test, so it is emptied first. Otherwise the
     * `rides.get(0)` and `isEmpty()` checks would see rides left over from earlier tests.
     */
    @Before
    public void clearRides() {
        RideApi.rides.clear();
    }

    /** Like waitFor, but lets the looper's clock run on too (delayed posts and refresh animations). */
    static boolean until(java.util.function.BooleanSupplier condition) {
        // Gives up after 15 seconds of wall time. Each round advances the looper 100 ms and then
        // tests the condition. The 20 ms sleep leaves real time for work off the main thread, such
        // as HTTP answers, to finish before the next round.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            runFor(100);
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still counts as met.
        return condition.getAsBoolean();
    }

    /**
     * The same loop as `until` but with no condition: it keeps running the looper until at least
     * `millis` of wall time have passed. Tests use it when they must let posted work and
     * animations run with nothing specific to wait for.
     */
    static void settle(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            runFor(100);
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /** Sets what LoginNewActivity sets after the server's login answer. */
    static UserModel login(String phone) throws Exception {
        // The login answer's "obj" holds the user's data. A missing "obj" throws a JSONException,
        // which fails the test.
        JSONObject obj = api("/user/userService.jws?login", "loginName=" + phone + "&password=123456").getJSONObject("obj");
        UserModel m = new UserModel();
        m.setDatas(obj);
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        // Stores the key under "LKEY" and sets the user on the application, as the login screen
        // would. `logout` undoes both. Later direct `api` calls pass the returned model's key as
        // `l_key`.
        PreferenceUtils.putString2(app, "LKEY", m.getKey());
        app.setUser(m);
        return m;
    }

    /**
     * Searches the activity's fragments and one level of their child fragments, in manager order,
     * and returns the first instance of the type. Deeper nesting is not searched, and the result
     * is null when nothing matches.
     */
    static <T> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment c : f.getChildFragmentManager().getFragments()) if (type.isInstance(c)) return type.cast(c);
        }
        return null;
    }

    /** The first shown view whose text is the given one. */
    static View view(View root, String text) {
        // Any view that is INVISIBLE or GONE ends the search of its whole subtree. The search is
        // depth-first in child order and needs an exact match of the full text.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = view(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    static void click(View root, String text) {
        View v = view(root, text);
        assertNotNull("no view " + text + " in\n" + texts(root), v);
        while (!v.hasOnClickListeners() && v != root && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        // Runs the looper for 500 ms so that handlers the click posts have run before the caller's
        // next step.
        runFor(500);
    }

    static void clickDialog(String text) {
        // Robolectric's most recently shown dialog. It may be an older dialog if the click meant
        // to open a new one has not shown it yet.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        click(d.getWindow().getDecorView(), text);
    }

    static String toast() {
        // `String.valueOf` turns "no toast yet" (null) into the text "null". The result can then
        // go into `equals` and into assertion messages without a null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static PopupWindow popup() {
        PopupWindow[] pop = new PopupWindow[1];
        // The one-element array carries the popup out of the lambda. The wait ends only once the
        // latest popup is actually showing, and on timeout the latest toast becomes the failure
        // message.
        assertTrue(toast(), until(() -> (pop[0] = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && pop[0].isShowing()));
        return pop[0];
    }

    /** Types the keyword into the shown place search and picks the first place found. */
    static void pickPlace(View root, String keyword) {
        // Typing into the first shown edit field starts the search. The method then waits for any
        // shown list that has rows beyond its headers.
        findEdit(root).setText(keyword);
        ListView[] r = new ListView[1];
        assertTrue(until(() -> (r[0] = list(root)) != null));
        // Builds a fresh view for position 0 and clicks it. This relies on the adapter setting the
        // click listener inside `getView`, because the view is never attached to the list.
        r[0].getAdapter().getView(0, null, r[0]).performClick();
    }

    static JSONObject api(String verbPath, String body) throws Exception {
        // `setDoOutput(true)` makes HttpURLConnection send a POST. The body is written as given,
        // so keys, Chinese text and spaces go out unescaped as UTF-8. The query part of `verbPath`
        // names the action.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8082" + verbPath).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // A non-2xx answer makes `getInputStream` throw an IOException, which fails the test. The
        // whole body is parsed as one JSON object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A city ride from 天安门 to 国贸大厦 published by the logged-in user of the key; its id. */
    static String create(UserModel u, int type) throws Exception {
        // The start time is one hour after now, in local time. For example, at 2:00:00 PM this
        // formats as 15:00:00 on the same day.
        String start = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() + 3600_000);
        // `type` 1 is a driver's ride and 2 a passenger's request, matching the type checks in the
        // publish tests. `distanceType` 1 is a city ride. The 12.5 fee is what the
        // payment-breakdown tests expect to see.
        JSONObject j = api("/ride/rideService.jws?create", "l_key=" + u.getKey() + "&type=" + type + "&distanceType=1&startTime="
                + start + "&startAddress=天安门,东城区&startAddressLatitude=39.9151&startAddressLongitude=116.4039"
                + "&endAddress=国贸大厦,朝阳区&endAddressLatitude=39.9152&endAddressLongitude=116.4665&fee=12.5&subject=上班");
        // An `err_code` of 0 means success. The whole answer becomes the failure message so the
        // server's error text is visible.
        assertEquals(j.toString(), 0, j.getJSONObject("error").getInt("err_code"));
        return j.getJSONObject("obj").getString("id");
    }

    static void ok(JSONObject answer) throws Exception {
        assertEquals(answer.toString(), 0, answer.getJSONObject("error").getInt("err_code"));
    }

    /**
     * Used for requests that are expected to fail. It returns the server's error text so the test
     * can compare it with the expected wording.
     */
    static String error(JSONObject answer) throws Exception {
        return answer.getJSONObject("error").getString("err_msg");
    }

    /** A driver's ride taken by the passenger and delivered; the passenger is logged in. */
    static String arrived() throws Exception {
        // The order matters. The driver creates the ride, then `login(PASSENGER)` makes the
        // passenger the app user before the apply. The driver's key is still used for the
        // delivery, so when the method returns the passenger is the one logged in.
        UserModel driver = login(DRIVER);
        String id = create(driver, 1);
        ok(api("/rideApply/rideApplyService.jws?apply", "l_key=" + login(PASSENGER).getKey() + "&rideId=" + id));
        // The delivery position sent here is the ride's end point from `create`.
        ok(api("/rideApply/rideApplyService.jws?confirmDeliveryRide", "l_key=" + driver.getKey() + "&rideId=" + id
                + "&isFree=0&latitude=39.9152&longitude=116.4665"));
        return id;
    }

    static OrderResultActivity result(String id) {
        // Only the id is filled in; the result screen loads the rest itself. The wait on the
        // delivered label shows that this load has finished.
        com.altavio.models.RouteModel m = new com.altavio.models.RouteModel();
        m.id = id;
        OrderResultActivity r = start(OrderResultActivity.class, "route_model", m);
        assertTrue(until(() -> screen(r).contains("已送达")));
        return r;
    }

    static <A extends Activity> A start(Class<A> type, String extra, java.io.Serializable value) {
        android.content.Intent i = new android.content.Intent(RuntimeEnvironment.getApplication(), type);
        // A null `extra` starts the activity with no extra at all.
        if (extra != null) i.putExtra(extra, value);
        // `setup()` runs the lifecycle through to a resumed, visible activity. The following 800
        // ms settle lets its first requests come back.
        A a = Robolectric.buildActivity(type, i).setup().get();
        settle(800);
        return a;
    }

    /** The next screen the given one starts, waiting for it. */
    static Activity await(Activity from) {
        Activity[] next = new Activity[1];
        // `next` comes from the base test class. The 300 ms settle after it lets the new screen's
        // first posts run.
        assertTrue(until(() -> (next[0] = next(from)) != null));
        settle(300);
        return next[0];
    }

    static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    static void logout() {
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        // Clears both the stored key and the application's user, so screens opened afterwards see
        // no logged-in user.
        PreferenceUtils.putString2(app, "LKEY", "");
        app.setUser(new UserModel());
    }

    /** The rows of the first RouteAdapter list showing under the root, once loaded. */
    static ListView routeList(View root) {
        ListView[] l = new ListView[1];
        // If no list ever shows up, the failure message is all the text under the root.
        assertTrue(texts(root), until(() -> (l[0] = list(root)) != null));
        return l[0];
    }

    static ListView list(View v) {
        // `isShown` needs the view and every ancestor to be visible and attached. A list holding
        // only headers is skipped: for example, a count of 1 with 1 header does not match.
        if (!v.isShown()) return null;
        if (v instanceof ListView && ((ListView) v).getAdapter() != null
                && ((ListView) v).getAdapter().getCount() > ((ListView) v).getHeaderViewsCount()) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    static View row(ListView l, int i) {
        // `i` counts data rows, so the header count is added. With one header, row 0 is adapter
        // position 1.
        return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
    }

    /** MyRouteActivity's first row opened: the screen for the ride's state. */
    static Activity openMyFirstRide() {
        MyRouteActivity my = start(MyRouteActivity.class, null, null);
        ListView list = ((com.altavio.view.pullRefreshView.PullToRefreshListView) my.findViewById(R.id.listView)).getRefreshableView();
        // Checks that the first row's status matches the ride's status in the store. A ride
        // missing from the store, or a stale status, keeps the wait going.
        assertTrue(until(() -> {  // the fresh answer, not a row cached from an earlier load
            if (list.getAdapter() == null || list.getAdapter().getCount() <= list.getHeaderViewsCount()) return false;
            com.altavio.models.RouteModel m = (com.altavio.models.RouteModel) list.getAdapter().getItem(list.getHeaderViewsCount());
            RideApi.Ride r = RideApi.ride(m.id);
            return r != null && r.status == m.status;
        }));
        // Clicking the first row opens a screen that depends on the ride's state. The tests see
        // the waiting, in-progress, detail and result screens reached this way.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.performClick();
        Activity next = await(my);
        settle(500);
        return next;
    }

    /** Publishes through the home map's PublishFragment: role, end picked by place search, time, params, subject. */
    static MainFragmentActivity publish(boolean driver, String endKeyword) {
        // The home activity gets 1.5 s to load its map fragment before PublishFragment's view is
        // used.
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        settle(1500);
        PublishFragment p = fragment(main, PublishFragment.class);
        View root = p.getView();
        // Picks the role first, then opens the end-place search from the end field.
        root.findViewById(driver ? R.id.rb_public_has_car : R.id.rb_public_no_car).performClick();
        root.findViewById(R.id.tv_publish_end).performClick();
        runFor(300);
        pickPlace(root, endKeyword);
        // Confirms the popup that appears after a place is picked, then continues to step 3.
        popup().getContentView().findViewById(R.id.btnOk).performClick();
        runFor(500);
        click(root.findViewById(R.id.ll_publish_root_step_3), "确认发布");
        // The step-4 submit button is tapped only when that step is visible. When it is not, the
        // step-3 confirm alone has to publish the ride.
        if (root.findViewById(R.id.ll_publish_root_step_4).getVisibility() == View.VISIBLE)
            root.findViewById(R.id.btn_publish_submit).performClick();
        return main;
    }

    @Test
    public void driverPublishesRideOnHomeMapAndWaits() throws Exception {
        login(DRIVER);
        MainFragmentActivity main = publish(true, "王府井");
        // The ride is published in the background, so the test waits for it to reach the store
        // before checking its fields.
        assertTrue(until(() -> !RideApi.rides.isEmpty()));
        RideApi.Ride r = RideApi.rides.get(0);
        assertEquals(1, r.type);
        assertEquals(0, r.status);
        // The stored end address must start with the name of the first place the search found.
        assertTrue(r.endAddress, r.endAddress.startsWith("王府井百货大楼"));
        assertTrue(r.fee > 0);
        settle(500);
        assertEquals("发布顺风车已成功", toast());
        Activity waiting = await(main);
        assertTrue(String.valueOf(waiting), waiting instanceof RouteReadyingActivity);
        assertTrue(screen(waiting), screen(waiting).contains("正在通知附近的乘客"));
        // The waiting screen must show the start time exactly as the server's `Db.ago` formats the
        // ride's start.
        assertEquals(server.Db.ago(r.startMillis), ((TextView) waiting.findViewById(R.id.tv_make_appoint_time)).getText().toString());
    }

    @Test
    public void passengerPublishesLongDistanceRideToAnotherCity() throws Exception {
        login(PASSENGER);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        settle(1500);
        View root = fragment(main, PublishFragment.class).getView();
        root.findViewById(R.id.tv_publish_end).performClick();
        settle(300);
        // The city selector is opened twice. The first time the test backs out and checks that the
        // picker closes. The second time it searches and picks a city.
        root.findViewById(R.id.tv_addr_type).performClick();
        Activity left = await(main);
        tap(left.findViewById(R.id.tv_left_back));
        assertTrue(left.isFinishing());
        root.findViewById(R.id.tv_addr_type).performClick();
        Activity cities = await(main);
        ((EditText) cities.findViewById(R.id.et_search)).setText("上海");
        se.emilsjolander.stickylistheaders.StickyListHeadersListView l = cities.findViewById(R.id.stickyListView);
        // Waits until the filtered list's first item is the searched city name, then clicks
        // position 0 of the wrapped list.
        assertTrue(screen(cities), until(() -> l.getAdapter() != null && "上海".equals(l.getAdapter().getItem(0))));
        l.getWrappedList().performItemClick(null, 0, 0);
        assertTrue(cities.isFinishing());
        assertEquals("上海", ((TextView) root.findViewById(R.id.tv_addr_type)).getText().toString());
        pickPlace(root, "外滩");
        PopupWindow pop = popup();
        // One tap on the count button takes the seat count to the 2 that is asserted below.
        pop.getContentView().findViewById(R.id.tv_count_add).performClick();
        pop.getContentView().findViewById(R.id.btnOk).performClick();
        settle(500);
        click(root.findViewById(R.id.ll_publish_root_step_3), "确认发布");
        assertTrue(toast(), until(() -> !RideApi.rides.isEmpty()));
        RideApi.Ride r = RideApi.rides.get(0);
        // Type 2 is a passenger's request, and `distanceType` 2 is the long-distance kind chosen
        // by switching city.
        assertEquals(2, r.type);
        assertEquals(2, r.distanceType);
        assertEquals(2, r.number);
        assertTrue(r.endAddress, r.endAddress.startsWith("外滩"));
        // `peek` leaves the started intent queued, and `getNextStartedActivity` then takes it for
        // the class check.
        assertTrue(until(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null));
        assertEquals(RouteReadyingActivity.class.getName(), org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passengerGrabsPublishedRideDriverConfirmsArrivalBothSeeEndedRide() throws Exception {
        login(DRIVER);
        MainFragmentActivity main = publish(true, "国贸");
        // The driver's waiting screen must have been started before the test switches to the
        // passenger.
        assertTrue(until(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null));
        assertEquals(RouteReadyingActivity.class.getName(), org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(until(() -> !RideApi.rides.isEmpty()));
        String id = RideApi.rides.get(0).id;
        // From here on the app user is the passenger, who grabs the driver's ride from its detail
        // screen.
        UserModel passenger = login(PASSENGER);
        RouteDetailActivity detail = start(RouteDetailActivity.class, "id", id);
        assertTrue(until(() -> detail.findViewById(R.id.bt_catch) != null));
        detail.findViewById(R.id.bt_catch).performClick();
        clickDialog("确认抢单");
        assertTrue(until(() -> RideApi.ride(id).status == 1));
        assertEquals(passenger.getId(), RideApi.ride(id).taker.id);
        Activity doing = await(detail);
        assertTrue(String.valueOf(doing), doing instanceof OrderDoingActivity);
        // The detail screen closes once the in-progress screen opens.
        assertTrue(detail.isFinishing());
        tap(doing.findViewById(R.id.bt_tel));
        // The passenger's call button dials the driver's phone, the number used as the login name.
        assertEquals("tel:" + DRIVER, org.robolectric.Shadows.shadowOf(doing).getNextStartedActivity().getDataString());

        // Switching back to the driver. Their first ride now opens as the detail screen with the
        // arrival button.
        login(DRIVER);
        Activity routing = openMyFirstRide();
        assertTrue(String.valueOf(routing), routing instanceof RouteDetailActivity);
        assertTrue(until(() -> routing.findViewById(R.id.bt_reach) != null));
        routing.findViewById(R.id.bt_reach).performClick();
        clickDialog("确认送达");
        // Status 2 is set by the driver's arrival confirmation.
        assertTrue(until(() -> RideApi.ride(id).status == 2));
        Activity result = await(routing);
        assertTrue(String.valueOf(result), result instanceof OrderResultActivity);
        assertTrue(until(() -> screen(result).contains("已送达")));
        assertTrue(screen(result), screen(result).contains("乘客：演示乘客"));

        // The passenger's first ride now opens straight to the result screen, which shows the
        // driver's name.
        login(PASSENGER);
        Activity seen = openMyFirstRide();
        assertTrue(String.valueOf(seen), seen instanceof OrderResultActivity);
        assertTrue(until(() -> screen(seen).contains("已送达") && screen(seen).contains("车主：演示用户")));
    }

    @Test
    public void passengersRideIsBoostedGrabbedThenCancelledWithReason() throws Exception {
        // The passenger creates a request, and the driver boosts it and then grabs it from the
        // detail screen.
        String id = create(login(PASSENGER), 2);
        login(DRIVER);
        RouteDetailActivity detail = start(RouteDetailActivity.class, "id", id);
        assertTrue(until(() -> detail.findViewById(R.id.bt_crowdfunding) != null));
        detail.findViewById(R.id.bt_crowdfunding).performClick();
        // The boost adds exactly one fund entry. Its amount is chosen by the server and read back
        // here.
        assertTrue(until(() -> RideApi.ride(id).funds.size() == 1));
        double amount = RideApi.ride(id).funds.get(0).amount;
        // The boost button is turned off once the boost is done.
        assertTrue(until(() -> !detail.findViewById(R.id.bt_crowdfunding).isEnabled()));
        settle(500);
        detail.findViewById(R.id.bt_catch).performClick();
        clickDialog("确认抢单");
        assertTrue(until(() -> RideApi.ride(id).status == 1));
        assertTrue(until(() -> detail.findViewById(R.id.bt_reach) != null));
        tap(detail.findViewById(R.id.bt_tel));
        assertEquals("tel:" + PASSENGER, org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity().getDataString());
        // Back from the detail screen closes it before the app user is switched to the passenger.
        tap(detail.findViewById(R.id.tv_left_back));
        assertTrue(detail.isFinishing());

        login(PASSENGER);
        Activity doing = openMyFirstRide();
        assertTrue(String.valueOf(doing), doing instanceof OrderDoingActivity);
        // The in-progress screen shows the boost as a minus amount, formatted the same way as
        // `NumUtils.formatFloat`.
        assertTrue(screen(doing), screen(doing).contains("-" + com.altavio.utils.NumUtils.formatFloat((float) amount)));
        doing.findViewById(R.id.tv_order_doing_cancel).performClick();
        clickDialog("联系过了");
        Activity cancel = await(doing);
        ViewGroup labels = cancel.findViewById(R.id.rule_my_labels);
        assertTrue(until(() -> labels.getChildCount() > 0));
        // Confirm stays off until a reason is picked, and the driver's reason list is hidden for
        // the passenger.
        assertFalse(cancel.findViewById(R.id.btn_sure).isEnabled());
        assertFalse(cancel.findViewById(R.id.rule_driver_labels).isShown());
        click(labels, "行程有变");
        assertTrue(cancel.findViewById(R.id.btn_sure).isEnabled());
        cancel.findViewById(R.id.btn_sure).performClick();
        clickDialog("确定");
        assertTrue(until(() -> RideApi.ride(id).status == -1));
        assertEquals("行程有变", RideApi.ride(id).cancelReason.get("reason"));
        // The chosen reason is stored together with reason type "1".
        assertEquals("1", RideApi.ride(id).cancelReason.get("cancelReasonType"));
        // The cancel screen closes only after a delay, which is what this settle waits for before
        // checking.
        settle(1700);
        assertTrue(cancel.isFinishing());
        Activity result = await(cancel);
        assertTrue(String.valueOf(result), result instanceof OrderResultActivity);
        assertTrue(until(() -> screen(result).contains("订单已取消") && screen(result).contains("取消原因：行程有变")));
    }

    @Test
    public void guestGoesFromTheEntryScreenToOpenRidesAndOpensOne() throws Exception {
        String id = create(login(PASSENGER), 2);
        logout();
        // The entry screen, with the guest-login button found by its string resource.
        Activity entry = start(com.altavio.activitys.user.LoginRegActivity.class, null, null);
        click(entry.getWindow().getDecorView(), entry.getString(R.string.visitor_login));
        Activity guest = await(entry);
        assertTrue(String.valueOf(guest), guest instanceof com.altavio.activitys.VisitorActivity);
        assertTrue(screen(guest).contains("游客登录"));
        click(guest.getWindow().getDecorView(), "注册");
        // Tapping the register text on the guest screen starts the first registration screen.
        assertEquals(com.altavio.activitys.user.RegisterNew1Activity.class.getName(), org.robolectric.Shadows.shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        // Exactly one open ride is listed: the one just created, since the ride list was emptied
        // before the test.
        ListView rows = routeList(guest.findViewById(R.id.ll_content));
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
        // The row's left part is what opens the detail screen, which receives the ride as its
        // "model" extra.
        row(rows, 0).findViewById(R.id.ll_left).performClick();
        Activity detail = await(guest);
        assertTrue(String.valueOf(detail), detail instanceof RouteDetailActivity);
        assertEquals(id, ((com.altavio.models.RouteModel) detail.getIntent().getSerializableExtra("model")).id);
    }

    @Test
    public void openRideRowShowsTheOwnersStarSign() throws Exception {
        create(login(PASSENGER), 2);
        logout();
        Activity guest = start(com.altavio.activitys.VisitorActivity.class, null, null);
        // The owner's star sign is shown in the list row of a guest's view.
        TextView star = row(routeList(guest.findViewById(R.id.ll_content)), 0).findViewById(R.id.tv_star);
        assertEquals(View.VISIBLE, star.getVisibility());
        assertEquals("狮子座", star.getText().toString());
    }

    @Test
    public void myRidesArePulledDownToRefresh() throws Exception {
        UserModel me = login(PASSENGER);
        create(me, 2);
        MyRouteActivity my = start(MyRouteActivity.class, null, null);
        com.altavio.view.pullRefreshView.PullToRefreshListView pull = my.findViewById(R.id.listView);
        ListView list = pull.getRefreshableView();
        // Waits for one data row before the second ride is created behind the list's back.
        assertTrue(until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1));
        create(me, 2);
        long t = android.os.SystemClock.uptimeMillis();
        // Drags from y 50 down to 400 in four moves, 350 px in all. The header must show its
        // "release to refresh" text before the finger lifts.
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 400; y += 100) pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        assertTrue(texts(pull), texts(pull).contains("松开后刷新"));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
        // After release the list must reload to two rows and the header must return to its idle
        // text.
        assertTrue(until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2 && texts(pull).contains("下拉可以刷新")));
    }

    @Test
    public void nearbyPageListsOthersRidesSortsThemAndByTheWayAsksForACommonRoute() throws Exception {
        create(login(DRIVER), 1);
        login(PASSENGER);
        // With extra `type` 1 this screen lists other users' rides. The driver's ride is shown to
        // the logged-in passenger.
        com.altavio.activitys.VisitorActivity near = start(com.altavio.activitys.VisitorActivity.class, "type", 1);
        ListView rows = routeList(near.findViewById(R.id.viewPager));
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
        // Climbs from the list to the page that holds the sort title. The title sits a few levels
        // above the list.
        View page = (View) rows.getParent().getParent();
        while (page.findViewById(R.id.rl_hot_title) == null) page = (View) page.getParent();
        page.findViewById(R.id.rl_hot_title).performClick();
        // The sort popup has four options. `texts` ends each text with a newline, which gives this
        // exact string.
        assertEquals("默认排序\n按日期\n按性别\n按距离\n", texts(popup().getContentView()));
        popup().getContentView().findViewById(R.id.rl_choose_2).performClick();
        // Picking the second option puts its title into the header.
        assertEquals(near.getString(R.string.title_choose_2), ((TextView) page.findViewById(R.id.tv_hot_title)).getText().toString());
        assertTrue(until(() -> list(near.findViewById(R.id.viewPager)) != null));
        near.findViewById(R.id.tv_by_way).performClick();
        settle(1500);
        // The by-the-way tab asks for a common route and offers a button that opens the
        // route-setting screen.
        assertTrue(screen(near), screen(near).contains(near.getString(R.string.add_tip_driver)));
        click(near.getWindow().getDecorView(), near.getString(R.string.route_line_set));
        assertEquals(com.altavio.activitys.fragmentactivity.LineFragmentActivity.class.getName(), org.robolectric.Shadows.shadowOf(near).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commonRouteIsAddedSwitchedOffAndDeleted() throws Exception {
        UserModel me = login(DRIVER);
        // `haveSetLine` false opens the add-route form. The test waits for the start field to be
        // filled in before picking the end.
        com.altavio.activitys.fragmentactivity.LineFragmentActivity lines = start(com.altavio.activitys.fragmentactivity.LineFragmentActivity.class, "haveSetLine", false);
        View root = lines.findViewById(R.id.fl_content);
        assertTrue(until(() -> ((TextView) root.findViewById(R.id.tv_where_start)).length() > 0));
        root.findViewById(R.id.ll_add_end).performClick();
        pickPlace(root, "国贸");
        assertTrue(until(() -> root.findViewById(R.id.btn_save).isEnabled()));
        root.findViewById(R.id.btn_save).performClick();
        assertTrue(toast(), until(() -> "保存成功".equals(toast())));
        // Saving shows a toast and closes the screen. The new route must then be on the server's
        // list with the picked end address.
        assertTrue(until(lines::isFinishing));
        assertEquals(1, api1("list", me).length());
        org.json.JSONObject line = api1("list", me).getJSONObject(0);
        assertTrue(line.toString(), line.getString("endAddress").startsWith("国贸大厦"));

        // `haveSetLine` true opens the list of saved routes.
        com.altavio.activitys.fragmentactivity.LineFragmentActivity set = start(com.altavio.activitys.fragmentactivity.LineFragmentActivity.class, "haveSetLine", true);
        ListView l = set.findViewById(R.id.lv_route_line);
        assertTrue(screen(set), until(() -> l.getAdapter().getCount() == 1));
        // The row view comes from the adapter and is never attached. Its switch and click rely on
        // listeners the adapter sets.
        View item = l.getAdapter().getView(0, null, l);
        item.findViewById(R.id.ll_switch).performClick();
        // Turning the switch off sets the route's status to 0, both in the adapter's model and on
        // the server.
        assertTrue(until(() -> ((com.altavio.models.LineModel) l.getAdapter().getItem(0)).status == 0));
        assertEquals(0, api1("list", me).getJSONObject(0).getInt("status"));
        item.performClick();
        settle(500);
        tap(set.findViewById(R.id.tv_left_back));
        settle(500);
        // The list is looked up again after going back, and the test waits until it is shown with
        // its one route.
        ListView again = set.findViewById(R.id.lv_route_line);
        assertTrue(screen(set), until(() -> again.isShown() && again.getAdapter().getCount() == 1));
        again.getAdapter().getView(0, null, again).performClick();
        settle(500);
        // Delete from the route's own screen asks for confirmation. After it the server's list is
        // empty, and one more back closes the screen.
        set.findViewById(R.id.btn_delete).performClick();
        clickDialog("确定");
        assertTrue(toast(), until(() -> "删除成功".equals(toast())));
        assertEquals(0, api1("list", me).length());
        settle(800);
        tap(set.findViewById(R.id.tv_left_back));
        assertTrue(set.isFinishing());
    }

    static org.json.JSONArray api1(String verb, UserModel u) {
        try {
            // Posts only the key, with the action taken from `verb`, and returns the answer's
            // "list" array. Checked exceptions become AssertionErrors so callers need no `throws`
            // or `try`.
            return api("/route/commonRouteService.jws?" + verb, "l_key=" + u.getKey()).getJSONArray("list");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void passengerPraisesArrivedRideWithAStockMessage() throws Exception {
        String id = arrived();
        OrderResultActivity r = result(id);
        assertTrue(screen(r), screen(r).contains("车主：演示用户"));
        // The praise button opens a grid of stock messages to pick from.
        click(r.getWindow().getDecorView(), "评价Ta");
        Activity pick = await(r);
        android.widget.GridView grid = pick.findViewById(R.id.gv_msg);
        assertTrue(toast() + screen(pick), until(() -> grid.getAdapter().getCount() > 0));
        // Picks the second message, index 1, and remembers its text to compare with what the
        // server stores.
        String msg = (String) grid.getAdapter().getItem(1);
        grid.getAdapter().getView(1, null, grid).performClick();
        pick.findViewById(R.id.tv_submit).performClick();
        assertTrue(pick.isFinishing());
        // Status 3 follows a praise. After it the result screen shows the finished state and the
        // message, and the praise button is gone.
        assertTrue(until(() -> RideApi.ride(id).status == 3));
        assertEquals(msg, RideApi.ride(id).praise);
        assertTrue(toast() + screen(r), until(() -> screen(r).contains("已完成") && screen(r).contains("评价：" + msg)));
        assertTrue(view(r.getWindow().getDecorView(), "评价Ta") == null);
    }

    @Test
    public void passengerComplainsAboutArrivedRide() throws Exception {
        String id = arrived();
        OrderResultActivity r = result(id);
        click(r.getWindow().getDecorView(), "投诉");
        Activity complain = await(r);
        ViewGroup reasons = complain.findViewById(R.id.ll_blacks);
        assertTrue(until(() -> reasons.getChildCount() > 0));
        click(reasons, "绕路");
        complain.findViewById(R.id.btn_sure).performClick();
        clickDialog("确定");
        // A complaint is stored with its reason, shown on the next screen, and afterwards replaces
        // the complain button on the result screen.
        assertTrue(until(() -> RideApi.ride(id).complaints.size() == 1));
        assertEquals("绕路", RideApi.ride(id).complaints.get(0).get("reason"));
        Activity done = await(complain);
        assertTrue(screen(done), screen(done).contains("绕路"));
        OrderResultActivity again = result(id);
        assertTrue(until(() -> screen(again).contains("已投诉：绕路") && view(again.getWindow().getDecorView(), "投诉") == null));
    }

    @Test
    public void eachSidesComplaintScreenNamesTheOtherSide() throws Exception {
        String id = arrived();
        // Each entry holds a side's phone, the screen title naming the other side, and a reason
        // offered only to that side. Both sides look at the same delivered ride.
        for (String[] side : new String[][]{{PASSENGER, "投诉车主", "绕路"}, {DRIVER, "投诉乘客", "爽约"}}) {
            login(side[0]);
            OrderResultActivity r = result(id);
            click(r.getWindow().getDecorView(), "投诉");
            Activity complain = await(r);
            ViewGroup reasons = complain.findViewById(R.id.ll_blacks);
            assertTrue(until(() -> reasons.getChildCount() > 0));
            assertTrue(screen(complain), screen(complain).contains(side[1]) && view(reasons, side[2]) != null);
        }
    }

    @Test
    public void endedRideShowsPaymentBreakdown() throws Exception {
        String id = arrived();
        OrderResultActivity r = result(id);
        // The 12.5 fee from `create` shows up on the result screen and on both amounts of the
        // breakdown.
        assertTrue(screen(r), screen(r).contains("车费：12.5元"));
        click(r.getWindow().getDecorView(), "费用明细");
        Activity pay = await(r);
        assertEquals("12.5", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("12.5元", ((TextView) pay.findViewById(R.id.tv_play_money)).getText().toString());
    }

    @Test
    public void freeRidesBreakdownShowsTheWaivedFare() throws Exception {
        UserModel driver = login(DRIVER);
        String id = create(driver, 1);
        ok(api("/rideApply/rideApplyService.jws?apply", "l_key=" + login(PASSENGER).getKey() + "&rideId=" + id));
        // `isFree=1` waives the fare, and no delivery position is sent.
        ok(api("/rideApply/rideApplyService.jws?confirmDeliveryRide", "l_key=" + driver.getKey() + "&rideId=" + id + "&isFree=1"));
        OrderResultActivity r = result(id);
        assertTrue(screen(r), screen(r).contains("免费") && !screen(r).contains("车费："));
        click(r.getWindow().getDecorView(), "费用明细");
        Activity pay = await(r);
        // The breakdown shows the waived fare as a minus amount, while the paid line still shows
        // the full 12.5.
        assertEquals("-12.5元", ((TextView) pay.findViewById(R.id.tv_driver_free)).getText().toString());
        assertEquals("12.5元", ((TextView) pay.findViewById(R.id.tv_play_money)).getText().toString());
    }

    @Test
    public void rideDetailMeasuresFromWhereTheListWasAsked() throws Exception {
        create(login(DRIVER), 1);
        // The passenger's server-side user record gets a position far from the device before the
        // list is loaded.
        server.Db.User me = server.Db.byPhone(PASSENGER);
        me.latitude = 31.2240;  // last seen in Shanghai; the device is in Beijing
        me.longitude = 121.4690;
        login(PASSENGER);
        com.altavio.activitys.VisitorActivity near = start(com.altavio.activitys.VisitorActivity.class, "type", 1);
        ListView rows = routeList(near.findViewById(R.id.viewPager));
        row(rows, 0).findViewById(R.id.ll_left).performClick();
        Activity detail = await(near);
        settle(1500);
        // Expects the distance from where the list was asked (39.915, 116.404) to the ride's
        // start, not from the stored position. The two points are roughly 14 m apart, and the cast
        // to int truncates the metres.
        int metres = (int) ((float) server.Db.km(39.915, 116.404, 39.9151, 116.4039) * 1000);
        assertEquals(detail.getString(R.string.distance_m, metres), ((TextView) detail.findViewById(R.id.tv_distance)).getText().toString());
    }

    @Test
    public void otherPartysBoostGrabCancelAndArrivalRaiseTheRideDialog() throws Exception {
        UserModel driver = login(DRIVER), me = login(PASSENGER);
        String id = create(me, 2), dropped = create(me, 2);
        // Logs in to the chat client so that pushed notices about the ride can reach the app.
        com.easemob.chat.EMChatManager.getInstance().login(me.getLoginName(), "123456", null);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo(); // what a device reports
        task.topActivity = main.getComponentName();
        // Makes the activity manager report the home screen as the top task.
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) main.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.List.of(task));
        settle(1000);
        // Each step is a request by the driver, the ride it targets and the text the dialog must
        // show. `dropped` is taken and then cancelled. `id` is boosted, then taken, then
        // delivered.
        String[][] steps = {{"/rideCrowdfunding/rideCrowdfundingService.jws?add", id, "演示用户为你的顺风车助力"},
                {"/rideApply/rideApplyService.jws?apply", dropped, "你的顺风车订单已被演示用户接单"},
                {"/ride/rideService.jws?cancel", dropped, "演示用户取消了顺风车订单"},
                {"/rideApply/rideApplyService.jws?apply", id, "你的顺风车订单已被演示用户接单"},
                {"/rideApply/rideApplyService.jws?confirmDeliveryRide", id, "车主已确认送达，本次车费12.5元"}};
        Activity d = null;
        for (String[] step : steps) {
            // Every step is posted with the driver's key, whatever the action.
            ok(api(step[0], "l_key=" + driver.getKey() + "&rideId=" + step[1]));
            d = await(main);
            assertTrue(String.valueOf(d), d instanceof com.altavio.activitys.DialogActivity);
            settle(500);
            String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(shown, shown.contains(step[2]));
            // Every dialog except the last is dismissed. The last one stays open for its go-to
            // button, and the reference comparison finds the last array element.
            if (step != steps[steps.length - 1]) clickDialog("知道了");
        }
        clickDialog("前往");
        Activity next = await(d);
        assertTrue(String.valueOf(next), next instanceof OrderResultActivity);
        // The result screen gets the ride with status 2, the delivered state.
        assertEquals(2, ((com.altavio.models.RouteModel) next.getIntent().getSerializableExtra("route_model")).status);
    }

    @Test
    public void waitingRideIsCancelledFromTheWaitingScreen() throws Exception {
        String id = create(login(PASSENGER), 2);
        Activity waiting = openMyFirstRide();
        assertTrue(String.valueOf(waiting), waiting instanceof RouteReadyingActivity);
        // An untaken passenger request opens as the waiting screen with its waiting text.
        assertTrue(screen(waiting), screen(waiting).contains("正在为你预约顺风车"));
        waiting.findViewById(R.id.tv_make_appoint_cancel).performClick();
        clickDialog("确认取消");
        // Cancelling sets status -1, closes the screen and shows a success toast.
        assertTrue(until(() -> RideApi.ride(id).status == -1));
        assertTrue(until(waiting::isFinishing));
        assertEquals("取消顺风车成功", toast());
    }

    @Test
    public void ownerThanksTheBoosterOfHerEndedRide() throws Exception {
        String id = create(login(PASSENGER), 2);
        UserModel driver = login(DRIVER);
        // Boost, take and deliver are posted in this order, each with the driver's key, and each
        // must succeed.
        for (String verb : new String[]{"/rideCrowdfunding/rideCrowdfundingService.jws?add", "/rideApply/rideApplyService.jws?apply",
                "/rideApply/rideApplyService.jws?confirmDeliveryRide"}) ok(api(verb, "l_key=" + driver.getKey() + "&rideId=" + id));
        login(PASSENGER);
        OrderResultActivity r = result(id);
        click(r.getWindow().getDecorView(), "助力详情");
        Activity users = await(r);
        ListView l = users.findViewById(R.id.lv_funding_user);
        // The boost list holds exactly one user, the driver.
        assertEquals(1, l.getAdapter().getCount());
        View row = l.getAdapter().getView(0, null, l);
        assertTrue(texts(row), texts(row).contains("演示用户"));
        click(row, "感谢TA");
        // Thanking marks the fund as sent (`hasSend` 1) and changes the row's label.
        assertTrue(until(() -> RideApi.ride(id).funds.get(0).hasSend == 1));
        assertTrue(until(() -> "已感谢".equals(((TextView) row.findViewById(R.id.tv_funding_tks)).getText().toString())));
    }

    @Test
    public void olderFullScreenPublisherPublishesACityRide() throws Exception {
        login(PASSENGER);
        com.altavio.activitys.AppointPublishActivity a = start(com.altavio.activitys.AppointPublishActivity.class, null, null);
        View root = a.getWindow().getDecorView();
        // Waits until the start field has been filled in.
        assertTrue(until(() -> ((TextView) a.findViewById(R.id.tv_appoint_publish_start)).length() > 0));
        a.findViewById(R.id.rb_appoint_public_has_car).performClick();
        // The driver role shows the car-check prompt for this passenger. Switching back to
        // passenger shows the end field.
        assertTrue(a.findViewById(R.id.tv_appoint_publish_carer_auth).isShown());
        a.findViewById(R.id.rb_appoint_public_no_car).performClick();
        assertTrue(a.findViewById(R.id.tv_appoint_publish_end).isShown());
        a.findViewById(R.id.tv_appoint_publish_end).performClick();
        settle(300);
        pickPlace(root, "国贸");
        popup().getContentView().findViewById(R.id.btnOk).performClick();
        // Submit is tapped twice with a short pause between. The checks below only require that a
        // city request was published and the waiting screen opened.
        a.findViewById(R.id.btn_appoint_publish_submit).performClick();
        settle(300);
        a.findViewById(R.id.btn_appoint_publish_submit).performClick();
        assertTrue(toast(), until(() -> !RideApi.rides.isEmpty()));
        assertEquals(2, RideApi.rides.get(0).type);
        assertEquals(1, RideApi.rides.get(0).distanceType);
        assertTrue(await(a) instanceof RouteReadyingActivity);
    }

    @Test
    public void olderPublisherPicksARecentPlaceWithoutDistrictDropsARecordingAndOpensTheFeeRule() throws Exception {
        login(PASSENGER);
        // One stored recent place whose fields are separated by '#': name, address,
        // "latitude,longitude" and city. The field after the city is empty.
        PreferenceUtils.putString2(RuntimeEnvironment.getApplication(), "search_record", "国贸大厦#建国门外大街1号#39.9152,116.4665#北京市#");
        com.altavio.activitys.AppointPublishActivity a = start(com.altavio.activitys.AppointPublishActivity.class, null, null);
        assertTrue(until(() -> ((TextView) a.findViewById(R.id.tv_appoint_publish_start)).length() > 0));
        a.findViewById(R.id.tv_appoint_publish_end).performClick();
        settle(300);
        // With nothing typed, the first shown list is the recent-place list holding that one
        // entry.
        ListView recent = list(a.getWindow().getDecorView());
        recent.getAdapter().getView(0, null, recent).performClick();
        popup().getContentView().findViewById(R.id.btnOk).performClick();
        assertTrue(until(() -> ((TextView) a.findViewById(R.id.tv_appoint_publish_money)).length() > 0));
        // External storage is reported as mounted so the voice button starts recording.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        View voice = a.findViewById(R.id.btn_appoint_publish_voice_start);
        long t = android.os.SystemClock.uptimeMillis();
        // Pressing the voice button takes a wake lock, and a cancel gesture releases it.
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        a.findViewById(R.id.rl_appoint_publish_money_root).performClick();
        Activity fee = await(a);
        String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) fee.findViewById(R.id.webView)).getLastLoadedUrl();
        // Takes the number after "distance=" from the loaded URL. For example,
        // "...distance=7.3&..." gives 7.3. If the URL has no such part, the whole URL is left and
        // `parseFloat` throws.
        float km = Float.parseFloat(url.replaceAll(".*distance=([0-9.]+).*", "$1"));
        assertTrue(url, km > 1);
        // The served fee page must show the estimated fare that `RideApi.fare` gives for that
        // distance with the first argument 1.
        assertTrue(AccountTest.served(url).contains("预估车费：" + RideApi.fare(1, km) + "元"));
    }

    static EditText findEdit(View v) {
        // Returns the first shown edit field found depth-first, or null if there is none.
        if (v instanceof EditText && v.isShown()) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = findEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    static UserModel third() throws Exception {
        // Adds the third account to the server's users only if it is missing, so repeated calls
        // are harmless. The method also logs in as that user, which switches the app user.
        if (server.Db.byPhone("13800000003") == null) server.Db.users.add(new server.Db.User("13800000003", "123456", "第三人", "2"));
        return login("13800000003");
    }

    /** The ride's detail opened by the passenger, then taken away by someone else before the grab. */
    static void grabLate(String id, Runnable meanwhile) {
        // Opens the detail screen and waits for the grab button. `meanwhile` then changes the ride
        // on the server before the grab is confirmed.
        RouteDetailActivity detail = start(RouteDetailActivity.class, "id", id);
        assertTrue(until(() -> detail.findViewById(R.id.bt_catch) != null));
        meanwhile.run();
        detail.findViewById(R.id.bt_catch).performClick();
        clickDialog("确认抢单");
        assertTrue(until(detail::isFinishing));
    }

    @Test
    public void grabbingARideTakenOrCancelledMeanwhileClosesTheScreen() throws Exception {
        // `third()` logs in as the third user, so `login(PASSENGER)` afterwards makes the
        // passenger the one grabbing.
        UserModel driver = login(DRIVER), other = third();
        String taken = create(driver, 1), cancelled = create(driver, 1);
        login(PASSENGER);
        grabLate(taken, () -> {
            try { ok(api("/rideApply/rideApplyService.jws?apply", "l_key=" + other.getKey() + "&rideId=" + taken)); } catch (Exception e) { throw new AssertionError(e); }
        });
        assertEquals("订单已被抢！", toast());
        // The other user keeps the ride, and the late grab only shows a toast and closes the
        // screen.
        assertEquals(other.getId(), RideApi.ride(taken).taker.id);
        grabLate(cancelled, () -> {
            try { ok(api("/ride/rideService.jws?cancel", "l_key=" + driver.getKey() + "&rideId=" + cancelled)); } catch (Exception e) { throw new AssertionError(e); }
        });
        assertEquals("订单已经取消", toast());
        assertEquals(-1, RideApi.ride(cancelled).status);
    }

    @Test
    public void userWithoutAuditedCarCannotDrive() throws Exception {
        UserModel me = login(PASSENGER);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        settle(1500);
        View root = fragment(main, PublishFragment.class).getView();
        // The role choice is visible. Choosing the driver role shows the car-check prompt and
        // hides the publish form.
        assertTrue(root.findViewById(R.id.rg_public_car).isShown());
        root.findViewById(R.id.rb_public_has_car).performClick();
        assertTrue(root.findViewById(R.id.tv_publish_carer_auth).isShown());
        assertEquals(View.GONE, root.findViewById(R.id.rl_publish_body_root).getVisibility());
        root.findViewById(R.id.tv_publish_carer_auth).performClick();
        assertTrue(await(main) instanceof com.altavio.activitys.user.CarInfoActivity);
        String start = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() + 3600_000);
        // The server also refuses a driver's ride from this account, with its car-check message.
        assertEquals("请先认证车辆，再发布车主行程", error(api("/ride/rideService.jws?create", "l_key=" + me.getKey()
                + "&type=1&distanceType=1&startTime=" + start + "&startAddress=a&startAddressLatitude=39.9&startAddressLongitude=116.4"
                + "&endAddress=b&endAddressLatitude=39.95&endAddressLongitude=116.45")));

        // A passenger request by the third user, opened by the passenger, who has no checked car.
        String request = create(third(), 2);
        login(PASSENGER);
        RouteDetailActivity detail = start(RouteDetailActivity.class, "id", request);
        assertTrue(until(() -> detail.findViewById(R.id.bt_catch) != null));
        detail.findViewById(R.id.bt_catch).performClick();
        clickDialog("确认抢单");
        // The grab leads to a second dialog, and the test waits for its button to appear before
        // tapping it.
        assertTrue(until(() -> view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "完善资料") != null));
        clickDialog("完善资料");
        assertTrue(String.valueOf(detail), await(detail) instanceof com.altavio.activitys.user.CarInfoActivity);
        // The ride stays untaken (status 0) because the grab never went through.
        assertEquals(0, RideApi.ride(request).status);
    }

    @Test
    public void arrivalAndCancellingFollowTheRidesState() throws Exception {
        String id = arrived();
        UserModel passenger = login(PASSENGER);
        // A delivered ride can no longer be cancelled.
        assertEquals("订单已完成，不能取消", error(api("/ride/rideService.jws?cancel", "l_key=" + passenger.getKey() + "&rideId=" + id)));
        String open = create(login(DRIVER), 1);
        // Confirming arrival of a ride nobody has taken is refused, and so is confirming by the
        // passenger. Boosting one's own ride is refused as well.
        assertEquals("订单状态已改变", error(api("/rideApply/rideApplyService.jws?confirmDeliveryRide", "l_key=" + login(DRIVER).getKey() + "&rideId=" + open)));
        ok(api("/rideApply/rideApplyService.jws?apply", "l_key=" + passenger.getKey() + "&rideId=" + open));
        assertEquals("只有车主可以确认送达", error(api("/rideApply/rideApplyService.jws?confirmDeliveryRide", "l_key=" + passenger.getKey() + "&rideId=" + open)));
        assertEquals("不能为自己助力", error(api("/rideCrowdfunding/rideCrowdfundingService.jws?add", "l_key=" + passenger.getKey() + "&rideId=" + create(passenger, 2))));
    }

    @Test
    public void passengerWithoutRideUnderWayLeavesTheRideScreen() throws Exception {
        login(PASSENGER);
        // Started with no extra and no ride under way, the in-progress screen closes itself.
        OrderDoingActivity doing = start(OrderDoingActivity.class, null, null);
        assertTrue(until(doing::isFinishing));
    }

    @Test
    public void feeRulePageShowsTheRideCalculation() throws Exception {
        login(PASSENGER);
        android.content.Intent i = new android.content.Intent(RuntimeEnvironment.getApplication(), com.altavio.activitys.AppointMoneyComputeActivity.class);
        // Sets the three extras the fee page reads: distance in km, city and distance type.
        i.putExtra("total_km", 12.5f).putExtra("city", "北京市").putExtra("distance_type", 2);
        Activity a = Robolectric.buildActivity(com.altavio.activitys.AppointMoneyComputeActivity.class, i).setup().get();
        String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
        // The loaded URL must carry the city as a percent-encoded query value and the distance,
        // and must end with the distance type.
        assertTrue(url, url.contains("city=%E5%8C%97%E4%BA%AC%E5%B8%82") && url.contains("distance=12.5") && url.endsWith("distanceType=2"));
    }
}
