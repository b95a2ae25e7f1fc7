/*
 * Binds the activity's five view fields by id and clears them again on unbind. Each lookup uses
 * findRequiredView, so a layout lacking any of these ids fails at bind time with the given field
 * description.
 */
package com.altavio.activitys;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altavio.R;

public class FinishComplainActivity$$ViewBinder<T extends FinishComplainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_result, "field 'tv_result'");
    target.tvResult = finder.castView(view, R.id.tv_result, "field 'tv_result'");
    view = finder.findRequiredView(source, R.id.tv_other_result, "field 'tv_other_result'");
    target.tvOtherResult = finder.castView(view, R.id.tv_other_result, "field 'tv_other_result'");
    view = finder.findRequiredView(source, R.id.line_title, "field 'line_title'");
    // The line_title view is stored in tvLineTitle; the description string names the id, not the
    // field.
    target.tvLineTitle = finder.castView(view, R.id.line_title, "field 'line_title'");
    view = finder.findRequiredView(source, R.id.ll_other_reason, "field 'll_other_reason'");
    target.llOtherReason = finder.castView(view, R.id.ll_other_reason, "field 'll_other_reason'");
    view = finder.findRequiredView(source, R.id.ll_reason, "field 'll_reason'");
    target.llReason = finder.castView(view, R.id.ll_reason, "field 'll_reason'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the view references held by the target.
    target.tvResult = null;
    target.tvOtherResult = null;
    target.tvLineTitle = null;
    target.llOtherReason = null;
    target.llReason = null;
  }
}
