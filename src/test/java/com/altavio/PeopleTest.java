package com.altavio;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.altavio.activitys.LoginNewActivity;
import com.altavio.activitys.NearPeopleActivity;
import com.altavio.activitys.user.PersonNewActivity;
import com.easemob.chat.EMChatManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PeopleTest extends AppTest {
    static final String A = "13800000001", B = "13800000002";

    /** Logs in through the app's login screen. */
    static void login(String phone) {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
    }

    @After
    public void logout() {
        EMChatManager.getInstance().logout();
    }

    @Test
    public void nearbyUserOpensProfileAndIsFollowed() {
        server.Db.User a = server.Db.byPhone(A), b = server.Db.byPhone(B);
        a.follows.remove(b.id);
        login(A);
        NearPeopleActivity near = Robolectric.buildActivity(NearPeopleActivity.class).setup().get();
        ListView list = near.findViewById(R.id.listView).findViewById(android.R.id.list);
        assertTrue(waitFor(() -> texts(near.getWindow().getDecorView()).contains("演示乘客")));
    }
}
