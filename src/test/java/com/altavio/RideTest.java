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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class RideTest extends AppTest {
    static final String DRIVER = "13800000001", PASSENGER = "13800000002";

    @Before
    public void clearRides() {
        RideApi.rides.clear();
    }

    /** Like waitFor, but lets the looper's clock run on too (delayed posts and refresh animations). */
    static boolean until(java.util.function.BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            runFor(100);
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return condition.getAsBoolean();
    }

    static void settle(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            runFor(100);
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /** Sets what LoginNewActivity sets after the server's login answer. */
    static UserModel login(String phone) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8082/user/userService.jws?login").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("loginName=" + phone + "&password=123456").getBytes(StandardCharsets.UTF_8));
        }
        JSONObject obj = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("obj");
        UserModel m = new UserModel();
        m.setDatas(obj);
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        PreferenceUtils.putString2(app, "LKEY", m.getKey());
        app.setUser(m);
        return m;
    }

    static <T> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment c : f.getChildFragmentManager().getFragments()) if (type.isInstance(c)) return type.cast(c);
        }
        return null;
    }

    /** The first shown view whose text is the given one. */
    static View view(View root, String text) {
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
        v.performClick();
        runFor(500);
    }

    static void clickDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        click(d.getWindow().getDecorView(), text);
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static JSONObject api(String verbPath, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8082" + verbPath).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A city ride from 天安门 to 国贸大厦 published by the logged-in user of the key; its id. */
    static String create(UserModel u, int type) throws Exception {
        String start = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() + 3600_000);
        JSONObject j = api("/ride/rideService.jws?create", "l_key=" + u.getKey() + "&type=" + type + "&distanceType=1&startTime="
                + start + "&startAddress=天安门,东城区&startAddressLatitude=39.9151&startAddressLongitude=116.4039"
                + "&endAddress=国贸大厦,朝阳区&endAddressLatitude=39.9152&endAddressLongitude=116.4665&fee=12.5&subject=上班");
        assertEquals(j.toString(), 0, j.getJSONObject("error").getInt("err_code"));
        return j.getJSONObject("obj").getString("id");
    }

    static <A extends Activity> A start(Class<A> type, String extra, java.io.Serializable value) {
        android.content.Intent i = new android.content.Intent(RuntimeEnvironment.getApplication(), type);
        if (extra != null) i.putExtra(extra, value);
        A a = Robolectric.buildActivity(type, i).setup().get();
        settle(800);
        return a;
    }

    static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** MyRouteActivity's first row opened: the screen for the ride's state. */
    static Activity openMyFirstRide() {
        MyRouteActivity my = start(MyRouteActivity.class, null, null);
        ListView list = ((com.altavio.view.pullRefreshView.PullToRefreshListView) my.findViewById(R.id.listView)).getRefreshableView();
        assertTrue(until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.performClick();
        Activity[] next = new Activity[1];
        assertTrue(until(() -> (next[0] = next(my)) != null));
        settle(800);
        return next[0];
    }

    /** Publishes through the home map's PublishFragment: role, end picked by place search, time, params, subject. */
    static MainFragmentActivity publish(boolean driver, String endKeyword) {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        settle(1500);
        PublishFragment p = fragment(main, PublishFragment.class);
        View root = p.getView();
        root.findViewById(driver ? R.id.rb_public_has_car : R.id.rb_public_no_car).performClick();
        root.findViewById(R.id.tv_publish_end).performClick();
        runFor(300);
        ((EditText) root.findViewById(R.id.et_addr_content)).setText(endKeyword);
        ListView results = root.findViewById(R.id.lv_search_result);
        assertTrue(until(() -> results.getAdapter().getCount() > 0));
        results.getAdapter().getView(0, null, results).performClick();
        PopupWindow[] pop = new PopupWindow[1];
        assertTrue(toast(), until(() -> (pop[0] = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && pop[0].isShowing()));
        pop[0].getContentView().findViewById(R.id.btnOk).performClick();
        runFor(500);
        click(root.findViewById(R.id.ll_publish_root_step_3), "确认发布");
        if (root.findViewById(R.id.ll_publish_root_step_4).getVisibility() == View.VISIBLE)
            root.findViewById(R.id.btn_publish_submit).performClick();
        return main;
    }

    @Test
    public void driverPublishesRideOnHomeMapAndWaits() throws Exception {
        login(DRIVER);
        MainFragmentActivity main = publish(true, "王府井");
        assertTrue(until(() -> !RideApi.rides.isEmpty()));
        RideApi.Ride r = RideApi.rides.get(0);
        assertEquals(1, r.type);
        assertEquals(0, r.status);
        assertTrue(r.endAddress, r.endAddress.startsWith("王府井百货大楼"));
        assertTrue(r.fee > 0);
        settle(500);
        assertEquals("发布顺风车已成功", toast());
        Activity waiting = next(main);
        assertTrue(String.valueOf(waiting), waiting instanceof RouteReadyingActivity);
        assertTrue(texts(waiting.getWindow().getDecorView()), texts(waiting.getWindow().getDecorView()).contains("正在通知附近的乘客"));
    }

    @Test
    public void passengerGrabsDriversRideDriverConfirmsArrivalBothSeeEndedRide() throws Exception {
        String id = create(login(DRIVER), 1);
        UserModel passenger = login(PASSENGER);
        RouteDetailActivity detail = start(RouteDetailActivity.class, "id", id);
        assertTrue(until(() -> detail.findViewById(R.id.bt_catch) != null));
        detail.findViewById(R.id.bt_catch).performClick();
        clickDialog("确认抢单");
        assertTrue(until(() -> RideApi.ride(id).status == 1));
        assertEquals(passenger.getId(), RideApi.ride(id).taker.id);
        Activity doing = next(detail);
        assertTrue(String.valueOf(doing), doing instanceof OrderDoingActivity);
        assertTrue(detail.isFinishing());

        login(DRIVER);
        Activity routing = openMyFirstRide();
        assertTrue(String.valueOf(routing), routing instanceof RouteDetailActivity);
        assertTrue(until(() -> routing.findViewById(R.id.bt_reach) != null));
        routing.findViewById(R.id.bt_reach).performClick();
        clickDialog("确认送达");
        assertTrue(until(() -> RideApi.ride(id).status == 2));
        Activity result = next(routing);
        assertTrue(String.valueOf(result), result instanceof OrderResultActivity);
        assertTrue(until(() -> screen(result).contains("已送达")));
        assertTrue(screen(result), screen(result).contains("乘客：演示乘客"));

        login(PASSENGER);
        Activity seen = openMyFirstRide();
        assertTrue(String.valueOf(seen), seen instanceof OrderResultActivity);
        assertTrue(until(() -> screen(seen).contains("已送达") && screen(seen).contains("车主：演示用户")));
    }

    @Test
    public void passengersRideIsBoostedGrabbedThenCancelledWithReason() throws Exception {
        String id = create(login(PASSENGER), 2);
        login(DRIVER);
        RouteDetailActivity detail = start(RouteDetailActivity.class, "id", id);
        assertTrue(until(() -> detail.findViewById(R.id.bt_crowdfunding) != null));
        detail.findViewById(R.id.bt_crowdfunding).performClick();
        assertTrue(until(() -> RideApi.ride(id).funds.size() == 1));
        double amount = RideApi.ride(id).funds.get(0).amount;
        assertTrue(until(() -> !detail.findViewById(R.id.bt_crowdfunding).isEnabled()));
        detail.findViewById(R.id.bt_catch).performClick();
        clickDialog("确认抢单");
        assertTrue(until(() -> RideApi.ride(id).status == 1));
        assertTrue(until(() -> detail.findViewById(R.id.bt_reach) != null));

        login(PASSENGER);
        Activity doing = openMyFirstRide();
        assertTrue(String.valueOf(doing), doing instanceof OrderDoingActivity);
        assertTrue(screen(doing), screen(doing).contains("-" + com.altavio.utils.NumUtils.formatFloat((float) amount)));
        doing.findViewById(R.id.tv_order_doing_cancel).performClick();
        clickDialog("联系过了");
        Activity cancel = next(doing);
        ViewGroup labels = cancel.findViewById(R.id.rule_my_labels);
        assertTrue(until(() -> labels.getChildCount() > 0));
        click(labels, "行程有变");
        cancel.findViewById(R.id.btn_sure).performClick();
        clickDialog("确定");
        assertTrue(until(() -> RideApi.ride(id).status == -1));
        assertEquals("行程有变", RideApi.ride(id).cancelReason.get("reason"));
        assertEquals("1", RideApi.ride(id).cancelReason.get("cancelReasonType"));
        settle(1700);
        assertTrue(cancel.isFinishing());
        Activity result = next(cancel);
        assertTrue(String.valueOf(result), result instanceof OrderResultActivity);
        assertTrue(until(() -> screen(result).contains("订单已取消") && screen(result).contains("取消原因：行程有变")));
    }
}
