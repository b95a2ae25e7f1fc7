package com.altavio;

import android.app.Activity;
import android.widget.TextView;

import com.altavio.activitys.FlashScreenActivity;
import com.altavio.activitys.user.LoginRegActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void splashShowsVersionThenEntryScreenWhenNobodyLoggedIn() {
        Activity splash = Robolectric.buildActivity(FlashScreenActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
        runFor(3500);
        Activity next = next(splash);
        assertTrue(String.valueOf(next), next instanceof LoginRegActivity);
    }
}
