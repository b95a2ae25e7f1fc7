/*
 * Binds the wallet screen's views into the activity's fields and clears them again. bind looks up
 * each view by id in the given source, casts it to the field's type and stores it on the target.
 * unbind sets the same nine fields to null so the activity no longer holds its views.
 */
package com.altavio.activitys.user;

import android.view.View;

import butterknife.ButterKnife;

import com.altavio.R;

public class MyWalletActivity$$ViewBinder<T extends com.altavio.activitys.user.MyWalletActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout without one of these ids fails here instead of
   * leaving a null field. The quoted text names the field in that failure message.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vf_wallet, "field 'mViewFlipper'");
    target.flipper = finder.castView(view, R.id.vf_wallet, "field 'mViewFlipper'");
    view = finder.findRequiredView(source, R.id.network_handle_view_wallet, "field 'handleView'");
    target.handleView = finder.castView(view, R.id.network_handle_view_wallet, "field 'handleView'");
    view = finder.findRequiredView(source, R.id.tv_wallet_common_problem, "field 'tvCommonProblem'");
    target.commonProblemView = finder.castView(view, R.id.tv_wallet_common_problem, "field 'tvCommonProblem'");
    view = finder.findRequiredView(source, R.id.tv_get_now, "field 'tv_get_now'");
    target.getNowView = finder.castView(view, R.id.tv_get_now, "field 'tv_get_now'");
    view = finder.findRequiredView(source, R.id.ll_no_auth, "field 'll_no_auth'");
    target.noAuthLayout = finder.castView(view, R.id.ll_no_auth, "field 'll_no_auth'");
    view = finder.findRequiredView(source, R.id.tv_balance, "field 'tv_balance'");
    target.balanceView = finder.castView(view, R.id.tv_balance, "field 'tv_balance'");
    view = finder.findRequiredView(source, R.id.tv_auth, "field 'tv_auth'");
    target.authButton = finder.castView(view, R.id.tv_auth, "field 'tv_auth'");
    view = finder.findRequiredView(source, R.id.lv_detail, "field 'listView'");
    target.detailListView = finder.castView(view, R.id.lv_detail, "field 'listView'");
    view = finder.findRequiredView(source, R.id.tv_wallet_no_data, "field 'tvNoBillData'");
    target.noDataView = finder.castView(view, R.id.tv_wallet_no_data, "field 'tvNoBillData'");
  }

  /**
   * Must reset exactly the fields that bind sets, so adding a binding above means adding its reset
   * here.
   */
  @Override public void unbind(T target) {
    target.flipper = null;
    target.handleView = null;
    target.commonProblemView = null;
    target.getNowView = null;
    target.noAuthLayout = null;
    target.balanceView = null;
    target.authButton = null;
    target.detailListView = null;
    target.noDataView = null;
  }
}
