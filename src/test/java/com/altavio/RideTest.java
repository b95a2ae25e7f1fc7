package com.altavio;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertNotNull;

public class RideTest extends AppTest {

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

    static <T> T find(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            if (f.getChildFragmentManager().getFragments() != null)
                for (Fragment c : f.getChildFragmentManager().getFragments()) if (type.isInstance(c)) return type.cast(c);
        }
        return null;
    }

    @Test
    public void smoke() throws Exception {
        login("13800000001");
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        waitFor(() -> false, 2000);
        PublishFragment p = find(main, PublishFragment.class);
        assertNotNull(p);
        System.out.println(texts(p.getView()));
    }
}
