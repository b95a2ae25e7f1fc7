/*
 * Connects CancelActivity's fields to views in its layout and sends clicks to its handlers. bind
 * looks up each required view by resource id through the finder, casts it into the matching target
 * field, and for the two cancel-side rows, the rule link and the submit button also installs a
 * debouncing click listener that calls the activity's handler. unbind nulls every field that bind
 * assigned, so the activity stops referencing the views.
 */
package com.altavio.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.components.AutoNextLineLinearLayout;

public class CancelActivity$$ViewBinder<T extends com.altavio.activitys.CancelActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted description when an id is absent, so every id here must
   * exist in the layout the activity sets before binding; the description strings only feed those
   * error messages.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // view is reused for each id that also gets a listener, so the listener attaches to the same
    // view object that was cast into the field.
    View view;
    view = (View) finder.findRequiredView(source, R.id.my_cancel, "field 'll_my_cancel' and method 'myCancel'");
    target.myCancelLayout = finder.castView(view, R.id.my_cancel, "field 'll_my_cancel'");
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
    // handled, so a quick double tap reaches the handler once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onMyCancelClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.driver_cancel, "field 'll_driver_cancel' and method 'driverCancel'");
    target.driverCancelLayout = finder.castView(view, R.id.driver_cancel, "field 'll_driver_cancel'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onDriverCancelClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.cancel_rule, "field 'cancel_rule' and method 'cancelRule'");
    target.cancelRuleView = finder.castView(view, R.id.cancel_rule, "field 'cancel_rule'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onCancelRuleClick();
      }
    });
    // Views that only display or collect input need no listener, so they are found, cast and
    // assigned in one expression.
    target.myCancelResult = finder.castView((View) finder.findRequiredView(source, R.id.my_cancel_result, "field 'my_cancel_result'"), R.id.my_cancel_result, "field 'my_cancel_result'");
    target.driverCancelResult = finder.castView((View) finder.findRequiredView(source, R.id.driver_cancel_result, "field 'driver_cancel_result'"), R.id.driver_cancel_result, "field 'driver_cancel_result'");
    target.driverLabels = finder.castView((View) finder.findRequiredView(source, R.id.rule_driver_labels, "field 'rule_driver_labels'"), R.id.rule_driver_labels, "field 'rule_driver_labels'");
    target.myLabels = finder.castView((View) finder.findRequiredView(source, R.id.rule_my_labels, "field 'rule_my_labels'"), R.id.rule_my_labels, "field 'rule_my_labels'");
    target.myResult = finder.castView((View) finder.findRequiredView(source, R.id.et_my_result, "field 'et_my_result'"), R.id.et_my_result, "field 'et_my_result'");
    target.driverResult = finder.castView((View) finder.findRequiredView(source, R.id.et_driver_result, "field 'et_driver_result'"), R.id.et_driver_result, "field 'et_driver_result'");
    target.myChoose = finder.castView((View) finder.findRequiredView(source, R.id.iv_my_choose, "field 'iv_my_choose'"), R.id.iv_my_choose, "field 'iv_my_choose'");
    target.driverChoose = finder.castView((View) finder.findRequiredView(source, R.id.iv_driver_choose, "field 'iv_driver_choose'"), R.id.iv_driver_choose, "field 'iv_driver_choose'");
    view = (View) finder.findRequiredView(source, R.id.btn_sure, "field 'btn_sure' and method 'submit'");
    target.submitButton = finder.castView(view, R.id.btn_sure, "field 'btn_sure'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSubmitClick();
      }
    });
    target.otherTextView = finder.castView((View) finder.findRequiredView(source, R.id.tv_other, "field 'tv_other'"), R.id.tv_other, "field 'tv_other'");
  }

  /**
   * Only the fields are cleared; the listeners stay on the views and still hold the target, so a
   * click after unbind would still reach its handler.
   */
  @Override
  public void unbind(T target) {
    target.myCancelLayout = null;
    target.driverCancelLayout = null;
    target.cancelRuleView = null;
    target.myCancelResult = null;
    target.driverCancelResult = null;
    target.driverLabels = null;
    target.myLabels = null;
    target.myResult = null;
    target.driverResult = null;
    target.myChoose = null;
    target.driverChoose = null;
    target.submitButton = null;
    target.otherTextView = null;
  }
}
