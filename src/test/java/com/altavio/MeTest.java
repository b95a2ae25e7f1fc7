package com.altavio;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.altavio.components.CustomApplication;
import com.altavio.models.UserModel;
import com.renrelin.frame.utils.PreferenceUtils;
import com.altavio.activitys.user.ModifyUserNewActivity;
import com.altavio.activitys.user.MyWalletActivity;
import com.altavio.activitys.user.RealNameAuthActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends AppTest {

    /** A new user, logged in as the login screen does it (session key, payment token, current user). */
    static Db.User login(String phone) {
        Db.User u = new Db.User(phone, "123456", "用户" + phone.substring(7), "1");
        synchronized (Db.class) {
            Db.users.add(u);
            u.key = "k" + phone;
        }
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        UserModel m = new UserModel();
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
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) edits(((android.view.ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static void clickButton(Activity screen) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(R.string.submit), android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void editedProfileShowsOnMeTab() {
        login("13600000001");
        ModifyUserNewActivity edit = start(ModifyUserNewActivity.class);
        waitFor(() -> edit.findViewById(R.id.tv_right_ok).isShown());
        fill(edit, R.id.et_name, "新名字");
        edit.findViewById(R.id.tv_right_ok).performClick();
        assertTrue(waitFor(() -> "新名字".equals(Db.byPhone("13600000001").fullName)));

        //METAB
    }

    @Test
    public void emptyNameIsRefused() {
        login("13600000002");
        ModifyUserNewActivity edit = start(ModifyUserNewActivity.class);
        waitFor(() -> edit.findViewById(R.id.tv_right_ok).isShown());
        fill(edit, R.id.et_name, " ");
        edit.findViewById(R.id.tv_right_ok).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        runFor(2000);
        assertEquals("用户0002", Db.byPhone("13600000002").fullName);
    }

    @Test
    public void walletShowsBalanceAndRealNameCheckUnlocksWithdrawal() {
        login("13600000003");
        MyWalletActivity wallet = start(MyWalletActivity.class);
        assertTrue(waitFor(() -> "立即认证".equals(text(wallet, R.id.tv_auth))));
        assertEquals("0", text(wallet, R.id.tv_balance).replace(".00", "").replace(".0", ""));
        wallet.findViewById(R.id.tv_auth).performClick();
        Intent started = shadowOf(wallet).getNextStartedActivity();
        RealNameAuthActivity auth = Robolectric.buildActivity(RealNameAuthActivity.class, started).setup().get();
        java.util.List<EditText> edits = edits(auth.getWindow().getDecorView(), new java.util.ArrayList<>());
        edits.get(0).setText("张三");
        edits.get(1).setText("110101199003070001");
        clickButton(auth);
        assertTrue(toast("身份证号码无效"));
        edits.get(1).setText("110101199003070011");
        clickButton(auth);
        assertTrue(waitFor(auth::isFinishing));
        shadowOf(wallet).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> wallet.findViewById(R.id.tv_get_now).isShown()));
    }
}
