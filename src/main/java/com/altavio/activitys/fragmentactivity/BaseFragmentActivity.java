/*
 * Base activity for the app's fragment screens. onCreate requests a title-less portrait window. It
 * pushes the activity onto ActivityHistory unless an instance of the same class is already there,
 * caches the application, fragment manager and default EventBus, and tints the status bar. onPause
 * and onStop switch off BitmapManage.loadEnabled, and pause and resume are reported to
 * MobclickAgent. finish removes the activity from history and cancels its Volley requests, and
 * finish and both startActivity variants play slide animations. On the back key, a showing shared
 * dialog is closed first, then the double-press exit runs when exitOnBack is set, and otherwise
 * default handling applies.
 */
package com.altavio.activitys.fragmentactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.renrelin.frame.components.ActivityHistory;
import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.T;
import com.zalnovia.controler.HXSDKHelper;
import com.altavio.R;
import com.altavio.components.CustomApplication;
import com.altavio.fragment.LineSetFragment;
import com.altavio.handle.VolleyHandler;
import com.altavio.models.UserModel;
import com.altavio.utils.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

public class BaseFragmentActivity extends FragmentActivity {
    /**
     * When true, the back key goes through handleDoubleBackExit instead of the default handling.
     */
    public boolean exitOnBack = false;
    /**
     * Static, so it is shared by every instance: a pause or back press in any of these activities
     * dismisses and clears whatever dialog is stored here.
     */
    public static AlertDialog currentDialog = null;
    /**
     * Read only inside super.onCreate via setupStatusBar, so a subclass must change it before
     * calling super.onCreate for it to take effect.
     */
    protected boolean useStatusBarTint = true;
    /**
     * Holds the dialog from showDialog; it is separate from currentDialog, so the pause and
     * back-key handling here do not touch it.
     */
    private Dialog dialog;

    public Activity activity;

    protected CustomApplication application;
    protected EventBus eventBus;
    public FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and any subclass setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        activity = this;
        application = (CustomApplication) getApplication();
        fragmentManager = getSupportFragmentManager();
        // Registered before the debug dump so the listed stack includes this activity when it was
        // pushed.
        registerInHistory();
        for (int i = 0; i < ActivityHistory.activityStack.size(); i++) {
            LogUtil.debug("HCDebug_touch", "---Base---history: [" + i + "] = "
                    + ActivityHistory.activityStack.get(i).getClass().getName());
        }
        eventBus = EventBus.getDefault();
        setupStatusBar();
    }

    private void registerInHistory() {
        // A second instance of a class already recorded is not pushed, so the stack holds at most
        // one entry per class through this path.
        if (!ActivityHistory.containsSameClass(this)) {
            ActivityHistory.push(this);
        }
    }

    private void setupStatusBar() {
        // Tinting needs API 19 (KITKAT) or newer and the useStatusBarTint flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && useStatusBarTint) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.statusBar);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        BitmapManage.loadEnabled = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        BitmapManage.loadEnabled = false;
        MobclickAgent.onPause(this);

        // Closes the shared dialog when this window pauses, and clears the reference so onKeyDown
        // no longer sees it.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        HXSDKHelper.getInstance().getImController().onResume();

        MobclickAgent.onResume(this);
        resumeBackgroundTask();
    }

    /**
     * Overridable hook run on every resume; the request is skipped when either the application
     * instance or its location helper is null.
     */
    protected void resumeBackgroundTask() {
        CustomApplication cb = CustomApplication.getInstance();
        if (cb != null && cb.getLocationUtil() != null) {
            cb.getLocationUtil().requestLocationThrottled();
        }
    }

    @Override
    public void finish() {
    	// The Volley cancel uses the class name as the tag, so requests tagged by any instance of
    	// the same class are cancelled too.
    	ActivityHistory.remove(this);
    	
        LogUtil.debug("HCDebug", this.getClass().getName() + "---finish()---");
        LogUtil.debug("HCVolley", "---Base---finish---[[["
                        + this.getClass().getName() + "]]]---cancel");
        VolleyHandler.getRequestQueue().cancelAll(this.getClass().getName());
        
        super.finish();
        // overridePendingTransition only affects the transition just started, so it must follow
        // super.finish and super.startActivity.
        animateBackTransition();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        animateForwardTransition();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        animateForwardTransition();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The returned flag tells Android whether the key was consumed; true stops further back
        // handling.
        boolean isExit = false;
        // Checked before exitOnBack so that a back press with a dialog open only closes the dialog
        // and does not count toward exiting.
        if (currentDialog != null && currentDialog.isShowing()
                && keyCode == KeyEvent.KEYCODE_BACK) {
            // A failing dismiss is only printed, and the finally block clears the reference either
            // way.
            try {
                currentDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                currentDialog = null;
            }

            isExit = true;
        } else if (exitOnBack && keyCode == KeyEvent.KEYCODE_BACK) {
            handleDoubleBackExit();
            isExit = true;
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    /**
     * Starts at 0, so the first press is always more than two seconds after it.
     */
    private long lastBackPressTime = 0;

    // A second back press within two seconds sends the user to the home screen
    private void handleDoubleBackExit() {
        long currentBackTime = System.currentTimeMillis();
        // Example: a press at time 10,000 ms records 10,000; a press at 11,500 gives 1,500, which
        // is not over 2,000, so it goes home; a press at 12,500 instead gives 2,500 and only
        // records the new time.
        if (currentBackTime - lastBackPressTime > 2 * 1000) {
            T.showShortToast(activity, "再次点击退出");
            lastBackPressTime = currentBackTime;
        } else {
        	// Opens the launcher with ACTION_MAIN and CATEGORY_HOME in a new task; this activity
        	// is not finished and stays in the background.
        	Intent HomeIntent = new Intent(Intent.ACTION_MAIN);  
        	HomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        	HomeIntent.addCategory(Intent.CATEGORY_HOME);  
        	startActivity(HomeIntent);  
        	resetToHome();
        }
    }
    
    /**
     * Empty hook that subclasses can override to run after the home screen is opened.
     */
    protected void resetToHome() {
    }

    private void animateBackTransition() {
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    private void animateForwardTransition() {
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    protected boolean isCurrentUser(String userId) {
        // Compares the logged-in user's id with userId; a null userId gives false, but a missing
        // user model or id would throw.
        return CustomApplication.getInstance().getUserModel().getId().equals(userId);
    }

    protected void removeFromHistory() {
    	ActivityHistory.finishAllExcept(this);
    }

    /**
     * 获取当前用户
     */
    public UserModel getUserModel() {
        return CustomApplication.getInstance().getUserModel();
    }

    /**
     * 显示弹出框
     * 
     * @param titleId
     *            标题的Id
     * @param strMsg
     *            显示的内容
     * @param btn1
     *            按钮1上面的文字
     * @param btn2
     *            按钮2上面的文字
     */
    protected void showDialog(int titleId, String strMsg,
            final View.OnClickListener nagClickListener,final View.OnClickListener posClinkListener,
            boolean isCancelable, String btn1, String btn2) {
        // Resolves the title resource to text; the returned dialog is kept in the dialog field.
        String strTitle = getString(titleId);
        dialog = AlertDialogUtil.showDialog(activity, strTitle, strMsg, btn1, btn2,
                nagClickListener,posClinkListener, isCancelable);
    }

    public void showConfirmDialog(int titleId, final String strMsg,
            final View.OnClickListener posClinkListener, boolean isCancelable) {
        // A confirm dialog has no negative listener; its buttons are labelled cancel and confirm.
        showDialog(titleId, strMsg, null, posClinkListener, isCancelable, "取消",
                "确定");
    }

    public void replaceFragment(int view,Fragment targetFragment) {
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.replace(view, targetFragment);
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Each replace is added to the back stack with no name, and handleBack relies on that
        // entry count.
        trans.addToBackStack(null);
        trans.commit();
    }
    
    // 1 finishes at once; any other value pops the back stack first
    public void handleBack(int viewId) {
    	// Set on every back action, whichever branch follows.
    	LineSetFragment.shouldLoadLines = true;
		if (viewId == 1) {
			finish();
		} else {
			// The threshold is more than 1 because popping the only entry would undo the first
			// replace. Example: with 2 entries the top one is popped, and with 1 entry the
			// activity finishes.
			if (fragmentManager.getBackStackEntryCount() > 1) {
				fragmentManager.popBackStack();
			} else {
			    finish();
			}
		}
	}
	
}
