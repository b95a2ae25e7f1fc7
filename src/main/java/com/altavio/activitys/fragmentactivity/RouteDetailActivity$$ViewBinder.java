/*
 * ButterKnife binder for RouteDetailActivity: bind finds the required netView and flipper views in
 * source, casts them to NetworkHandleView and ViewFlipper, and assigns them to the target; unbind
 * nulls both. Each field, id and description string must match the activity's @Bind fields.
 */
package com.altavio.activitys.fragmentactivity;

import android.view.View;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.components.NetworkHandleView;

public class RouteDetailActivity$$ViewBinder<T extends RouteDetailActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder
				.findRequiredView(source, R.id.netView, "field 'netView'");
		target.netView = (NetworkHandleView) finder
				.castView(view, R.id.netView, "field 'netView'");
		view = (View) finder.findRequiredView(source, R.id.flipper,
				"field 'flipper'");
		target.flipper = (ViewFlipper) finder
				.castView(view, R.id.flipper, "field 'flipper'");
	}

	@Override
	public void unbind(T target) {
		target.netView = null;
		target.flipper = null;
	}
}
