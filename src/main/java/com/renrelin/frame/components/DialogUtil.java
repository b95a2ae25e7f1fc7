/*
 * Static helpers for the app's loading feedback: a transparent AlertDialog with an animated
 * spinner and caption, toast-backed ways to close it, and in-place state updates for a
 * LinearLayout that holds an icon and a line of text. However the loading dialog closes, it
 * cancels pending Volley requests tagged with the calling context's class name, so requests tagged
 * that way are dropped when the dialog goes away. The ProgressDialog builders show the dialog
 * first and then bind the back key so that it dismisses and cancels through dismissAndCancel. The
 * later one-line methods forward to the earlier ones, and screen size is read from the activity's
 * default display.
 */
package com.renrelin.frame.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.handle.VolleyHandler;

/**
 * @title 弹出框的处理类
 */
public class DialogUtil {
	/**
	 * 显示加载提示框
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            提示语
	 */
	public static AlertDialog showLoadingDialog(Context context, String text) {
		// Passes a null listener, so on dismiss the dialog only cancels the tagged network
		// requests.
		return showLoadingDialogWithListener(context, text, null);
	}

	/**
	 * 显示带取消监听器,显示加载提示框
	 *
	 * @param context
	 *            上下文
	 * @param text
	 *            提示信息
	 * @param listener
	 *            消失监听器
	 */
	public static AlertDialog showLoadingDialogWithListener(final Context context,String text, final DialogInterface.OnDismissListener listener) {
		// Inflated without a parent, so the root's layout params from the XML are dropped and the
		// params built below supply width and height instead.
		View view = LayoutInflater.from(context).inflate(R.layout.view_loading,null);
		ImageView loadimg = (ImageView) view.findViewById(R.id.iv_loading);
		TextView loadtext = (TextView) view.findViewById(R.id.tv_desc);
		loadtext.setText(text);

		((AnimationDrawable) loadimg.getBackground()).start();
		// The iv_loading background must be an AnimationDrawable, or the cast just above throws.
		// The builder gets no title or buttons, only the custom view set after show().
		final AlertDialog alertdialog = new AlertDialog.Builder(context).create();

		// Only outside touches are blocked; the back key can still cancel the dialog, and that
		// also reaches the dismiss listener below.
		alertdialog.setCanceledOnTouchOutside(false);
		// show() comes before getWindow().setContentView because the dialog builds its own content
		// on first show and would otherwise overwrite the custom view. A failure here is only
		// printed, and the dialog is still returned.
		try {
			alertdialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Full width, with height wrapped to the loading view.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		alertdialog.getWindow().setContentView(view, params);
		// A transparent window background leaves only the inflated view's own drawing visible.
		alertdialog.getWindow().setBackgroundDrawableResource(
				R.color.transparent);
		// Runs on dismiss and on cancel alike, so every way the dialog closes reaches the request
		// cleanup.
		alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The caller's listener runs first, then the tagged requests are cancelled.
				if(listener != null)
				{
					listener.onDismiss(dialog);
				}
				// 取消以当前页面类名为标记的网络请求
				VolleyHandler.getRequestQueue().cancelAll(context.getClass().getName());
			}
		});
		// Callers keep this reference so they can close the dialog later with dismissDialog or one
		// of the toast variants.
		return alertdialog;

	}

	/**
	 * 关闭提示框
	 */
	public static void dismissDialog(Context context, AlertDialog alertdialog) {
		// A null dialog or one that is already hidden is skipped, so repeated calls have no
		// effect.
		if (alertdialog != null && alertdialog.isShowing()) {
			alertdialog.dismiss();

		}
	}

	/**
	 * 关闭进度提示框，并显示提示消息
	 * 
	 * @param context
	 *            上下文
	 * @param toastMsg
	 *            提示语
	 */
	public static void dismissDialogWithMessage(Context context, AlertDialog alertdialog, String toastMsg) {
		// The dismiss is conditional but the toast is always shown, even when alertdialog is null.
		if (alertdialog != null && alertdialog.isShowing()) {
			alertdialog.dismiss();
		}
		T.showShortToast(context, toastMsg);
	}

	/**
	 * 关闭进度提示框，并显示获取网络数据错误收信息
	 */
	public static void dismissDialogWithError(Context context, AlertDialog alertdialog) {
		if (alertdialog != null && alertdialog.isShowing()) {
			alertdialog.dismiss();
		}
		// The same fixed network-error text that showNetworkErrorState puts into its TextView.
		T.showShortToast(context, "数据获取失败，请检查网络后刷新");
	}

	// ////////////////////////加载历史数据操作////////////////////////////////////////////////////////////////////

	/**
	 * 显示加载状态
	 * 
	 * @param layoutLoad
	 *            布局
	 * @param textView
	 *            显示信息的控件
	 */
	public static void showLoadingState(LinearLayout layoutLoad, TextView textView, ImageView mIcon) {
		// Each layout-state method first checks that the layout is visible; a hidden layout is
		// left untouched, including its enabled flag.
		if (layoutLoad.getVisibility() == View.VISIBLE) {
			textView.setText("加载中…");
			// The background is replaced with ani_loading before the cast, so the cast depends on
			// that resource being a frame animation.
			mIcon.setBackgroundResource(R.anim.ani_loading);
			AnimationDrawable ad = ((AnimationDrawable) mIcon.getBackground());
			ad.start();
			// Disabled while loading so a click on the layout cannot start a second load; the
			// failed, message and network states turn it back on for a retry.
			layoutLoad.setEnabled(false);
		}

	}
	/**
	 * 停止动画播放
	 * 
	 */
	public static void stopLoadingAnimation(ImageView imv){
		// A null view, a background that is not an AnimationDrawable, or an animation that has
		// already stopped all leave things as they are.
		if (imv != null) {
			Drawable drawable = imv.getBackground();
			if (drawable != null && drawable instanceof AnimationDrawable) {
				AnimationDrawable ad = (AnimationDrawable) drawable;
				if (ad.isRunning()) {
					ad.stop();
				}
			}
		}
	}

	/**
	 * 加载历史数据失败状态
	 * 
	 * @param layoutLoad
	 *            布局
	 * @param textView
	 *            显示信息的控件
	 */
	public static void showLoadFailedState(LinearLayout layoutLoad, TextView textView, ImageView mIcon) {
		if (layoutLoad.getVisibility() == View.VISIBLE) {
			layoutLoad.setEnabled(true);
			// The spinner is not stopped here; setting the new background simply replaces it.
			mIcon.setBackgroundResource(R.drawable.icon_user);
			textView.setText("数据获取失败，请稍后重试");
		}
	}

	/**
	 * 显示简单提示信息
	 * 
	 * @param layoutLoad
	 *            布局
	 * @param textView
	 *            显示信息的控件
	 */
	public static void showStateMessage(LinearLayout layoutLoad, TextView textView, ImageView mIcon, String message) {
		if (layoutLoad.getVisibility() == View.VISIBLE) {
			layoutLoad.setEnabled(true);
			mIcon.setBackgroundResource(R.drawable.icon_user);
			textView.setText(message);
		}
	}


	/**
	 * 显示简单提示信息
	 */
	public static void showStateIconMessage(LinearLayout layoutLoad, TextView textView, ImageView mIcon, int resId, String message) {
		// Works like showStateMessage, but the caller picks the icon resource.
		if (layoutLoad.getVisibility() == View.VISIBLE) {
			layoutLoad.setEnabled(true);
			mIcon.setBackgroundResource(resId);
			textView.setText(message);
		}
	}
	/**
	 * 网络错误状态提示
	 */
	public static void showNetworkErrorState(LinearLayout layoutLoad,TextView textView, ImageView mIcon) {
		if (layoutLoad.getVisibility() == View.VISIBLE) {
			layoutLoad.setEnabled(true);
			mIcon.setBackgroundResource(R.drawable.icon_wifi);
			textView.setText("数据获取失败，请检查网络后刷新");
		}
	}

	// ////////////////////////公用进度提示框////////////////////////////////////////////////////////////////////

	/**
	 * 绑定返回按钮
	 */
	private static void bindBackKeyListener(final ProgressDialog dialog) {
		// A null dialog gets no listener.
		if (dialog != null) {
			dialog.setOnKeyListener(new ProgressDialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
					// A back-key event, on key down or key up, closes the dialog, and returning
					// true stops the default back handling; other keys fall through.
					if (i == KeyEvent.KEYCODE_BACK) {
						DialogUtil.dismissAndCancel(dialog);
						return true;
					} else {
						return false;
					}

				}
			});
		}
	}

	/**
	 * 禁止按钮操作
	 */
	public static void disableKeyEvents(final ProgressDialog progressDialog) {
		if (progressDialog != null) {
			progressDialog.takeKeyEvents(false);
		}
	}

	/**
	 * 创建带按钮 的进度对话框
	 */
	public static ProgressDialog createProgressDialogWithButton(Context context, String title, String text, String btnContent) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(text);
		// This setButton overload places a single positive button, and its click closes and
		// cancels the dialog.
		progressDialog.setButton(btnContent, new ProgressDialog.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				DialogUtil.dismissAndCancel(dialog);
			}
		});
		// The back-key listener is bound after show(); the dialog reads it when a key arrives, so
		// binding it now still takes effect.
		progressDialog.show();
		bindBackKeyListener(progressDialog);
		return progressDialog;
	}

	/**
	 * 创建 水平进度对话框
	 */
	public static ProgressDialog createHorizontalProgressDialog(Context context, String title, String text) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		// The bar starts at 0 of 100, so callers pass a percentage to setProgress; for example, 50
		// of 200 items is setProgress(25).
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.setTitle(title);
		progressDialog.setMessage(text);
		progressDialog.show();
		bindBackKeyListener(progressDialog);
		return progressDialog;
	}

	/**
	 * Dismisses first and then cancels, which also notifies any OnCancelListener the caller set;
	 * System.gc() only requests a collection.
	 */
	public static void dismissAndCancel(DialogInterface dialog) {
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
			System.gc();
		}
	}

	// ////////////////////////屏幕操作////////////////////////////////////////////////////////////////////

	/**
	 * 获得屏幕的宽度
	 */
	public static int getScreenWidth(Activity activity) {
		// Pixel metrics of the default display, as reported through the activity's window manager.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获得屏幕的高度
	 */
	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Shows showLoadingDialog's dialog with no dismiss listener, as showProgressDialog below also
	 * does.
	 */
	public static AlertDialog showProgress(Context context, String text) {
		return showLoadingDialog(context, text);
	}

	public static AlertDialog showProgressDialog(Context context, String text) {
		return showLoadingDialog(context, text);
	}

	/**
	 * Both network helpers give the same error toast; neither checks connectivity.
	 */
	public static void showRequestFailed(Context context, AlertDialog alertdialog) {
		dismissDialogWithError(context, alertdialog);
	}

	public static void showNetworkUnavailable(Context context, AlertDialog alertdialog) {
		dismissDialogWithError(context, alertdialog);
	}

	public static void showError(Context context, AlertDialog alertdialog, String toastMsg) {
		dismissDialogWithMessage(context, alertdialog, toastMsg);
	}

	/**
	 * This overload shares its name with the ProgressDialog builder but only dismisses alertdialog
	 * and toasts toastMsg.
	 */
	public static void createHorizontalProgressDialog(Context context, AlertDialog alertdialog, String toastMsg) {
		dismissDialogWithMessage(context, alertdialog, toastMsg);
	}

	/**
	 * The remaining methods forward unchanged to the layout-state helpers above.
	 */
	public static void showLoading(LinearLayout layoutLoad, TextView textView, ImageView mIcon) {
		showLoadingState(layoutLoad, textView, mIcon);
	}

	public static void showLoadFailed(LinearLayout layoutLoad, TextView textView, ImageView mIcon) {
		showLoadFailedState(layoutLoad, textView, mIcon);
	}

	/**
	 * Unlike its three-argument namesake, this showError updates the inline layout and shows no
	 * toast.
	 */
	public static void showError(LinearLayout layoutLoad, TextView textView, ImageView mIcon, String message) {
		showStateMessage(layoutLoad, textView, mIcon, message);
	}

	public static void showFailure(LinearLayout layoutLoad, TextView textView, ImageView mIcon, String message) {
		showStateMessage(layoutLoad, textView, mIcon, message);
	}
}
