/*
 * Fills CrowdWindow's messageView and sureButton by id from the inflated view and routes debounced
 * clicks on the button to onSureClick; unbind nulls both fields. findRequiredView fails with the
 * given description if a view is missing from the layout.
 */
package com.altavio.components;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altavio.R;

public class CrowdWindow$$ViewBinder<T extends CrowdWindow> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_msg, "field 'tvMsg'");
    target.messageView = finder.castView(view, R.id.tv_msg, "field 'tvMsg'");
    view = finder.findRequiredView(source, R.id.bt_sure, "field 'btSure' and method 'sure'");
    target.sureButton = finder.castView(view, R.id.bt_sure, "field 'btSure'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSureClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.messageView = null;
    target.sureButton = null;
  }
}
