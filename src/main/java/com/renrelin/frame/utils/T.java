/*
 * Shows centred toasts through one static Toast that is reused by all the showToast,
 * showShortToast and showLongToast variants. The first call creates that Toast with its context
 * and duration; later calls only swap the text, and the short and long variants also reset the
 * duration, so rapid calls replace the message instead of queuing new toasts. The wrapper methods
 * forward to these. showScoreToast is separate and builds a new custom-layout Toast each time.
 */
package com.renrelin.frame.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.altavio.R;

public class T {

	/**
	 * Keeps a reference to the context of the first call for as long as the class is loaded.
	 */
	private static Toast toast = null;
	
	public static void showShort(Context context, CharSequence text) {
		showShortToast(context, text);
	}
	
	public static void showShort(Context context, int resId) {
		showShortToast(context, resId);
	}
	
	public static void showLong(Context context, CharSequence text) {
		showLongToast(context, text);
	}
	
	public static void showLong(Context context, int resId) {
		showLongToast(context, resId);
	}
	

	/**
	 * duration applies only when the Toast is first created; afterwards the duration stays
	 * whatever was last set, by this method's first call or by a short or long variant.
	 */
	public static void showToast(Context context, CharSequence text, int duration) {
		if(toast == null) {
			toast = Toast.makeText(context, text, duration);
		}else{
			toast.setText(text);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static void showToast(Context context, int resId, int duration) {
		if(toast == null) {
			toast = Toast.makeText(context, resId, duration);
		}else{
			toast.setText(resId);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * The field is not cleared, so the next show call reuses the cancelled Toast object.
	 */
	public static void cancelToast() {
		if(toast != null)
			toast.cancel();
	}
	
	public static void showScoreToast(Context context, CharSequence msg, String score) {
		View view = View.inflate(context, R.layout.view_toast_score, null);
		TextView msgTv = (TextView) view.findViewById(R.id.tv_msg);
		TextView scoreTv = (TextView) view.findViewById(R.id.tv_score);
		msgTv.setText(msg);
		scoreTv.setText(context.getString(R.string.score_increase, score));
		// A fresh Toast each time, so it is not replaced by the shared toast and cancelToast does
		// not affect it.
		Toast scoreToast = new Toast(context);
		scoreToast.setGravity(Gravity.CENTER, 0, 0);
		scoreToast.setDuration(Toast.LENGTH_LONG);
		scoreToast.setView(view);
		scoreToast.show();
	}

	public static void showShortToast(Context context, CharSequence text) {
		if(toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		}else{
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setText(text);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showShortToast(Context context, int resId) {
		if(toast == null) {
			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		}else{
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setText(resId);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showLongToast(Context context, CharSequence text) {
		if(toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		}else{
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setText(text);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showLongToast(Context context, int resId) {
		if(toast == null) {
			toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
		}else{
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setText(resId);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showShort(Context context, String value) {
		showShortToast(context, (CharSequence)value);
	}

	/**
	 * Overload resolution picks showShort(Context, String), which leads to showShortToast, so this
	 * always uses the short duration.
	 */
	public static void show(Context context, String value) {
		showShort(context, value);
	}

	public static void show(Context context, String value, int duration) {
		showToast(context, value, duration);
	}
}
