/*
 * ButterKnife binder for LineFragmentActivity: bind finds the required fl_content view in source,
 * casts it to FrameLayout and stores it in flContent; unbind sets the field back to null.
 */
package com.altavio.activitys.fragmentactivity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.altavio.R;

public class LineFragmentActivity$$ViewBinder<T extends LineFragmentActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.fl_content,
				"field 'fl_content'");
		target.flContent = (FrameLayout) finder.castView(view, R.id.fl_content,
				"field 'fl_content'");
	}

	@Override
	public void unbind(T target) {
		target.flContent = null;
	}
}
