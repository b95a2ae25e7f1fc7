/*
 * Robolectric tests of app start-up: each test builds FlashScreenActivity through its full
 * lifecycle, then polls with waitFor until the app's background work has finished. The first test
 * checks the version label and that the splash, with nobody logged in, goes on to
 * LoginRegActivity. The second waits until both home-tab icons from the served SourceModel are
 * cached, logs a user in, then checks which cached file the home tab shows before and after
 * switching tabs.
 */
package com.altavio;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.activitys.FlashScreenActivity;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.activitys.user.LoginRegActivity;
import com.altavio.components.CustomApplication;
import com.altavio.httpimageres.SourceSetUtil;
import com.altavio.models.SourceModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void splashShowsVersionThenEntryScreenWhenNobodyLoggedIn() {
        Activity splash = Robolectric.buildActivity(FlashScreenActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
        // Each poll calls runFor(100) before asking the splash's shadow whether another activity
        // has been started; a false from waitFor fails the test.
        assertTrue(waitFor(() -> {  // the splash moves on 3 s after the server's sources arrive
            runFor(100);
            return shadowOf(splash).peekNextStartedActivity() != null;
        }));
        Activity next = next(splash);
        assertTrue(String.valueOf(next), next instanceof LoginRegActivity);
    }

    @Test
    public void tabBarShowsTheServedHomeIcons() {
        Activity splash = Robolectric.buildActivity(FlashScreenActivity.class).setup().get();
        SourceSetUtil util = new SourceSetUtil(splash);
        // Waiting for both icons to be cached lets the asserts below expect icon files rather than
        // the drawn fallback, for which homeIcon gives an empty string.
        assertTrue(waitFor(() -> {
            SourceModel s = CustomApplication.getInstance().getSource();
            return s != null && util.isCached(s.appTabItem1_Hl) && util.isCached(s.appTabItem1_Nor);
        }));
        SourceModel s = CustomApplication.getInstance().getSource();
        PeopleTest.login(PeopleTest.A);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // The asserts expect tab 0 selected at start, so the home icon is the highlighted image;
        // clicking tab 1 moves the selection away and the home icon becomes the normal image.
        assertTrue(homeIcon(main).endsWith(util.buildFileName(s.appTabItem1_Hl)));
        main.dycBar.clickTab(1);
        assertTrue(homeIcon(main).endsWith(util.buildFileName(s.appTabItem1_Nor)));
    }

    /** The file the home tab's icon was decoded from ("" for a drawn fallback). */
    static String homeIcon(MainFragmentActivity main) {
        View v = main.dycBar.getChildAt(0);
        while (!(v instanceof ImageView)) v = ((ViewGroup) v).getChildAt(0);
        Object d = ((ImageView) v).getDrawable();
        // A null recorded path becomes the text "null", so the endsWith asserts fail instead of
        // throwing.
        return d instanceof BitmapDrawable ? String.valueOf(shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromPath()) : "";
    }
}
