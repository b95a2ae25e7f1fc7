/*
 * Connects a NearPeopleActivity to its inflated layout. bind looks up each view by resource id,
 * casts it to the field's declared type and stores it on the target. It also wires the loading
 * area and the right-hand button to the activity's retry and selectGender handlers. unbind clears
 * every field that bind set, so the two lists must stay in step when a bound view is added or
 * removed.
 */
package com.altavio.activitys;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altavio.R;
import com.altavio.view.pullRefreshView.PullToRefreshListView;

public class NearPeopleActivity$$ViewBinder<T extends NearPeopleActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with its quoted description when the id is absent from
   * source, and castView fails the same way when the view has the wrong type. A layout change
   * therefore shows up here rather than as a later null field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_left_back, "field 'tvLeftBack'");
    target.tvLeftBack = finder.castView(view, R.id.tv_left_back, "field 'tvLeftBack'");
    view = finder.findRequiredView(source, R.id.tv_logo, "field 'tvLogo'");
    target.tvLogo = finder.castView(view, R.id.tv_logo, "field 'tvLogo'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    // ll_loading is both a field and a click target, so the same view is stored and then given the
    // retry listener; the description names both uses.
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'llLoading' and method 'retry'");
    target.llLoading = finder.castView(view, R.id.ll_loading, "field 'llLoading'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap on
    // the loading area starts only one retry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.retry();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.iv_loading, "field 'ivLoading'");
    view = finder.findRequiredView(source, R.id.tv_desc, "field 'tvDesc'");
    target.tvDesc = finder.castView(view, R.id.tv_desc, "field 'tvDesc'");
    // The right-hand button opens and closes the gender panel through selectGender.
    view = finder.findRequiredView(source, R.id.ib_right, "field 'ibRight' and method 'selectGender'");
    target.ibRight = finder.castView(view, R.id.ib_right, "field 'ibRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectGender();
      }
    });
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    // viewShadow is declared as a plain View, so the found view is stored without a cast;
    // viewSelect below is handled the same way.
    view = finder.findRequiredView(source, R.id.view_shadow, "field 'viewShadow'");
    target.viewShadow = view;
    view = finder.findRequiredView(source, R.id.tv_all, "field 'tvAll'");
    target.tvAll = finder.castView(view, R.id.tv_all, "field 'tvAll'");
    view = finder.findRequiredView(source, R.id.tv_girl, "field 'tvGirl'");
    target.tvGirl = finder.castView(view, R.id.tv_girl, "field 'tvGirl'");
    view = finder.findRequiredView(source, R.id.fl_girl, "field 'flGirl'");
    target.flGirl = finder.castView(view, R.id.fl_girl, "field 'flGirl'");
    view = finder.findRequiredView(source, R.id.tv_boy, "field 'tvBoy'");
    target.tvBoy = finder.castView(view, R.id.tv_boy, "field 'tvBoy'");
    view = finder.findRequiredView(source, R.id.fl_boy, "field 'flBoy'");
    target.flBoy = finder.castView(view, R.id.fl_boy, "field 'flBoy'");
    view = finder.findRequiredView(source, R.id.view_select, "field 'viewSelect'");
    target.viewSelect = view;
  }

  /**
   * Sets each of the fifteen fields that bind assigned back to null, so the activity stops holding
   * its views; the click listeners stay on the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.tvLeftBack = null;
    target.tvLogo = null;
    target.listView = null;
    target.llLoading = null;
    target.ivLoading = null;
    target.tvDesc = null;
    target.ibRight = null;
    target.title = null;
    target.viewShadow = null;
    target.tvAll = null;
    target.tvGirl = null;
    target.flGirl = null;
    target.tvBoy = null;
    target.flBoy = null;
    target.viewSelect = null;
  }
}
