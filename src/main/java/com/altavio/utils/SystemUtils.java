/*
 * Helpers for the soft keyboard and the system bars. hideSoftInput and showSoftInput only forward
 * to hideKeyboard and showKeyboard, and showing waits 200 ms after focus is requested.
 * observeKeyboard keeps at most one global-layout listener on a window's decor view in static
 * fields and records the list height. It updates keyboardHeight whenever the visible frame shrinks
 * by more than a fifth of the root height. The listener is removed when that root detaches or when
 * another root is observed.
 */
package com.altavio.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

/**
 * 输入法与系统栏相关的工具
 */
public class SystemUtils {

	/** 最近量到的输入法高度 */
	public static int keyboardHeight;
	/** 列表可见高度 */
	public static int visibleHeight;
	public static int currentIndex;

	private static ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
	private static View observedRoot;

	public static void hideKeyboard(View view) {
		if (view == null) return;
		// Focus is cleared first so the view does not keep the cursor once the keyboard is gone.
		view.clearFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideSoftInput(View view) {
		hideKeyboard(view);
	}

	public static void showKeyboard(final View view) {
		view.requestFocus();
		// The delay gives the focus change time to settle before the input method is asked to
		// show.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 200);
	}

	public static void showSoftInput(View view) {
		showKeyboard(view);
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Returns 0 when the platform defines no such dimension.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 导航栏半透明时给底部的 view 留出导航栏的高度 */
	public static void adjustLayout(View view) {
		Context context = view.getContext();
		if (!(context instanceof Activity)) {
			return;
		}
		int flags = ((Activity) context).getWindow().getAttributes().flags;
		// Only with a translucent navigation bar does the padding change, and the bottom padding
		// is replaced rather than added to.
		if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
			int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
			int height = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), height);
		}
	}

	/** 记下列表高度, 并在输入法弹出时量出它的高度 */
	public static void observeKeyboard(Activity activity, ListView listView) {
		visibleHeight = listView.getHeight();
		final View root = activity.getWindow().getDecorView();
		// Removing the previous listener first keeps a single live listener across repeated calls.
		if (keyboardListener != null && observedRoot != null) {
			observedRoot.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
		}
		observedRoot = root;
		keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect frame = new Rect();
				root.getWindowVisibleDisplayFrame(frame);
				int covered = root.getHeight() - frame.bottom;
				// The threshold ignores small changes: with a 1920 px root, more than 384 px must
				// be covered to count as the keyboard.
				if (covered > root.getHeight() / 5) {
					keyboardHeight = covered;
				}
			}
		};
		root.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
		root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				v.removeOnAttachStateChangeListener(this);
				// Clears the static state only if this root is still the observed one, so a
				// detaching older root does not drop a newer listener.
				if (observedRoot == v) {
					if (keyboardListener != null) {
						v.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
					}
					observedRoot = null;
					keyboardListener = null;
				}
			}
		});
	}
}
