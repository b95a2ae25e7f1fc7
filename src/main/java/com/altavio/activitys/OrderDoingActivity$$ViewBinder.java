/*
 * Connects OrderDoingActivity's view fields to the views of its inflated layout, and releases them
 * again. bind looks up each view by its resource id in source through the ButterKnife Finder,
 * casts it to the type of the matching field and stores it on target. unbind sets the same twelve
 * fields back to null. bind must run after the layout is in place, because every lookup is
 * required.
 */
package com.altavio.activitys;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.components.myview.DetailView;
import com.altavio.components.myview.InfoView;

/**
 * The type parameter lets one binder serve OrderDoingActivity and any subclass, since it only
 * touches fields declared there.
 */
public class OrderDoingActivity$$ViewBinder<T extends OrderDoingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One scratch reference is reused for every lookup, and each view is found and cast before the
    // next one is looked up.
    View view;
    // findRequiredView fails with an exception naming the quoted description when the id is absent
    // from source, so a layout lacking any of these ids stops binding at that point.
    view = finder.findRequiredView(source, R.id.order_user_info_view, "field 'userInfoView'");
    // castView casts to the field's declared type, here InfoView, and reports the same id and
    // description if the view has another type.
    target.userInfoView = finder.castView(view, R.id.order_user_info_view, "field 'userInfoView'");
    view = finder.findRequiredView(source, R.id.tv_order_doing_time, "field 'tvOrderTime'");
    target.timeView = finder.castView(view, R.id.tv_order_doing_time, "field 'tvOrderTime'");
    view = finder.findRequiredView(source, R.id.tv_order_doing_start_addr, "field 'tvOrderStartAddr'");
    target.startAddrView = finder.castView(view, R.id.tv_order_doing_start_addr, "field 'tvOrderStartAddr'");
    view = finder.findRequiredView(source, R.id.tv_order_doing_end_addr, "field 'tvOrderEndAddr'");
    target.endAddrView = finder.castView(view, R.id.tv_order_doing_end_addr, "field 'tvOrderEndAddr'");
    view = finder.findRequiredView(source, R.id.tv_order_doing_order_total_money, "field 'tvOrderTotalMoney'");
    target.totalMoneyView = finder.castView(view, R.id.tv_order_doing_order_total_money, "field 'tvOrderTotalMoney'");
    view = finder.findRequiredView(source, R.id.tr_play_money, "field 'tr_play_money'");
    target.playMoneyRow = finder.castView(view, R.id.tr_play_money, "field 'tr_play_money'");
    view = finder.findRequiredView(source, R.id.tl_is_free, "field 'tl_is_free'");
    target.freeTable = finder.castView(view, R.id.tl_is_free, "field 'tl_is_free'");
    view = finder.findRequiredView(source, R.id.ll_is_kuacheng, "field 'll_is_kuacheng'");
    target.kuachengLayout = finder.castView(view, R.id.ll_is_kuacheng, "field 'll_is_kuacheng'");
    view = finder.findRequiredView(source, R.id.tr_order_doing_fundraiser_root, "field 'trFundraiserMoneyRoot'");
    target.fundraiserRow = finder.castView(view, R.id.tr_order_doing_fundraiser_root, "field 'trFundraiserMoneyRoot'");
    view = finder.findRequiredView(source, R.id.tv_order_doing_fundraiser_money, "field 'tvOrderFundraiserMoney'");
    target.fundraiserMoneyView = finder.castView(view, R.id.tv_order_doing_fundraiser_money, "field 'tvOrderFundraiserMoney'");
    view = finder.findRequiredView(source, R.id.tv_order_doing_no_pay_money, "field 'tvOrderNoPayMoney'");
    target.noPayMoneyView = finder.castView(view, R.id.tv_order_doing_no_pay_money, "field 'tvOrderNoPayMoney'");
    view = finder.findRequiredView(source, R.id.detail_view, "field 'detail_view'");
    target.detailView = finder.castView(view, R.id.detail_view, "field 'detail_view'");
  }

  /**
   * Clears every field set in bind so the activity no longer holds its views; the fields stay null
   * until bind runs again.
   */
  @Override
  public void unbind(T target) {
    target.userInfoView = null;
    target.timeView = null;
    target.startAddrView = null;
    target.endAddrView = null;
    target.totalMoneyView = null;
    target.playMoneyRow = null;
    target.freeTable = null;
    target.kuachengLayout = null;
    target.fundraiserRow = null;
    target.fundraiserMoneyView = null;
    target.noPayMoneyView = null;
    target.detailView = null;
  }
}
