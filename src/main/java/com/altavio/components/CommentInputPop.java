/*
 * Wraps a CommentInputView in a focusable, full-width popup for entering a comment on a blog or
 * replying to an activity comment. Showing the popup resets the input. Dismissing it clears the
 * input according to a stored flag, then closes the window on a later main-thread turn.
 */
package com.altavio.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.altavio.components.myview.CommentInputView;
import com.altavio.models.ActivityCommentModel;
import com.altavio.models.BlogModel;

public class CommentInputPop extends PopupWindow {

	private CommentInputView commentInputView;
	private boolean clearOnDismiss;
	private Context context;

	public CommentInputPop(Context context) {
		super(context);
		this.context = context;
		commentInputView = new CommentInputView(context);
		// Resize mode lets the window shrink so it stays above the soft keyboard.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(commentInputView);
		setFocusable(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable());
		setOutsideTouchable(false);
		update();
	}

	public void setBlog(BlogModel blog) {
		commentInputView.setData(blog);
	}

	@Override
	public void showAtLocation(View v, int gravity, int x, int y) {
		super.showAtLocation(v, gravity, x, y);
		commentInputView.resetInput();
	}

	public void setActivityComment(ActivityCommentModel comment) {
		commentInputView.setHintText(comment);
	}

	/**
	 * The flag persists, so later plain dismiss calls reuse the last value set here; it starts as
	 * false.
	 */
	public void dismissAndSetClear(boolean clear) {
		this.clearOnDismiss = clear;
		dismiss();
	}

	@Override
	public void dismiss() {
		commentInputView.clearInput(clearOnDismiss);
		// The real dismissal is posted to the main looper. It therefore runs after the current
		// message finishes, even when this is called on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				CommentInputPop.super.dismiss();
			}
		});
	}

}
