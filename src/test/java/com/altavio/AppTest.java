package com.altavio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app's tests: the replacement server, waiting on the main looper, screens and texts. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        server.Server.start();
    }

    /** Robolectric clears the looper between tests, so a slide still running in the last test would never end and stall the next. */
    @org.junit.Before
    public void clearAnimations() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    /** Runs the main looper (and lets background requests finish) until the condition holds or 15 s pass. */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 15000);
    }

    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return condition.getAsBoolean();
    }

    /** Lets posted and delayed work on the main looper run for the given time. */
    public static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next screen the given one started, created and shown, or null. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a row as a user does: it must show, with its word, at a size a finger can hit. */
    static void tap(View row) {
        assertTrue(waitFor(() -> row.isShown() && row.getWidth() > 0 && row.getHeight() > 0 && !texts(row).isEmpty()));
        row.performClick();
    }

    /** Whether the action shows, right of where the slid part now ends, so that part no longer covers it. */
    static boolean uncovered(View slid, View action) {
        int[] s = new int[2], a = new int[2];
        slid.getLocationOnScreen(s);
        action.getLocationOnScreen(a);
        return action.isShown() && action.getWidth() > 0 && s[0] + slid.getWidth() <= a[0];
    }

    /** Every visible text on the screen, in layout order, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) out.append(t).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
