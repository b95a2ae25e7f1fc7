/*
 * Base class for the app's screens. onCreate forces a portrait, title-less window, records the
 * activity in ActivityHistory (one entry per class), caches the screen size, theme colors and the
 * logged-in user's key, then tints the status bar. The startActivity and finish overrides play
 * slide transitions. finish also removes the activity from history and cancels Volley requests
 * tagged with its class name. A single static loadingDialog is shared by every instance:
 * showLoading rebuilds it when the context changes, and onPause and the back key dismiss and clear
 * it. Many fields and methods are aliases that copy or forward to the primary ones.
 */
package com.renrelin.frame.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.T;
import com.zalnovia.controler.HXSDKHelper;
import com.altavio.R;
import com.altavio.components.CustomApplication;
import com.altavio.handle.VolleyHandler;
import com.altavio.models.UserModel;
import com.altavio.utils.SystemBarTintManager;
import com.altavio.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseActivity extends Activity {

	public int screenWidth, screenHeight;
	public Context context;
	public int colorPrimary;
	protected int secondaryColor;
	protected int whiteColor;
	public String userKey;
	protected TextView logoText;
	public TextView leftBackButton;
	private Dialog alertDialog;
	/**
	 * Static, so one loading dialog is shared by all activities; it is bound to the context that
	 * created it, and any BaseActivity's onPause dismisses and clears it.
	 */
	public static AlertDialog loadingDialog;
	private Toast toast;
	/**
	 * When true, the back key goes to handleBackPress (press twice to send the app home) instead
	 * of the default back handling.
	 */
	public boolean backPressEnabled = false;
	public boolean exitOnBack = false;
	public Class<?> nextActivity = null;
	public CustomApplication app = null;
	private UserModel userModel;
	public int pageNumber = 0;// 当前页面
	public int pageSize = 10;// 默认单次显示数目为10

	protected int columnCount = 6;
	protected int startPage = 1;// 分页信息起始页

	protected boolean fullScreen = true;
	protected boolean statusBarTint = true;

	// Other names subclasses use for the members above.
	public int pageNo = 0, mPageNo = 0, mPageSize = 10, mScreenWidth;
	public static AlertDialog progressDialog;
	public AlertDialog mProgressDialog, dialog, dialogTitle;
	/**
	 * Field initializers run at construction, so these already refer to this activity before
	 * onCreate runs.
	 */
	public Context mContext = this, activityContext = this, requestTag = this;
	public Activity activity = this;
	public String loginKey, lKey;
	/**
	 * Assigned from app in onCreate; before that they are null.
	 */
	public CustomApplication application, mApplication, appSession, session, loginSession;
	public View backView, titleBack, backButton, mBackView, titleLeftView, actionButton, rootView;
	public TextView titleText;
	public int highlightColor, themeColor, normalTextColor, normalLineColor;
	/** false (set before super.onCreate) skips reading the logged-in user in onCreate. */
	protected boolean setupOnCreate = true;
	protected boolean isSplash, isMapPage, hasMapView, usesCustomLayout, isCallbackActivity, recycleOnLock;

	/**
	 * Reads through the CustomApplication singleton on every call instead of the cached app field.
	 */
	public UserModel getUserModel() {
		return CustomApplication.getInstance().getUserModel();
	}

	/**
	 * The cast is unchecked here; a wrong type surfaces as a ClassCastException at the caller's
	 * assignment, not inside this method.
	 */
	protected final <T> T findView(int viewID) {
		return (T) findViewById(viewID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this runs ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 全程竖屏
		super.onCreate(savedInstanceState);
		context = this;
		// Registered before the loop so the logged stack includes this activity, unless an
		// instance of the same class was already recorded.
		addToHistory();
		int count = ActivityHistory.activityStack.size();
		for (int i = 0; i < count; i++) {
			LogUtil.debug("HCDebug_touch",
					"---Base---history: [" + i + "] = "
							+ ActivityHistory.activityStack.get(i).getClass().getName());
		}
		app = (CustomApplication) this.getApplication();
		screenWidth = DeviceUtil.getScreenWidth(this);
		screenHeight = DeviceUtil.getScreenHeight(this);
		colorPrimary = this.getResources().getColor(R.color.C1);
		secondaryColor = this.getResources().getColor(R.color.C11);
		whiteColor = this.getResources().getColor(R.color.white);
		// A subclass that sets setupOnCreate false leaves userKey null, and so loginKey and lKey
		// below are null too.
		if (setupOnCreate) {
		userKey = app.getUserModel().getKey();
		}
		// Aliases are copied once; later changes to userKey, app, screenWidth or the colors are
		// not reflected in them.
		loginKey = lKey = userKey;
		application = mApplication = appSession = session = loginSession = app;
		mScreenWidth = screenWidth;
		highlightColor = themeColor = colorPrimary;
		normalTextColor = normalLineColor = secondaryColor;
		// Reads statusBarTint, so a subclass must set that flag before calling super.onCreate.
		initStatusBar();
	}

	/**
	 * 设置状态栏着色
	 */
	private void initStatusBar() {
        // Tinting runs only on API 19 and above, and only when statusBarTint is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusBarTint) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);  
            tintManager.setStatusBarTintEnabled(true);  
            tintManager.setStatusBarTintResource(R.color.statusBar);
        }  
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Needs a layout containing tv_logo and tv_left_back, so it must be called after
	 * setContentView; it also fills the back-view and title aliases.
	 */
	protected void initTitle(int stringResid) {
		logoText = (TextView) findViewById(R.id.tv_logo);
		logoText.setText(getString(stringResid));
		logoText.setVisibility(View.VISIBLE);
		leftBackButton = (TextView) findViewById(R.id.tv_left_back);
		leftBackButton.setVisibility(View.VISIBLE);
		backView = titleBack = backButton = mBackView = titleLeftView = leftBackButton;
		titleText = logoText;
		actionButton = findViewById(R.id.tv_right_ok);
		leftBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemUtils.hideSoftInput(v);
				// The Handler binds to the click's thread, and finish runs 150 ms after the soft
				// keyboard hide is requested, not at once.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 150);
			}

		});
	}

	private void addToHistory() {
		LogUtil.debug("HCDebug_touch", "---Base--add.this:" + this);
		// A second instance of an already recorded class is not pushed, so it is never tracked.
		if (!ActivityHistory.containsSameClass(this)) {
			ActivityHistory.push(this);
		}
	}

	/**
	 * 设置 Title 方法
	 * 
	 * @param title
	 *            标题。
	 * @param leftButtonImageID
	 *            左侧按钮图标。如值为-1 仅显示按钮。
	 * @param rightButtonImageID
	 *            右侧按钮 图标。
	 */
	protected void setTitleBar(String title, int leftButtonImageID, int rightButtonImageID) {
		TextView tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText(title);

		Button leftBtn = (Button) findViewById(R.id.btnLeft);
		Button rightBtn = (Button) findViewById(R.id.btnRight);
		// leftButtonImageID above 0 shows the button with that background; -1 shows it and keeps
		// its current background; 0 or any other negative hides it. The right button has no -1
		// case.
		if (leftButtonImageID > 0) {
			leftBtn.setVisibility(View.VISIBLE);
			leftBtn.setBackgroundResource(leftButtonImageID);
		} else if (leftButtonImageID == -1) {
			leftBtn.setVisibility(View.VISIBLE);
		} else {
			leftBtn.setVisibility(View.GONE);
		}

		if (rightButtonImageID > 0) {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(rightButtonImageID);
		} else
			rightBtn.setVisibility(View.GONE);
	}

	/**
	 * 弹出提示信息。
	 * 
	 * @param text
	 *            提示内容
	 */
	public void showToast(String text) {
		// Cancels only a toast made by the two-argument overload; T.showShortToast's toast is not
		// stored, so it cannot be cancelled later.
		if (toast != null) {
			toast.cancel();
		}
		T.showShortToast(context, text);
	}

	/**
	 * 弹出提示信息，展示时间自定义。
	 * 
	 * @param text
	 *            提示内容
	 * @param duration
	 *            展示时间。可选值 {@link android.widget.Toast#LENGTH_SHORT}, or
	 *            {@link android.widget.Toast#LENGTH_LONG}.
	 */
	public void showToast(String text, int duration) {
		if (toast != null) {
			toast.cancel();
		}
		// Kept in toast so that the next call cancels it, and a rapid series of messages replaces
		// each other instead of queueing.
		toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		rootView = findViewById(android.R.id.content);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A static flag, so stopping any screen turns bitmap loading off for all of them.
		BitmapManage.canLoad = false;
		SystemUtils.hideSoftInput(leftBackButton);
	}

	/**
	 * 启动新Activity后关闭当前Activity
	 * 
	 * @param target
	 *            目标Activity类。
	 */
	protected void startActivityAndFinish(Class<?> target) {
		Intent intent = new Intent(context, target);
		startActivity(intent);
		// super.finish bypasses this class's finish, so the activity stays in ActivityHistory, its
		// Volley requests are not cancelled and no back animation overrides the forward one.
		super.finish();
	}

	/**
	 * 启动新Activity
	 * 
	 * @param target
	 *            目标Activity类。
	 */
	protected void startActivityOnly(Class<?> target) {
		Intent intent = new Intent(context, target);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BitmapManage.canLoad = false;
		MobclickAgent.onPause(this);
		// Dismisses whatever activity's loading dialog is showing, and nulls it so the next
		// showLoading builds a new one.
		if (null != loadingDialog) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	/**
	 * 半角转全角
	 * 
	 * @param input
	 *            String
	 * @return 全角字符串
	 */
	protected String toFullWidth(String input) {
		// A space (32) becomes the ideographic space 12288; every other char below 127, control
		// chars included, is shifted by 65248, for example 'A' (65) becomes 65313, the fullwidth
		// 'Ａ'. Chars from 127 up stay as they are, and null input throws.
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 32) {
				c[i] = (char) 12288;
			} else if (c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground resets the HXSDKHelper notifier, asks for a fresh location
		// and reports the resume to MobclickAgent.
		HXSDKHelper.getInstance().getNotifier().reset();
		updateLocation();
		MobclickAgent.onResume(this);
	}

	protected void updateLocation() {
		// app is set only in onCreate, and the location utility may be absent, so both are
		// checked.
		if (app != null && app.getLocationUtil() != null) {
			app.getLocationUtil().requestLocation();
		}
	}

	/**
	 * 关闭当前 Activity，并播放前进动画。
	 */
	public void finishToNext() {
		finish();
		LogUtil.debug("HCDebug", this.getClass().getName() + "---finishToNext()---");
		// finish has already requested the back-exit transition; calling animateForward afterwards
		// replaces it with the forward slide.
		animateForward();
	}

	@Override
	public void finish() {
		ActivityHistory.remove(this);
		LogUtil.debug("HCDebug", this.getClass().getName() + "---finish()---");
		LogUtil.debug("HCVolley", "---Base---finish---[[[" + this.getClass().getName() + "]]]---cancel");
		// Only requests tagged with this class's fully qualified name are cancelled.
		VolleyHandler.getRequestQueue().cancelAll(this.getClass().getName());
		super.finish();
		// overridePendingTransition must follow the finish call to apply to this exit.
		animateBackExit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// On re-delivery, the activities that ActivityHistory holds after this class are finished.
		ActivityHistory.finishAfterClass(this.getClass());
	}

	public void finishOthers() {
		ActivityHistory.finishAllExcept(this);
	}

	public void finishAllAndStop() {
		ActivityHistory.finishAll();
		// Also stops the shared Volley queue, so queued requests no longer run.
		VolleyHandler.getRequestQueue().stop();
	}

	public void onHidden() {
	}

	/**
	 * @return the app
	 */
	public CustomApplication getApp() {
		return app;
	}

	/**
	 * 启动新 Activity ，不关闭当前 Activity
	 * 
	 * @param target
	 *            要启动的 Activity
	 */
	protected void startActivityTo(Class<Activity> target) {
		Intent intent = new Intent(this, target);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the loading dialog showing, back only dismisses it and consumes the key; finally
		// nulls the dialog whether dismiss succeeds or throws, and a throw falls through to return
		// true.
		if (null != loadingDialog && loadingDialog.isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				loadingDialog.dismiss();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				loadingDialog = null;
			}
		} else {
			// Back with backPressEnabled is consumed by handleBackPress; every other key goes to
			// the default handling.
			if (backPressEnabled && keyCode == KeyEvent.KEYCODE_BACK) {
				handleBackPress();
			} else
				return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private long lastBackPressTime = 0;

	private void handleBackPress() {
		long currentTime = System.currentTimeMillis();
		// The first press shows a toast and records the time; a second press within 2000 ms sends
		// a HOME intent, moving the task to the background without finishing it. Example: press at
		// t=5000 shows the toast; press at t=6500 gives 1500 <= 2000, so HOME is launched.
		if ((currentTime - lastBackPressTime) > 2000) {
			showToast("再次点击退出");
			lastBackPressTime = currentTime;
		} else {

			// App退到后台去，但不销毁
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
	}

	protected void setLoggedOut() {
		// Logout here only stops location updates; the user data is left as it is.
		if (((CustomApplication) getApplicationContext()).getLocationUtil() != null) {
			((CustomApplication) getApplicationContext()).getLocationUtil().stopLocating(false);
		}

	}

	protected void prepareLogout() {
		setLoggedOut();
		finishOthers();
	}

	/**
	 * Order: stop the request queue, finish every tracked activity, tell MobclickAgent the process
	 * is ending, then finish this one.
	 */
	private void closeApp() {
		VolleyHandler.getRequestQueue().stop();
		ActivityHistory.finishAll();
		MobclickAgent.onKillProcess(this);
		finish();
		LogUtil.debug("HCDebug", "-------closeApp()--------");
	}

	private void logoutAndStart(Class<?> target) {
		// commit writes isLogout synchronously, so the flag is stored before the other screens
		// close and the target starts.
		getSharedPreferences("Phnix", 0).edit().putBoolean("isLogout", true).commit();
		finishOthers();
		VolleyHandler.getRequestQueue().stop();
		Intent intent = new Intent(this, target);
		startActivity(intent);
		finish();
	}

	protected void finishExceptClass(Class<?> cls) {
		ActivityHistory.finishAllExceptClass(cls);
	}

	/**
	 * Builds a query suffix; for page 1 and size 10 the tail is
	 * &call_common={"page_no":"1","page_size":"10"}. If the version lookup throws, app_version is
	 * left out but the call_info object is still closed.
	 */
	protected String buildCallInfo(int pageNumber, int pageSize) {
		String driver;
		StringBuffer sb = new StringBuffer();
		driver = "&call_info={\"drive\":\"" + DeviceUtil.getDeviceType(this) + "\"";
		sb.append(driver);
		sb.append(",\"os_type\":\"" + "Android" + "\"");
		sb.append(",\"os_version\":\"" + DeviceUtil.getOsVersion(this) + "\"");
		try {
			sb.append(",\"app_version\":\"" + DeviceUtil.getVersionCode(this) + "\"");
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.error("BaseActivity", e.getMessage());
		}
		sb.append("}");
		sb.append("&call_common={\"page_no\":\"" + pageNumber + "\",\"page_size\":\"" + pageSize + "\"}");

		return sb.toString();
	}

	public void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = alpha;
		getWindow().setAttributes(params);
	}

	private void animateBackExit() {
		// 覆盖返回动画
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	protected void animateForward() {
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Every launch through this override plays the forward slide.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		animateForward();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		animateForward();
	}

	/**
	 * 生成随机的Views 顺序临时数组。
	 * 
	 * @param length
	 *            数组长度。
	 */
	public int[] randomIndexes(int length) {
		// Shuffles the values 0 to 5 and takes the first length of them, so the results are
		// distinct. For example, length 3 might give [4, 0, 2]; a length above 6 throws
		// IndexOutOfBoundsException, and a negative length throws NegativeArraySizeException.
		int[] array = new int[length];

		List list = new ArrayList();
		for (int i = 0; i < 6; i++) {// 共6个
			list.add(i);
		}

		Collections.shuffle(list);
		for (int i = 0; i < length; i++) {// 取前length个
			array[i] = (Integer) list.get(i);
		}

		return array;
	}

	/**
	 * 判断用户是否是当前用户
	 * 
	 * @param userId
	 * @return true 是 ，false 否
	 */
	protected boolean isCurrentUser(String userId) {
		// A null userId gives false; a null id on the stored user throws.
		return app.getUserModel().getId().equals(userId);
	}

	public interface BackPressHandler {
		public void onBackPress();

		public void onBackExit();
	}

	public void showDialog(int title, String message, View.OnClickListener leftListener, View.OnClickListener rightListener,
			boolean cancelable, String leftBtnText, String rightBtnText) {

		// Stored in alertDialog so dismissDialog and the DialogInterface adapter below can refer
		// to it.
		alertDialog = AlertDialogUtil.showDialog(context, getString(title), message, leftBtnText, rightBtnText,
				leftListener, rightListener, cancelable);
	}

	public void showDialog(int title, String message, View.OnClickListener rightListener, boolean cancelable) {
		// The left button reads 取消 with no listener, and the right button reads 确定.
		showDialog(title, message, null, rightListener, cancelable, "取消", "确定");
	}

	public void showDialog(int title, int message, View.OnClickListener rightListener, boolean cancelable) {
		showDialog(title, getString(message), rightListener, cancelable);
	}

	public void showDialog(int title, int message, View.OnClickListener leftListener_reverse, boolean canceledOnTouchOutside,
			View.OnClickListener rightListener_reverse) {
		// Arguments cross over: leftListener_reverse handles the right 确定 button and
		// rightListener_reverse the left 取消 button; canceledOnTouchOutside is passed as
		// cancelable.
		showDialog(title, getString(message), rightListener_reverse, leftListener_reverse, canceledOnTouchOutside,
				"取消", "确定");
	}

	public void showListDialog(int title, String[] items, AdapterView.OnItemClickListener onItemClickListener, int height) {
		alertDialog = AlertDialogUtil.showListDialog(context, title, items, onItemClickListener, screenWidth, height);
	}

	public void dismissDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	/**
	 * Does not null loadingDialog, so a later showLoading with the same context shows this same
	 * dialog again.
	 */
	public static void dismissLoadingDialog() {
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public static void showLoading(Context context) {
		// Reuses the dialog only when it belongs to the same context; otherwise the old one is
		// dismissed if visible and a new one replaces it.
		if (null == loadingDialog || loadingDialog.getContext() != context) {
			if (null != loadingDialog && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = DialogUtil.showLoadingDialog(context, "提交中…");
		}
		// Covers both a reused hidden dialog and a newly built one that DialogUtil may not have
		// shown.
		if (null != loadingDialog && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void finishAfterHide(final View view) {
		SystemUtils.hideSoftInput(view);
		// Same 150 ms delayed finish as the title back button, after hiding the keyboard for the
		// given view.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 150);
	}

	// ---------------- other names subclasses use ----------------

	protected void setTitleText(int stringResid) {
		initTitle(stringResid);
	}

	protected void setHeaderTitle(int stringResid) {
		initTitle(stringResid);
	}

	public void showConfirmDialog(int title, int message, View.OnClickListener rightListener, boolean cancelable) {
		showDialog(title, message, rightListener, cancelable);
	}

	public void showConfirmDialog(int title, int message, final DialogInterface.OnClickListener rightListener,
			boolean cancelable) {
		showDialog(title, message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes whatever alertDialog holds at click time, that is, the dialog most
				// recently stored by showDialog or showListDialog.
				rightListener.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
			}
		}, cancelable);
	}

	public void showConfirmDialog(int title, String message, View.OnClickListener rightListener, boolean cancelable) {
		showDialog(title, message, rightListener, cancelable);
	}

	public void showConfirmDialog(int title, int message, View.OnClickListener leftListener_reverse,
			boolean canceledOnTouchOutside, View.OnClickListener rightListener_reverse) {
		showDialog(title, message, leftListener_reverse, canceledOnTouchOutside, rightListener_reverse);
	}

	public void showMessage(String text) {
		showToast(text);
	}

	public void showError(String text) {
		showToast(text);
	}

	public void setBackgroundAlpha(float alpha) {
		setWindowAlpha(alpha);
	}

	public UserModel getLoginUser() {
		return getUserModel();
	}

	public UserModel getCurrentUser() {
		return getUserModel();
	}

	protected void openActivity(Class<?> target) {
		startActivityOnly(target);
	}

	public void finishPage() {
		finish();
	}

	/** Hooks a subclass may fill in. */
	public void hidePhotoDialog() {
	}

	protected void dismissPhotoDialog() {
	}

	public void refresh() {
	}

	public void refreshData() {
	}

	protected void onPageStart() {
	}

	/**
	 * Static aliases that share the same loadingDialog as showLoading and dismissLoadingDialog.
	 */
	public static void showProgress(Context context) {
		showLoading(context);
	}

	public static void showLoadingDialog(Context context) {
		showLoading(context);
	}

	public static void hideProgress() {
		dismissLoadingDialog();
	}

	public static void dismissLoading() {
		dismissLoadingDialog();
	}
}
