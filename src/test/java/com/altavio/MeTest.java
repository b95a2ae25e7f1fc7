/*
 * Exercises the Me tab and the screens behind it (profile, wallet, points, car, settings,
 * addresses, place search) on Robolectric against the in-process Db and WalletApi server. login()
 * signs a user in without the login screen by writing LKEY and TOKEN and setting
 * CustomApplication's user, so each test begins already authenticated. The tests then start
 * screens directly or through fromMeTab and fromSettings, drive them with fill, tap and clicks,
 * and answer their startActivityForResult calls by hand with receiveResult. Server state is edited
 * and read through Db and WalletApi objects, with edits made under the Db.class lock. Each test
 * uses its own phone number, so users never collide.
 */
package com.altavio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.altavio.components.CustomApplication;
import com.altavio.components.ListViewForScrollView;
import com.altavio.wxapi.WXEntryActivity;
import com.altavio.wxapi.WXPayEntryActivity;
import com.altavio.models.UserModel;
import com.renrelin.frame.utils.PreferenceUtils;
import com.zalnovia.controler.HXSDKHelper;
import com.zalnovia.model.DemoHXSDKModel;
import com.altavio.activitys.LabelActivity;
import com.altavio.activitys.MyScoreActivity;
import com.altavio.activitys.AppointNewActivity;
import com.altavio.activitys.PublishActivity;
import com.altavio.activitys.SearchPointActivity;
import com.altavio.activitys.SetPointActivity;
import com.altavio.activitys.SetPointForPOIActivity;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.core.Places;
import android.view.MotionEvent;
import com.altavio.activitys.UpdateCarColorActivity;
import com.altavio.activitys.XiaoCCInfoActivity;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.activitys.user.CarInfoActivity;
import com.altavio.activitys.user.CommonAddress;
import com.altavio.activitys.user.GetCashActivity;
import com.altavio.activitys.user.LetoAgreementWebView;
import com.altavio.activitys.user.ModifyUserNewActivity;
import com.altavio.activitys.user.MyWalletActivity;
import com.altavio.activitys.user.RealNameAuthActivity;
import com.altavio.activitys.user.SetPayPasswordActivity;
import com.altavio.activitys.user.SettingPointActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import server.Db;
import server.WalletApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends AppTest {

    /** A new user, logged in as the login screen does it (session key, payment token, current user). */
    static Db.User login(String phone) {
        // The display name is the prefix plus the last four digits of the phone; for example, a
        // phone ending in 0002 gives the name that emptyNameIsRefused later expects to remain
        // unchanged.
        Db.User u = new Db.User(phone, "123456", "用户" + phone.substring(7), "1");
        synchronized (Db.class) {
            Db.users.add(u);
            // The key is set by hand as "k" plus the phone, since no login request runs to issue
            // one.
            u.key = "k" + phone;
        }
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        UserModel m = new UserModel();
        // The user model is filled from the user's own JSON, with the flag set to true, just as a
        // login answer would fill it.
        m.setDatas(new JSONObject(u.toJson(true)).toString());
        PreferenceUtils.putString2(app, "LKEY", u.key);
        PreferenceUtils.putString2(app, "TOKEN", u.token);
        app.setUser(m);
        return u;
    }

    static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean toast(String text) {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static java.util.List<EditText> edits(android.view.View v, java.util.List<EditText> out) {
        // Depth-first collection in layout order, so index 0 is the first EditText on screen; the
        // list passed in is filled and returned.
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) edits(((android.view.ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static void clickButton(Activity screen) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // findViewsWithText matches, ignoring case, any view whose text contains the submit
        // string; the first match is clicked, and it throws if there is none.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(R.string.submit), android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static MainFragmentActivity shown;

    /** Opens the Me tab of the main screen (kept in shown), waits for the user's profile to load, taps one of its rows and returns the screen that row opens. */
    static Activity fromMeTab(int row) {
        MainFragmentActivity main = shown = start(MainFragmentActivity.class);
        // Index 3 selects the Me tab; the null view is not used by the tab switch.
        main.onClick(null, 3);
        // The name field is filled only after the profile request returns, so tapping a row before
        // that could act on an empty page.
        assertTrue(waitFor(() -> main.findViewById(R.id.tv_name) != null && ((TextView) main.findViewById(R.id.tv_name)).length() > 0));
        tap(main.findViewById(row));
        return next(main);
    }

    /** Opens settings from the Me tab, taps one of its rows and returns the screen that row opens. */
    static Activity fromSettings(int row) {
        Activity settings = fromMeTab(R.id.ll_set);
        tap(settings.findViewById(row));
        return next(settings);
    }

    @Test
    public void editedProfileShowsOnMeTab() {
        login("13600000001");
        ModifyUserNewActivity edit = start(ModifyUserNewActivity.class);
        waitFor(() -> edit.findViewById(R.id.tv_right_ok).isShown());
        fill(edit, R.id.et_name, "新名字");
        edit.findViewById(R.id.tv_right_ok).performClick();
        // The save is confirmed on the server record itself, by polling until its fullName
        // changes.
        assertTrue(waitFor(() -> "新名字".equals(Db.byPhone("13600000001").fullName)));

        MainFragmentActivity main = start(MainFragmentActivity.class);
        main.onClick(null, 3);
        assertTrue(waitFor(() -> {
            TextView name = main.findViewById(R.id.tv_name);
            return name != null && "新名字".equals(name.getText().toString());
        }));
        // This user is the same one created with type "1" in login(), and for that user the
        // ll_turn row must stay hidden.
        assertFalse(main.findViewById(R.id.ll_turn).isShown());
    }

    @Test
    public void emptyNameIsRefused() {
        login("13600000002");
        ModifyUserNewActivity edit = start(ModifyUserNewActivity.class);
        waitFor(() -> edit.findViewById(R.id.tv_right_ok).isShown());
        // A single space must count as empty, so trimming happens before the check.
        fill(edit, R.id.et_name, " ");
        edit.findViewById(R.id.tv_right_ok).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        // Waiting two seconds shows that no late request renamed the user after the refusal.
        runFor(2000);
        assertEquals("用户0002", Db.byPhone("13600000002").fullName);
    }

    @Test
    public void unchangedProfileClosesOnBack() {
        login("13600000331");
        ModifyUserNewActivity edit = start(ModifyUserNewActivity.class);
        assertTrue(waitFor(() -> edit.findViewById(R.id.tv_right_ok).isShown()));
        // The screen is given time to load the profile first, so pressing back compares the fields
        // against the loaded values and finds nothing changed.
        runFor(1000);
        tap(edit.findViewById(R.id.tv_left_back));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void walletShowsBalanceAndRealNameCheckUnlocksWithdrawal() {
        login("13600000003");
        MyWalletActivity wallet = (MyWalletActivity) fromMeTab(R.id.ll_my_wallet);
        assertTrue(waitFor(() -> "立即认证".equals(text(wallet, R.id.tv_auth))));
        // The balance is normalised before comparing: "0.00" becomes "0", and "0.0" becomes "0".
        // Replacing ".0" first would instead turn "0.00" into "00", so the order of the two
        // replacements matters.
        assertEquals("0", text(wallet, R.id.tv_balance).replace(".00", "").replace(".0", ""));
        tap(wallet.findViewById(R.id.tv_auth));
        Intent started = shadowOf(wallet).getNextStartedActivity();
        // The real-name screen is built from the exact intent the wallet started, so the result
        // can later be delivered against that same intent.
        RealNameAuthActivity auth = Robolectric.buildActivity(RealNameAuthActivity.class, started).setup().get();
        java.util.List<EditText> edits = edits(auth.getWindow().getDecorView(), new java.util.ArrayList<>());
        edits.get(0).setText("张三");
        // Only the first ID number is expected to be refused as invalid; the second differs in the
        // last character and is accepted.
        edits.get(1).setText("110101199003070001");
        clickButton(auth);
        assertTrue(toast("身份证号码无效"));
        edits.get(1).setText("110101199003070011");
        clickButton(auth);
        assertTrue(waitFor(auth::isFinishing));
        // The wallet only learns of the verification through its activity result, which unlocks
        // the withdraw button tv_get_now.
        shadowOf(wallet).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> wallet.findViewById(R.id.tv_get_now).isShown()));
    }

    @Test
    public void walletBalanceWithCentsShowsOnACommaDecimalDevice() {
        Db.User u = login("13600000021");
        synchronized (Db.class) {
            WalletApi.wallet(u).balance = 12.5;
        }
        java.util.Locale before = java.util.Locale.getDefault();
        // In the German locale the decimal separator is a comma, and the balance must still be
        // shown with a dot.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            MyWalletActivity wallet = start(MyWalletActivity.class);
            assertTrue(waitFor(() -> "12.5".equals(text(wallet, R.id.tv_balance))));
        } finally {
            // The default locale is global to the JVM, so it is restored even when the assertion
            // fails.
            java.util.Locale.setDefault(before);
        }
    }
    @Test
    public void pointsShowTasksAndTheirLog() {
        Db.User u = login("13600000004");
        Activity score = fromMeTab(R.id.ll_my_score);
        // A new user must already hold 25 points by the time the screen loads, both on screen and
        // in Db.
        assertTrue(waitFor(() -> "25".equals(text(score, R.id.tv_balance))));
        assertEquals(25, u.points);
        score.findViewById(R.id.tv_details).performClick();
        Activity details = next(score);
        // The log screen lists each earning task by name; the registration entry is waited for,
        // and the daily-login entry is then expected to be present too.
        assertTrue(waitFor(() -> texts(details.getWindow().getDecorView()).contains("注册")));
        assertTrue(texts(details.getWindow().getDecorView()).contains("每日登录"));
    }

    @Test
    public void buyingPointsEndsUnpaid() {
        Db.User u = login("13600000005");
        MyScoreActivity score = start(MyScoreActivity.class);
        ListView goods = find(score.getWindow().getDecorView(), ListViewForScrollView.class);
        // The goods list fills asynchronously; exactly three packages are expected before the
        // first one is bought.
        assertTrue(waitFor(() -> goods.getAdapter().getCount() == 3));
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.tv_recharge).performClick();
        Activity pay = next(score);
        ((RadioButton) pay.findViewById(R.id.rb_ali)).setChecked(true);
        pay.findViewById(R.id.btn_ok).performClick();
        // A failed Alipay payment must leave the pay screen open and its button enabled, so the
        // user can retry.
        assertTrue(toast("支付失败"));
        assertTrue(pay.findViewById(R.id.btn_ok).isEnabled());
        assertFalse(pay.isFinishing());
        ((RadioButton) pay.findViewById(R.id.rb_wechat)).setChecked(true);
        pay.findViewById(R.id.btn_ok).performClick();
        assertEquals("未安装微信客户端!", ShadowToast.getTextOfLatestToast());
        // Starting the WeChat pay callback screen with no extras must be reported as a cancelled
        // payment.
        start(WXPayEntryActivity.class);
        assertTrue(toast("支付取消"));
        // After four seconds the points are still 25, so no failed or cancelled payment credited
        // anything.
        runFor(4000);
        assertEquals(25, u.points);
    }

    @Test
    public void sharingEarnsPointsOnceADay() {
        Db.User u = login("13600000006");
        // These extras stand in for a WeChat response: type 2 with error code 0 is the share that
        // WXEntryActivity rewards.
        Intent shared = new Intent().putExtra("wx_resp_type", 2).putExtra("wx_resp_errcode", 0);
        Robolectric.buildActivity(WXEntryActivity.class, shared).setup();
        assertTrue(waitFor(() -> u.points == 5));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(WXEntryActivity.class, shared).setup();
        // The condition is never true, so this only runs the clock for 1.5 s before checking that
        // a second share the same day added nothing.
        waitFor(() -> false, 1500);
        assertEquals(5, u.points);
    }

    /** A user with a verified name and 100 yuan; returns the withdrawal screen the wallet opens. */
    static Activity withdrawal(String phone) {
        Db.User u = login(phone);
        synchronized (Db.class) {
            // Balance and a verified ID record (status 1) are set directly in the wallet so the
            // withdraw button shows without going through verification.
            WalletApi.wallet(u).balance = 100;
            WalletApi.wallet(u).idCard = Db.map("name", "张三", "status", 1);
        }
        MyWalletActivity wallet = start(MyWalletActivity.class);
        waitFor(() -> wallet.findViewById(R.id.tv_get_now).isShown());
        wallet.findViewById(R.id.tv_get_now).performClick();
        return next(wallet);
    }

    @Test
    public void withdrawWithinBalance() {
        Activity cash = withdrawal("13600000007");
        fill(cash, R.id.et_getcash_card, "6222020000000007");
        fill(cash, R.id.et_getcash_money, "40");
        // With a card number and an amount of 40 out of 100, the submit button must already be
        // enabled.
        assertTrue(cash.findViewById(R.id.btn_getcash_submit).isEnabled());
        cash.findViewById(R.id.btn_getcash_submit).performClick();
        assertTrue(toast("提现成功"));
        WalletApi.Wallet w = WalletApi.wallet(Db.byPhone("13600000007"));
        assertEquals(60, w.balance, 0.001);
        // After withdrawing 40 from 100 the balance is 60, the newest bill has payStatus 0, and
        // the success view shows the amount as a double.
        assertEquals(0, w.bills.get(w.bills.size() - 1).get("payStatus"));
        assertEquals("40.0", text(cash, R.id.tv_getcash_success_money));
    }

    @Test
    public void withdrawRefusesBadCardOverBalanceAndZero() {
        Activity cash = withdrawal("13600000008");
        fill(cash, R.id.et_getcash_card, "6222020000000001");
        fill(cash, R.id.et_getcash_money, "40");
        cash.findViewById(R.id.btn_getcash_submit).performClick();
        // This card number is refused with a dialog rather than a toast.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        fill(cash, R.id.et_getcash_card, "6222020000000007");
        fill(cash, R.id.et_getcash_money, "150");
        // An amount of 150 against a balance of 100 disables submit, yet a click still has to
        // explain why with a toast.
        assertFalse(cash.findViewById(R.id.btn_getcash_submit).isEnabled());
        cash.findViewById(R.id.btn_getcash_submit).performClick();
        assertEquals("当前余额不足", ShadowToast.getTextOfLatestToast());
        fill(cash, R.id.et_getcash_money, "0");
        cash.findViewById(R.id.btn_getcash_submit).performClick();
        assertEquals("请输入有效金额", ShadowToast.getTextOfLatestToast());
        // Time is run for a second so any stray request would have landed before checking that the
        // balance is still 100.
        runFor(1000);
        assertEquals(100, WalletApi.wallet(Db.byPhone("13600000008")).balance, 0.001);
    }

    @Test
    public void carModelIsPickedFromBrandAndSeries() {
        Db.User u = login("13600000009");
        Activity info = fromMeTab(R.id.ll_my_car);
        waitFor(() -> info.findViewById(R.id.car_type).isEnabled());
        tap(info.findViewById(R.id.car_type));
        Activity type = next(info);
        ListView brands = type.findViewById(R.id.logo_listview);
        assertTrue(waitFor(() -> brands.getAdapter() != null));
        // The brand list rows each hold a grid of brands; clicking the first cell of the first row
        // opens a dialog listing that brand's series.
        GridView grid = brands.getAdapter().getView(0, null, brands).findViewById(R.id.mygridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_choose_type) != null));
        ListView series = ShadowDialog.getLatestDialog().findViewById(R.id.lv_choose_type);
        series.performItemClick(series.getAdapter().getView(0, null, series), 0, 0);
        assertTrue(toast("更新成功"));
        // The first brand and first series in the server's data give the stored series name.
        assertEquals("奥迪 A4L", u.myCar.get("carSeriesName"));
    }

    /** Takes a licence photo on the verification screen: camera, crop, upload. */
    static void photo(Activity screen, int frame) throws Exception {
        // Toasts are cleared first because both photos end with the same toast text; otherwise the
        // second call could pass on the first call's toast.
        ShadowToast.reset();
        screen.findViewById(frame).performClick();
        runFor(200);
        // Tapping the frame opens a popup menu; its album entry starts an image pick, which is
        // answered below with a file URI.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> album = new ArrayList<>();
        menu.findViewsWithText(album, "相册", View.FIND_VIEWS_WITH_TEXT);
        album.get(0).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        File file = new File(screen.getCacheDir(), "licence" + frame + ".jpg");
        // Only a few bytes are written; the screen only needs a readable file to hand on to the
        // crop step.
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        Bitmap cropped = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // The crop result carries the image as a Bitmap in the data extra, and a 30×30 bitmap is
        // enough to be uploaded.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(toast("图片上传成功！"));
    }

    @Test
    public void carIsSentForVerificationWithPlateAndTwoPhotos() throws Exception {
        Db.User u = login("13600000010");
        synchronized (Db.class) {
            u.myCar = Db.map("carSeriesName", "大众 朗逸", "auditStatus", "0");
        }
        CarInfoActivity info = start(CarInfoActivity.class);
        waitFor(() -> info.findViewById(R.id.ll_car_identify).isShown());
        info.findViewById(R.id.ll_car_identify).performClick();
        Activity verify = next(info);
        verify.findViewById(R.id.bt_ok).performClick();
        runFor(200);
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        // The plate is checked before any photo: empty gives one toast, and a two-character plate
        // gives a format toast.
        fill(verify, R.id.et_car_number, "12");
        verify.findViewById(R.id.bt_ok).performClick();
        runFor(200);
        assertEquals("车牌号格式不正确", ShadowToast.getTextOfLatestToast());

        photo(verify, R.id.fl_left);
        photo(verify, R.id.fl_right);
        fill(verify, R.id.et_car_number, "12345");
        verify.findViewById(R.id.bt_ok).performClick();
        runFor(200);
        assertTrue(waitFor(() -> "1".equals(u.carAuditStatus)));
        // Only the digits are typed; the province and the leading letter of the stored plate come
        // from the screen's own defaults, so entering 12345 stores B12345.
        assertEquals("粤", u.myCar.get("carLocation"));
        assertEquals("B12345", u.myCar.get("carNumber"));
        // The uploaded licence photo must exist as a file under the server's storage folder, named
        // by the stored imgUrl.
        assertTrue(new File(Db.ossDir(), String.valueOf(((Map<?, ?>) u.myCar.get("vehicleLicense")).get("imgUrl"))).isFile());
    }

    static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The last match in traversal order is clicked, so when several views contain the text,
        // the one found last wins.
        found.get(found.size() - 1).performClick();
    }

    @Test
    public void messageSettingsAreSaved() {
        login("13600000011");
        Activity msg = fromSettings(R.id.ll_message);
        DemoHXSDKModel model = (DemoHXSDKModel) HXSDKHelper.getInstance().getModel();
        // The starting values are read first because the model keeps settings between tests; every
        // check is relative to these values.
        boolean sound = model.isSoundEnabled(), quiet = model.isNoDisturbEnabled();
        int start = model.getNoDisturbStartHour();
        msg.findViewById(R.id.ib_voice).performClick();
        msg.findViewById(R.id.ib_time).performClick();
        msg.findViewById(R.id.ib_add_start).performClick();
        assertEquals(!sound, model.isSoundEnabled());
        assertEquals(!quiet, model.isNoDisturbEnabled());
        assertEquals(!quiet, msg.findViewById(R.id.ll_setTime).isShown());
        // Adding to the start hour wraps at midnight: for a start hour of 23, the new hour is (23
        // + 1) % 24 = 0.
        assertEquals((start + 1) % 24, model.getNoDisturbStartHour());
        assertEquals(String.valueOf((start + 1) % 24), text(msg, R.id.tv_start));
    }

    @Test
    public void blacklistedUserIsListedAndRemoved() {
        // The second user is looked up by phone, so it must already exist in Db; the test expects
        // it to be listed with the demo passenger name.
        Db.User u = login("13600000012"), other = Db.byPhone("13800000002");
        synchronized (Db.class) {
            u.black.put(other.id, System.currentTimeMillis());
        }
        Activity black = fromSettings(R.id.ll_black);
        ListView list = find(black.getWindow().getDecorView(), ListView.class);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        // The last row is checked because the list may hold other entries before the user added
        // here.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("演示乘客", ((TextView) row.findViewById(R.id.tv_item_blacklist_name)).getText().toString());
        row.performClick();
        // Tapping a row asks for confirmation, and the confirm text is clicked in that dialog's
        // own view tree.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(toast("移出黑名单成功!"));
        assertTrue(u.black.isEmpty());
    }

    @Test
    public void feedbackNeedsProblemAndDetails() {
        login("13600000013");
        Activity feedback = fromSettings(R.id.ll_feedback);
        // The problem field is checked before the details field, so each refusal names the first
        // empty one.
        feedback.findViewById(R.id.tv_right_ok).performClick();
        assertEquals("问题描述不能为空", ShadowToast.getTextOfLatestToast());
        fill(feedback, R.id.et_problem, "地图不准");
        feedback.findViewById(R.id.tv_right_ok).performClick();
        assertEquals("意见反馈不能为空", ShadowToast.getTextOfLatestToast());
        fill(feedback, R.id.et_content, "定位偏了两百米");
        feedback.findViewById(R.id.tv_right_ok).performClick();
        runFor(200);
        assertTrue(toast("提交成功"));
    }

    @Test
    public void labelsAreSavedAtMostFive() {
        Db.User u = login("13600000014");
        Activity labels = Robolectric.buildActivity(LabelActivity.class, new Intent().putExtra("label", "美食")).setup().get();
        GridView grid = labels.findViewById(R.id.gv_labels);
        // The intent's label starts out selected, so items 1 to 4 bring the count to five and
        // tapping item 5 is refused.
        for (int i = 1; i <= 5; i++) grid.getAdapter().getView(i, null, grid).performClick();
        assertEquals("最多选择5个标签哦~~", ShadowToast.getTextOfLatestToast());
        labels.findViewById(R.id.tv_right_ok).performClick();
        assertTrue(toast("标签修改成功"));
        assertEquals("美食,旅行,电影,音乐,运动", u.labels);
    }

    /** The place search that the caller started: the keyword's first place confirmed on the map, or with no keyword the
     * newest recent place; the search's answer is handed back to the caller. */
    static void pickPlace(Activity caller, String keyword) {
        Intent toSearch = shadowOf(caller).getNextStartedActivity();
        assertEquals(SearchPointActivity.class.getName(), toSearch.getComponent().getClassName());
        SearchPointActivity search = Robolectric.buildActivity(SearchPointActivity.class, toSearch).setup().get();
        if (keyword == null) {
            ListView recent = search.findViewById(R.id.lv_search_record);
            recent.getAdapter().getView(0, null, recent).performClick();
        } else {  // the keyword is looked up in the city of the device's first fix
            // The keyword is only searched once the app has a city from its location fix.
            assertTrue(waitFor(() -> ((CustomApplication) RuntimeEnvironment.getApplication()).getLocation().getCity() != null));
            fill(search, R.id.et_search, keyword);
            search.findViewById(R.id.tv_right_ok).performClick();
            Intent toMap = shadowOf(search).getNextStartedActivity();
            SetPointForPOIActivity map = Robolectric.buildActivity(SetPointForPOIActivity.class, toMap).setup().get();
            runFor(100);
            MapView mapView = map.findViewById(R.id.mv_baidu);
            // Only the first place whose name contains the keyword is used; if none matches, no
            // touch reaches the map and the confirm tap runs without a pick.
            for (Places.Place place : Places.ALL) if (place.name.contains(keyword)) {
                // The place's coordinates are converted to a screen point, so a down and up touch
                // there acts as a tap on that point of the map.
                android.graphics.Point at = mapView.getMap().getProjection().toScreenLocation(place.location);
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
                    mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x, at.y, 0));
                break;
            }
            runFor(100);
            tap(map.findViewById(R.id.btn_confirm));
            // Each result is delivered by hand against the intent that started it: the map's
            // result to the search, then the search's result to the caller.
            shadowOf(search).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        }
        assertTrue(waitFor(search::isFinishing));
        shadowOf(caller).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void homeAddressIsPickedByKeywordAndCompanyFromRecentPlaces() {
        login("13600000019");
        Activity address = start(CommonAddress.class);
        address.findViewById(R.id.ll_home_address).performClick();
        pickPlace(address, "王府井");
        runFor(600);
        assertTrue(toast("住宅地址提交成功！"));
        address.findViewById(R.id.ll_company_address).performClick();
        // With no keyword the newest recent place is chosen, which is the one just picked for
        // home, so both addresses later read the same name.
        pickPlace(address, null);
        runFor(600);
        assertTrue(toast("公司地址提交成功！"));
        // The cached addresses are blanked before reopening, so the new screen can only show names
        // that reach it from the server.
        PreferenceUtils.putString2(address, "home", "");
        PreferenceUtils.putString2(address, "company", "");
        Activity again = start(CommonAddress.class);
        assertTrue(waitFor(() -> "王府井百货大楼".equals(text(again, R.id.tv_home_address)) && "王府井百货大楼".equals(text(again, R.id.tv_company_address))));
    }

    /** The post's place and the appointment map's search pick a place by keyword and a recent place. */
    @Test
    public void placeSearchServesThePostAndTheAppointmentMap() {
        login("13600000020");
        PublishActivity post = start(PublishActivity.class);
        post.findViewById(R.id.my_location).performClick();
        pickPlace(post, "三里屯");
        assertEquals("三里屯太古里", text(post, R.id.tv_mylocation));
        post.findViewById(R.id.my_location).performClick();
        pickPlace(post, null);
        // Picking from recent places gives back the place chosen by keyword just before.
        assertEquals("三里屯太古里", text(post, R.id.tv_mylocation));
        post.findViewById(R.id.my_location).performClick();
        Intent toSearch = shadowOf(post).getNextStartedActivity();
        SearchPointActivity search = Robolectric.buildActivity(SearchPointActivity.class, toSearch).setup().get();
        search.findViewById(R.id.tv_left_back).performClick();  // going back leaves the post on the device's location
        runFor(200);
        assertTrue(search.isFinishing());
        shadowOf(post).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Leaving the search with back hands the caller a result that resets the post's place to
        // the my-location label.
        assertEquals(post.getString(R.string.my_location), text(post, R.id.tv_mylocation));

        AppointNewActivity form = start(AppointNewActivity.class);
        for (String keyword : new String[]{"国贸", null}) {
            form.findViewById(R.id.ll_end_add).performClick();
            // The lat extra is added before building the map screen, as the form's intent alone
            // does not carry it.
            Intent toMap = shadowOf(form).getNextStartedActivity().putExtra("lat", "39.915,116.404");
            SetPointActivity map = Robolectric.buildActivity(SetPointActivity.class, toMap).setup().get();
            tap(map.findViewById(R.id.ll_search));
            pickPlace(map, keyword);
            assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
            shadowOf(form).receiveResult(toMap, Activity.RESULT_OK, shadowOf(map).getResultIntent());
            // Both rounds, the keyword and then the newest recent place, must put the same
            // building into the destination field.
            assertEquals("国贸大厦", text(form, R.id.tv_end_add));
        }
    }

    @Test
    public void helpListOpensItsPages() {
        login("13600000015");
        Activity help = start(SettingPointActivity.class);
        tap(help.findViewById(R.id.ll_jfgz));
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(LetoAgreementWebView.class.getName(), page.getComponent().getClassName());
    }

    static void typePassword(Activity screen, String digits) {
        // The keyboard view's listener is fetched by reflection, and each digit's character code
        // is fed to it as a key press, so typing skips the on-screen keys.
        Object keys = ReflectionHelpers.callInstanceMethod(screen.findViewById(R.id.keyboard_view), "getOnKeyboardActionListener");
        for (char c : digits.toCharArray()) ((KeyboardView.OnKeyboardActionListener) keys).onKey(c, new int[]{c});
    }

    @Test
    public void olderWithdrawalNeedsThePayPassword() {
        Db.User u = login("13600000016");
        Activity set = start(SetPayPasswordActivity.class);
        fill(set, R.id.et_password, "123456");
        fill(set, R.id.et_password2, "654321");
        set.findViewById(R.id.bt_ok).performClick();
        // Mismatched entries are refused before the captcha is looked at; the captcha is only
        // filled in for the second attempt.
        assertEquals("两次密码不匹配", ShadowToast.getTextOfLatestToast());
        fill(set, R.id.et_password, "123456");
        fill(set, R.id.et_password2, "123456");
        fill(set, R.id.et_captch, "246810");
        set.findViewById(R.id.bt_ok).performClick();
        assertTrue(toast("密码设置成功"));
        synchronized (Db.class) {
            WalletApi.wallet(u).balance = 100;
            WalletApi.wallet(u).bankCard = Db.map("id", "77", "cardholderName", "张三", "cardNumber", "6222020000000007", "issuingBank", "ICBC");
        }
        Activity cash = Robolectric.buildActivity(GetCashActivity.class, new Intent().putExtra("balance", "100")).setup().get();
        // The bank card is loaded from the wallet asynchronously; its last four digits showing
        // means the screen is ready.
        waitFor(() -> text(cash, R.id.tv_last4number).contains("0007"));
        fill(cash, R.id.et_money, "30");
        cash.findViewById(R.id.bt_ok).performClick();
        Activity pay = next(cash);
        typePassword(pay, "000000");
        pay.findViewById(R.id.bt_ok).performClick();
        assertTrue(waitFor(() -> {
            PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return tip != null && texts(tip.getContentView()).contains("支付密码错误");
        }));
        // A wrong pay password shows a popup tip and must leave the balance at 100.
        assertEquals(100, WalletApi.wallet(u).balance, 0.001);
        // The tip is dismissed so the next lookup of the latest popup cannot find this one again.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        String token = u.token;
        typePassword(pay, "123456");
        pay.findViewById(R.id.bt_ok).performClick();
        // A correct password rotates the payment token: the new token must differ from the old one
        // and be saved under TOKEN, and the balance drops by 30 to 70.
        assertTrue(waitFor(() -> !token.equals(u.token) && u.token.equals(PreferenceUtils.getString2(pay, "TOKEN", ""))));
        assertEquals(70, WalletApi.wallet(u).balance, 0.001);
    }

    @Test
    public void carColourMustBePicked() {
        Db.User u = login("13600000017");
        Activity colour = start(UpdateCarColorActivity.class);
        colour.findViewById(R.id.btnRight9).performClick();
        // Submitting before any colour is picked is refused; coloritem_1 is then stored as the car
        // colour.
        assertEquals("请先选择一种颜色再提交！", ShadowToast.getTextOfLatestToast());
        tap(colour.findViewById(R.id.coloritem_1));
        colour.findViewById(R.id.btnRight9).performClick();
        assertTrue(toast("更新成功！"));
        assertEquals("黑色", u.myCar.get("carColor"));
    }

    @Test
    public void mascotPageShowsItsAccount() {
        login("13600000018");
        Activity xcc = start(XiaoCCInfoActivity.class);
        // The page loads its account name asynchronously, so the name view is polled until it
        // shows the expected name.
        assertTrue(waitFor(() -> "小超超".equals(text(xcc, R.id.tv_fullName))));
    }

    static <T> T find(View v, Class<T> type) {
        // Depth-first search returning the first view of the type, the root included, or null when
        // none is found.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }
}
