/*
 * Looks up each view of the line-setting screen in the inflated layout, casts it into the matching
 * field of a LineSetFragment and hooks the add button to onAddLineClick; unbind later releases
 * those fields.
 */
package com.altavio.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.altavio.R;
import com.altavio.components.ListViewForScrollView;

public class LineSetFragment$$ViewBinder<T extends LineSetFragment> implements ViewBinder<T> {
  /**
   * Each findRequiredView call fails if the id is missing from the layout, and castView fails if
   * the view is not of the field's type. The quoted description strings are only used in those
   * error messages.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_logo, "field 'tv_logo'");
    target.titleView = (TextView) finder.castView(view, R.id.tv_logo, "field 'tv_logo'");
    view = (View) finder.findRequiredView(source, R.id.tv_right_ok, "field 'tv_right' and method 'addLine'");
    target.addButton = (TextView) finder.castView(view, R.id.tv_right_ok, "field 'tv_right'");
    // The debouncing listener suppresses rapid repeat taps, so one burst of taps posts a single
    // add-line event.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onAddLineClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_left_back, "field 'tv_back'");
    target.backButton = (TextView) finder.castView(view, R.id.tv_left_back, "field 'tv_back'");
    view = (View) finder.findRequiredView(source, R.id.tv_line_set, "field 'tv_line_set'");
    target.hintView = (TextView) finder.castView(view, R.id.tv_line_set, "field 'tv_line_set'");
    view = (View) finder.findRequiredView(source, R.id.lv_route_line, "field 'lv_route_line'");
    target.routeListView = (ListViewForScrollView) finder.castView(view, R.id.lv_route_line, "field 'lv_route_line'");
  }

  /**
   * This is called from LineSetFragment.onDestroyView. Nulling the fields keeps the fragment from
   * holding views after its view is destroyed. The click listener stays attached to the old view.
   */
  @Override public void unbind(T target) {
    target.titleView = null;
    target.addButton = null;
    target.backButton = null;
    target.hintView = null;
    target.routeListView = null;
  }
}
