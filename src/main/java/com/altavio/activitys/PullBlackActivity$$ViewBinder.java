/*
 * Binds the complaint screen's three views to the activity. It finds the content edit text, the
 * submit button and the label container by id and casts each into the target's fields. It also
 * gives the submit button a debounced click listener that opens the confirmation dialog. unbind
 * sets the same three fields back to null.
 */
package com.altavio.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altavio.R;

public class PullBlackActivity$$ViewBinder<T extends PullBlackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the layout has no view with this id.
    view = (View) finder.findRequiredView(source, R.id.et_black_content, "field 'et_content'");
    target.contentEdit = (EditText) finder.castView(view, R.id.et_black_content, "field 'et_content'");
    view = (View) finder.findRequiredView(source, R.id.btn_sure, "field 'btn_sure' and method 'submit'");
    target.submitButton = (Button) finder.castView(view, R.id.btn_sure, "field 'btn_sure'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.showComplainDialog();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ll_blacks, "field 'll_blacks'");
    target.blacksLayout = (LinearLayout) finder.castView(view, R.id.ll_blacks, "field 'll_blacks'");
  }

  @Override public void unbind(T target) {
    target.contentEdit = null;
    target.submitButton = null;
    target.blacksLayout = null;
  }
}
