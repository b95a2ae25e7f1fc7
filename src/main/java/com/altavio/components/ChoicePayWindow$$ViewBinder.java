/*
 * Connects a ChoicePayWindow to the views in its inflated content. bind finds the title and the
 * two option TextViews by id and stores them in the window's package-visible fields. It also
 * routes clicks on the two options to payByAli and payByWechat. unbind clears all three fields.
 */
package com.altavio.components;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altavio.R;

public class ChoicePayWindow$$ViewBinder<T extends ChoicePayWindow> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.title = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_pay_ali, "field 'tvPayAli' and method 'payByAli'");
    target.payAli = finder.castView(view, R.id.tv_pay_ali, "field 'tvPayAli'");
    // The debouncing listener ignores a second click that arrives before it resets, so a quick
    // double tap calls payByAli only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.payByAli();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_pay_wechat, "field 'tvPayWechat' and method 'payByWechat'");
    target.payWechat = finder.castView(view, R.id.tv_pay_wechat, "field 'tvPayWechat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.payByWechat();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.title = null;
    target.payAli = null;
    target.payWechat = null;
  }
}
