/*
 * Tests the account screens under Robolectric against the local replacement server: two-step and
 * one-step registration, refusal of an empty phone and a wrong code, password reset and change,
 * log-out, agreement pages and the about screen. Each test works with its own phone number so that
 * server records in Db never mix between tests. Results are checked both on screen (toasts, the
 * next screen started) and in server state via Db and UserApi. Typing and login come from
 * LoginTest, and looper stepping and screen hops from AppTest.
 */
package com.altavio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.activitys.FlashScreenActivity;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.activitys.user.AboutActivity;
import com.altavio.activitys.user.ChangePwdActivity;
import com.altavio.activitys.user.ForgetPwdActivity;
import com.altavio.activitys.user.LetoAgreementWebView;
import com.altavio.activitys.user.LoginRegActivity;
import com.altavio.activitys.user.NumSafeActivity;
import com.altavio.activitys.user.RegisterNew1Activity;
import com.altavio.activitys.user.RegisterNew2Activity;
import com.altavio.activitys.user.RegisterNew3Activity;
import com.altavio.activitys.user.SettingNewActivity;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.Db;
import server.UserApi;

import static com.altavio.LoginTest.clickAndWait;
import static com.altavio.LoginTest.fill;
import static com.altavio.LoginTest.login;
import static com.altavio.LoginTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /** Asks for the SMS code on the screen and returns the code the server keeps for the phone. */
    static String smsCode(Activity screen, int phoneId, String phone) {
        fill(screen, phoneId, phone);
        screen.findViewById(R.id.btn_code).performClick();
        // A disabled code button is taken as the sign that the request was sent; then the first
        // entry the server keeps for the phone in UserApi.captchas is the valid code.
        assertTrue(waitFor(() -> !screen.findViewById(R.id.btn_code).isEnabled()));
        return UserApi.captchas.get(phone)[0];
    }

    static void toast(String text) {
        // On timeout, the failure message shows the toast text actually shown last.
        assertTrue(ShadowToast.getTextOfLatestToast(), waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void registerInTwoStepsThenLogIn() {
        // Because smsCode is an argument of the fill on the code field, it runs first, so the
        // phone is typed and the code requested before the code is entered.
        String phone = "13912340001";
        Activity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        Activity step1 = next(login);
        assertTrue(step1 instanceof RegisterNew1Activity);
        fill(step1, R.id.et_register_code, smsCode(step1, R.id.et_register_phone, phone));
        fill(step1, R.id.et_register_password, "654321");
        clickAndWait(step1, R.id.btn_next);
        Activity step2 = next(step1);
        // If step two did not open, the last toast (often the server's refusal) explains why.
        assertTrue(ShadowToast.getTextOfLatestToast(), step2 instanceof RegisterNew2Activity);

        step2.findViewById(R.id.iv_header).performClick();
        popup().getContentView().findViewWithTag("1").performClick();
        ShadowActivity s2 = shadowOf(step2);
        // The screen's two started activities are answered in the order they were started: the
        // first gets an image content URI, the second a 300×300 bitmap under the data extra.
        s2.receiveResult(s2.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        s2.receiveResult(s2.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        step2.findViewById(R.id.tv_birthday).performClick();
        popup().getContentView().findViewById(R.id.btnOk).performClick();
        // Confirming the picker must fill the birthday field before the form is sent.
        assertTrue(waitFor(() -> ((TextView) step2.findViewById(R.id.tv_birthday)).length() > 0));
        fill(step2, R.id.et_register_name, "小新");
        step2.findViewById(R.id.btn_next).performClick();
        toast("注册成功，请登录");

        Db.User u = Db.byPhone(phone);
        assertEquals("小新", u.fullName);
        // The upload counts only if a file named by the stored userPhoto exists under the server's
        // storage directory.
        assertTrue(new File(Db.ossDir(), u.userPhoto).isFile());
        Activity prefilled = next(step2);
        assertTrue(prefilled instanceof LoginNewActivity);
        // The login screen is clicked without typing anything, so it proves that phone and
        // password were filled in from registration.
        clickAndWait(prefilled, R.id.btn_login);
        assertTrue(next(prefilled) instanceof MainFragmentActivity);
    }

    @Test
    public void registerRefusesEmptyPhoneAndWrongCode() {
        String phone = "13912340002";
        Activity step1 = Robolectric.buildActivity(RegisterNew1Activity.class).setup().get();
        step1.findViewById(R.id.btn_next).performClick();
        // Checked at once, with no wait, since an empty phone is refused before any request is
        // made.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        String code = smsCode(step1, R.id.et_register_phone, phone);
        // Chooses a code sure to differ from the real one: a real "000000" gets "000001", anything
        // else gets "000000".
        fill(step1, R.id.et_register_code, code.equals("000000") ? "000001" : "000000");
        fill(step1, R.id.et_register_password, "654321");
        step1.findViewById(R.id.btn_next).performClick();
        toast("验证码错误");
        // A refused code must create no user and must not open any screen.
        assertTrue(Db.byPhone(phone) == null && shadowOf(step1).getNextStartedActivity() == null);
    }

    @Test
    public void registerWithLabelsInOneStep() {
        String phone = "13912340003";
        String code = smsCode(Robolectric.buildActivity(RegisterNew1Activity.class).setup().get(),
                R.id.et_register_phone, phone);
        // The intent carries every extra step three reads from the earlier steps, with an empty
        // invite code and a 50×50 photo.
        Intent intent = new Intent().putExtra("phone", phone).putExtra("password", "654321").putExtra("code", code)
                .putExtra("name", "标签用户").putExtra("gender", 2).putExtra("invite_code", "")
                .putExtra("birthday", "1992-03-04").putExtra("photo", Bitmap.createBitmap(50, 50, Bitmap.Config.RGB_565));
        Activity step3 = Robolectric.buildActivity(RegisterNew3Activity.class, intent).setup().get();
        ViewGroup grid = step3.findViewById(R.id.gv_labels);
        // Lets posted work fill the label grid before its first child is read.
        runFor(100);
        grid.getChildAt(0).performClick();
        String label = ((TextView) grid.getChildAt(0).findViewById(R.id.rb_label)).getText().toString();
        clickAndWait(step3, R.id.btn_finish);
        assertTrue(next(step3) instanceof LoginNewActivity);
        Db.User u = Db.byPhone(phone);
        // Only the one tapped label must be stored, as its shown text.
        assertEquals(label, u.labels);
        assertTrue(u.checkPassword("654321") && !u.userPhoto.isEmpty());
    }

    @Test
    public void forgottenPasswordIsReset() {
        Db.User u = user("13912340004");
        Activity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Activity forget = next(login);
        assertTrue(forget instanceof ForgetPwdActivity);
        fill(forget, R.id.et_find_code, smsCode(forget, R.id.et_find_phone, u.loginName));
        fill(forget, R.id.et_find_password, "abcdef");
        forget.findViewById(R.id.btn_find_ok).performClick();
        toast("重置密码成功,请重新登录");
        assertTrue(forget.isFinishing());
        assertTrue(login(u.loginName, "abcdef") instanceof MainFragmentActivity);
    }

    @Test
    public void passwordIsChangedFromSettings() {
        Db.User u = user("13912340005");
        login(u.loginName, "123456");
        Activity safe = MeTest.fromSettings(R.id.ll_safe);
        assertTrue(safe instanceof NumSafeActivity);
        // Masking keeps the first three and last four digits: 13912340005 becomes 139****0005.
        assertEquals("139****0005", ((TextView) safe.findViewById(R.id.tv_num)).getText().toString());
        tap(safe.findViewById(R.id.ll_change_pwd));
        Activity change = next(safe);
        assertTrue(change instanceof ChangePwdActivity);
        fill(change, R.id.et_pwd1, "123456");
        fill(change, R.id.et_pwd2, "newpass1");
        fill(change, R.id.et_pwd3, "newpass1");
        change.findViewById(R.id.tv_right_ok).performClick();
        toast("密码修改成功！\n 请重新登录!");
        // Lets delayed main-looper work run for 600 ms so that the jump to the login screen
        // starts.
        runFor(600);
        assertTrue(next(change) instanceof LoginNewActivity);
        assertTrue(u.checkPassword("newpass1"));
    }

    @Test
    public void passwordWithSymbolsIsChangedWhole() {
        Db.User u = user("13912340015");
        login(u.loginName, "123456");
        Activity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        fill(change, R.id.et_pwd1, "123456");
        // The new password holds &, =, + and %, which have meaning in URL-encoded forms; the check
        // after the change proves the server stored the whole string.
        fill(change, R.id.et_pwd2, "a&b=c+d%1");
        fill(change, R.id.et_pwd3, "a&b=c+d%1");
        change.findViewById(R.id.tv_right_ok).performClick();
        toast("密码修改成功！\n 请重新登录!");
        runFor(600);
        assertTrue(next(change) instanceof LoginNewActivity);
        assertTrue(u.checkPassword("a&b=c+d%1"));
    }

    @Test
    public void changePasswordRefusesWrongOldPassword() {
        Db.User u = user("13912340006");
        login(u.loginName, "123456");
        Activity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        fill(change, R.id.et_pwd1, "000000");
        fill(change, R.id.et_pwd2, "newpass1");
        fill(change, R.id.et_pwd3, "newpass1");
        change.findViewById(R.id.tv_right_ok).performClick();
        toast("原密码错误");
        // After the refusal the old password must still work.
        assertTrue(u.checkPassword("123456"));
    }

    @Test
    public void logOutGoesToEntryScreenAlsoOnNextStart() throws Exception {
        Db.User u = user("13912340007");
        login(u.loginName, "123456").finish();
        Activity settings = MeTest.fromMeTab(R.id.ll_set);
        tap(settings.findViewById(R.id.ll_logout));
        assertTrue(next(settings) instanceof LoginRegActivity);
        // Log-out must also close the screen MeTest left showing.
        assertTrue(MeTest.shown.isFinishing());
        assertTrue(PreferenceUtils.getBoolean2(settings, "isLoginOut", false));
        // Stores the installed version name under VERSION, so the splash started next reads a
        // stored version equal to the installed one.
        PreferenceUtils.putString2(settings, "VERSION", DeviceUtil.getVersionName(settings));
        Activity splash = Robolectric.buildActivity(FlashScreenActivity.class).setup().get();
        // Each pass lets 500 ms of delayed work run until the splash starts a screen; the result
        // is not asserted here, since the next line fails anyway if nothing started.
        waitFor(() -> {
            runFor(500);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        assertTrue(next(splash) instanceof LoginRegActivity);
    }

    @Test
    public void agreementPagesLoadWhatEachCallerAsks() {
        Activity step1 = Robolectric.buildActivity(RegisterNew1Activity.class).setup().get();
        step1.findViewById(R.id.tv_agreement).performClick();
        String agreement = loadedUrl(next(step1));
        assertEquals("http://contents.service.example/services/yhxy", agreement);
        assertTrue(served(agreement).contains("<h1>用户协议</h1>"));
        String help = loadedUrl(Robolectric.buildActivity(
                LetoAgreementWebView.class, new Intent().putExtra("isUserPoint", true).putExtra("pointNum", 2)).setup().get());
        assertEquals("http://contents.service.example/services/help/ckzn", help);
        assertTrue(served(help).contains("<h1>乘客指南</h1>"));
        // The first activity the server lists supplies the id and the texts the event page must
        // show.
        server.ActivityApi.Act act = server.ActivityApi.activities.get(0);
        String event = loadedUrl(Robolectric.buildActivity(
                LetoAgreementWebView.class, new Intent().putExtra("isAc", true).putExtra("activityId", act.id)).setup().get());
        assertEquals("http://contents.service.example/activity/?id=" + act.id, event);
        assertTrue(served(event).contains("<h1>" + act.subject + "</h1><p>" + act.subtitle + "</p>"));
    }

    static String loadedUrl(Activity page) {
        // The last URL loaded into the agreement WebView, or null if it loaded none.
        return shadowOf((WebView) page.findViewById(R.id.wv_agreement)).getLastLoadedUrl();
    }

    /** The page a WebView loads from the URL, as the replacement server answers it (an HTML page). */
    static String served(String url) {
        try {
            java.net.URI u = java.net.URI.create(url);
            java.net.URLConnection c = new java.net.URL("http://127.0.0.1:8082" + u.getRawPath()
                    + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery())).openConnection();
            // The server must answer with exactly this content type, as an HTML page in UTF-8.
            assertEquals("text/html;charset=UTF-8", c.getContentType());
            return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // A failed connection or read becomes a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void aboutShowsVersionFromSettings() {
        Activity settings = Robolectric.buildActivity(SettingNewActivity.class).setup().get();
        tap(settings.findViewById(R.id.ll_about));
        Activity about = next(settings);
        assertTrue(about instanceof AboutActivity);
        // The about screen must show the version text V1.0.
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }
}
