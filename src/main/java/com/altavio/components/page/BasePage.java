/*
 * Serves as the abstract base for screen pages that live inside a host Activity instead of being
 * Activities themselves. The constructor stores the activity, its CustomApplication, the current
 * user key, a BitmapManage instance and the screen size, and then calls createView() and keeps the
 * result as rootView. Because createView() runs inside this constructor, it runs before any
 * subclass field initializers or constructor body. Lifecycle and key methods are empty hooks for
 * subclasses to override, and loadData and createView must be supplied by each subclass.
 */
package com.altavio.components.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.L;
import com.altavio.components.CustomApplication;
import com.altavio.models.UserModel;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BasePage {
    public int state = 0;
    public View rootView;
    public Activity activity;
    public boolean isLoaded;
    public BitmapManage bitmapManager = null;
    public boolean isActive;
    public AbsModel model;
    public String userKey;
    public CustomApplication app;
    public int screenWidth;
    public int screenHeight;
    public String title;
    public int paddingLarge = 10;
    public int paddingSmall = 6;
    /**
     * Static, so one dialog reference is shared by every page instance.
     */
    public static AlertDialog alertDialog;

    /**
     * Takes focus right away, then shows the soft keyboard after 200 ms. The run() body executes
     * on the new Timer's own background thread, not the UI thread, and each call creates a fresh
     * Timer.
     */
    public void showKeyboard(final View view) {
        view.requestFocus();
        Timer timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager =
                                (InputMethodManager) view.getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE
                                );
                        if (inputManager != null)
                            inputManager.showSoftInput(view, 0x0002);
                    }
                },
                200
        );
    }

    /**
     * Mirrors showKeyboard: clears focus now and hides the keyboard for the view's window 200 ms
     * later on a Timer thread.
     */
    public void hideKeyboard(final View view) {
        view.clearFocus();
        Timer timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager =
                                (InputMethodManager) view.getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE
                                );
                        if (inputManager != null)
                            inputManager.hideSoftInputFromWindow(
                                    view.getWindowToken(), 0
                            );
                    }
                },
                200
        );
    }

    /**
     * Called from the BasePage constructor, so overrides must not depend on subclass fields that
     * have initializers, because those are assigned only after this returns.
     */
    public abstract View createView();

    public BasePage(Activity activity) {
        super();
        this.activity = activity;
        // Must come before the userKey line, which reads the user model through this app
        // reference.
        this.app = (CustomApplication) this.activity.getApplication();
        // Snapshot taken at construction; it does not follow later user changes, unlike
        // getUserModel() below.
        this.userKey = app.getUserModel().getKey();
        bitmapManager = BitmapManage.getInstance(activity);
        screenWidth = DeviceUtil.getScreenWidth(activity);
        screenHeight = DeviceUtil.getScreenHeight(activity);
        this.isLoaded = false;
        this.isActive = true;
        // Last step, so createView() can already use activity, app, screen size and bitmapManager.
        this.rootView = this.createView();
    }

    public UserModel getUserModel() {
        return CustomApplication.getInstance().getUserModel();
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The meaning of the flag is left to each subclass.
     */
    public abstract void loadData(boolean refresh);

    public void onResume() {
        L.debug("HCDebug", "-------" + this.getClass().getSimpleName() + "-----resume");
    }

    public void onPause() {
    }
    public void onDestroy() {
    }
    public void onStop() {
    }
    public void onStart() {
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public String getString4(int id) {
        return this.activity.getResources().getString(id);
    }

    /**
     * Returning false by default reports the key as not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
     * assignment rather than here.
     */
    @SuppressWarnings("unchecked")
    protected final <T> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    /**
     * Only stores the model; subclasses override it to bind the model to their views.
     */
    public void setModel(AbsModel model) {
        this.model = model;
    }
}
