package com.altavio;

import android.app.Activity;

import com.altavio.activitys.FlashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): the replacement server, then CustomApplication and the launcher screen;
 * the splash runs on and the screen that follows is printed with its texts.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(FlashScreenActivity.class).setup().get(), screen = splash;
        print(screen);
        waitFor(() -> {  // the splash moves on 3 s after the server's sources arrive
            runFor(100);
            return org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null;
        });
        for (Activity next; (next = next(screen)) != null; screen = next) {
            waitFor(() -> false, 2000);
            print(next);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== Screen: " + screen.getClass().getName());
        System.out.println(texts(screen.getWindow().getDecorView()));
    }
}
