/*
 * Fills one route row's ViewHolder from the row view: the start and end address texts, their
 * containers and the on/off switch image with its tappable container.
 */
package com.altavio.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.altavio.R;

public class LineSetFragment$LineSetAdapter$ViewHolder$$ViewBinder<T extends LineSetFragment.LineSetAdapter.ViewHolder> implements ViewBinder<T> {
  /**
   * This runs from the ViewHolder constructor each time a row view is inflated. Recycled rows
   * reuse the holder stored in the view tag, so it does not run again for them. Any missing or
   * wrongly typed id fails here.
   */
  @Override public void bind(Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_where_start, "field 'tv_where_start'");
    target.startAddressView = (TextView) finder.castView(view, R.id.tv_where_start, "field 'tv_where_start'");
    view = (View) finder.findRequiredView(source, R.id.ll_add_start, "field 'll_add_start'");
    target.startLayout = (LinearLayout) finder.castView(view, R.id.ll_add_start, "field 'll_add_start'");
    view = (View) finder.findRequiredView(source, R.id.tv_where_end, "field 'tv_where_end'");
    target.endAddressView = (TextView) finder.castView(view, R.id.tv_where_end, "field 'tv_where_end'");
    view = (View) finder.findRequiredView(source, R.id.ll_add_end, "field 'll_add_end'");
    target.endLayout = (LinearLayout) finder.castView(view, R.id.ll_add_end, "field 'll_add_end'");
    view = (View) finder.findRequiredView(source, R.id.iv_switch, "field 'iv_switch'");
    target.switchImage = (ImageView) finder.castView(view, R.id.iv_switch, "field 'iv_switch'");
    view = (View) finder.findRequiredView(source, R.id.ll_switch, "field 'll_switch'");
    target.switchLayout = (LinearLayout) finder.castView(view, R.id.ll_switch, "field 'll_switch'");
  }

  /**
   * This clears the holder's view references. Nothing in the adapter calls it, so in practice
   * holders keep their views for as long as the row view lives.
   */
  @Override public void unbind(T target) {
    target.startAddressView = null;
    target.startLayout = null;
    target.endAddressView = null;
    target.endLayout = null;
    target.switchImage = null;
    target.switchLayout = null;
  }
}
