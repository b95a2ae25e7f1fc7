/*
 * Static helpers that read display metrics, build facts and this app's package info from the given
 * Context, or from Build. They also assemble a small JSON string of device facts, pass a few
 * checks through to CommonUtils and close the soft keyboard for a view's window. Nothing is
 * cached, so each call reads current values.
 */
package com.renrelin.frame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalnovia.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen, version, device and network facts.
 */
public class DeviceUtil {

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive input: 7 dp at
		// density 1.5 is 10.5, plus 0.5 gives 11.0, so 11.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static Display getDefaultDisplay2(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay();
	}

	public static String getDeviceType(Context context) {
		return Build.MODEL;
	}

	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
		// Looks up this app's own package with flags 0; throws NameNotFoundException if the lookup
		// fails, so callers must catch it.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	public static String getDeviceInfoJson(Context context) {
		JSONObject json = new JSONObject();
		try {
			// The ANDROID_ID secure setting is stored under "device_id".
			json.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			json.put("model", Build.MODEL);
		} catch (JSONException e) {
			// On a JSONException the warning is logged and the object is still serialized, so the
			// string may hold fewer keys than the two put here.
			LogUtil.warn("DeviceUtil", e);
		}
		return json.toString();
	}

	public static String getTopActivityName(Context context) {
		return CommonUtils.getTopActivityName(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return CommonUtils.isNetworkAvailable(context);
	}

	public static boolean isExternalStorageMounted() {
		return CommonUtils.isSdCardMounted();
	}

	public static void hideSoftInput(View view) {
		// A null view is ignored rather than failing on getContext.
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view's window token names the window whose keyboard is hidden; flags 0 means no
		// extra conditions.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
