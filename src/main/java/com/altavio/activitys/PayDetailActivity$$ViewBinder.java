/*
 * Binds and releases the views of PayDetailActivity for ButterKnife. bind looks up each view id on
 * the given source through the Finder, which fails when a required view is absent, casts it and
 * stores it in the matching field of the target. unbind sets each of those fields back to null so
 * the target no longer holds the views. The quoted field names are used only in the lookup and
 * cast messages.
 */
package com.altavio.activitys;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altavio.R;

public class PayDetailActivity$$ViewBinder<T extends PayDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_driver_free, "field 'll_driver_free'");
    target.driverFreeLayout = finder.castView(view, R.id.ll_driver_free, "field 'll_driver_free'");
    view = finder.findRequiredView(source, R.id.tv_money, "field 'tv_money'");
    target.moneyText = finder.castView(view, R.id.tv_money, "field 'tv_money'");
    view = finder.findRequiredView(source, R.id.tv_all_fee, "field 'tv_all_fee'");
    target.allFeeText = finder.castView(view, R.id.tv_all_fee, "field 'tv_all_fee'");
    view = finder.findRequiredView(source, R.id.tv_driver_free, "field 'tv_driver_free'");
    target.driverFreeText = finder.castView(view, R.id.tv_driver_free, "field 'tv_driver_free'");
    view = finder.findRequiredView(source, R.id.tv_play_money, "field 'tv_play_money'");
    target.playMoneyText = finder.castView(view, R.id.tv_play_money, "field 'tv_play_money'");
    view = finder.findRequiredView(source, R.id.tv_funding, "field 'tv_funding'");
    target.fundingText = finder.castView(view, R.id.tv_funding, "field 'tv_funding'");
    view = finder.findRequiredView(source, R.id.tv_funding_title, "field 'tv_funding_title'");
    target.fundingTitleText = finder.castView(view, R.id.tv_funding_title, "field 'tv_funding_title'");
    view = finder.findRequiredView(source, R.id.ll_funding, "field 'll_funding'");
    target.fundingLayout = finder.castView(view, R.id.ll_funding, "field 'll_funding'");
    view = finder.findRequiredView(source, R.id.ll_free, "field 'll_free'");
    target.freeLayout = finder.castView(view, R.id.ll_free, "field 'll_free'");
    view = finder.findRequiredView(source, R.id.line_title, "field 'line_title'");
    target.lineTitleText = finder.castView(view, R.id.line_title, "field 'line_title'");
    view = finder.findRequiredView(source, R.id.tv_pay_type, "field 'tv_pay_type'");
    target.payTypeText = finder.castView(view, R.id.tv_pay_type, "field 'tv_pay_type'");
  }

  /**
   * Clears exactly the eleven fields that bind assigned, leaving the target's other state
   * untouched.
   */
  @Override public void unbind(T target) {
    target.driverFreeLayout = null;
    target.moneyText = null;
    target.allFeeText = null;
    target.driverFreeText = null;
    target.playMoneyText = null;
    target.fundingText = null;
    target.fundingTitleText = null;
    target.fundingLayout = null;
    target.freeLayout = null;
    target.lineTitleText = null;
    target.payTypeText = null;
  }
}
