/*
 * Binds the views of CommentInputView for ButterKnife. In bind, each child view is looked up by id
 * in source, cast to its field's type and assigned to the matching field of the target; unbind
 * nulls the same seven fields. The quoted field descriptions are the text used when a view is
 * missing, so some of them differ from the field names they fill. The ids and fields mirror the
 * @Bind annotations in CommentInputView.
 */
package com.altavio.components.myview;

import android.view.View;

import butterknife.ButterKnife;

import com.altavio.R;

public class CommentInputView$$ViewBinder<T extends CommentInputView> implements ButterKnife.ViewBinder<T> {
  /**
   * Called from ButterKnife.bind(this) in CommentInputView.init. findRequiredView is used for
   * every field, so each id must be present in the inflated layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cb_emoticons, "field 'cbEmoticons'");
    target.cbEmoticons = finder.castView(view, R.id.cb_emoticons, "field 'cbEmoticons'");
    view = finder.findRequiredView(source, R.id.et_sendmessage, "field 'etSendmessage'");
    target.etSendMessage = finder.castView(view, R.id.et_sendmessage, "field 'etSendmessage'");
    view = finder.findRequiredView(source, R.id.tv_pop_send, "field 'tvPopSend'");
    target.sendButton = finder.castView(view, R.id.tv_pop_send, "field 'tvPopSend'");
    view = finder.findRequiredView(source, R.id.edittext_layout, "field 'edittextLayout'");
    target.editTextLayout = finder.castView(view, R.id.edittext_layout, "field 'edittextLayout'");
    view = finder.findRequiredView(source, R.id.vPager, "field 'faceView'");
    target.facePager = finder.castView(view, R.id.vPager, "field 'faceView'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.ll_faceView, "field 'llFaceView'");
    target.faceView = finder.castView(view, R.id.ll_faceView, "field 'llFaceView'");
  }

  /**
   * After this call, each bound field reads null.
   */
  @Override public void unbind(T target) {
    target.cbEmoticons = null;
    target.etSendMessage = null;
    target.sendButton = null;
    target.editTextLayout = null;
    target.facePager = null;
    target.indicator = null;
    target.faceView = null;
  }
}
