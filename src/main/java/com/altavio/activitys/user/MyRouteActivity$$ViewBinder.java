/*
 * Connects MyRouteActivity to its layout. bind looks up six views by id in source, casts each one
 * and stores it in the matching field of the target. It also makes a tap on the loading panel call
 * retry. unbind clears the same six fields. The quoted descriptions appear only in the error
 * raised when a required view is missing.
 */
package com.altavio.activitys.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altavio.R;

public class MyRouteActivity$$ViewBinder<T extends MyRouteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_left_back, "field 'tvLeftBack'");
    target.tvLeftBack = finder.castView(view, R.id.tv_left_back, "field 'tvLeftBack'");
    view = finder.findRequiredView(source, R.id.tv_logo, "field 'tvLogo'");
    target.tvLogo = finder.castView(view, R.id.tv_logo, "field 'tvLogo'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'llLoading' and method 'retry'");
    target.llLoading = finder.castView(view, R.id.ll_loading, "field 'llLoading'");
    // view still holds the loading panel here. The debouncing listener drops further taps until
    // the current one has been handled, so a quick double tap leads to one retry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.retry();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.iv_loading, "field 'ivLoading'");
    view = finder.findRequiredView(source, R.id.tv_desc, "field 'tvDesc'");
    target.tvDesc = finder.castView(view, R.id.tv_desc, "field 'tvDesc'");
  }

  /**
   * After this call the target no longer points at any of its views, so use of those fields
   * afterwards meets null.
   */
  @Override public void unbind(T target) {
    target.tvLeftBack = null;
    target.tvLogo = null;
    target.listView = null;
    target.llLoading = null;
    target.ivLoading = null;
    target.tvDesc = null;
  }
}
