/*
 * Generated ButterKnife binder for VisitorActivity. bind looks up six required views by id in the
 * source and casts each one into its matching field, and unbind sets the same fields back to null.
 * findRequiredView fails with the field description if the layout lacks an id.
 */
package com.altavio.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.altavio.R;

public class VisitorActivity$$ViewBinder<T extends com.altavio.activitys.VisitorActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Called by ButterKnife.bind, after setContentView, so the views can be found.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.viewFlipper = finder.castView((View) finder.findRequiredView(source, R.id.viewFlipper, "field 'viewFlipper'"), R.id.viewFlipper, "field 'viewFlipper'");
    target.titleText = finder.castView((View) finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'"), R.id.tv_title, "field 'tv_title'");
    target.viewPager = finder.castView((View) finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'"), R.id.viewPager, "field 'viewPager'");
    target.byWayText = finder.castView((View) finder.findRequiredView(source, R.id.tv_by_way, "field 'tv_by_way'"), R.id.tv_by_way, "field 'tv_by_way'");
    target.cityText = finder.castView((View) finder.findRequiredView(source, R.id.tv_city, "field 'tv_city'"), R.id.tv_city, "field 'tv_city'");
    target.cityOtherText = finder.castView((View) finder.findRequiredView(source, R.id.tv_city_other, "field 'tv_city_other'"), R.id.tv_city_other, "field 'tv_city_other'");
  }

  /**
   * Clears every bound field so the activity no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.viewFlipper = null;
    target.titleText = null;
    target.viewPager = null;
    target.byWayText = null;
    target.cityText = null;
    target.cityOtherText = null;
  }
}
