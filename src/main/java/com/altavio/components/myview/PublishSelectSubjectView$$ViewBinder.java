package com.altavio.components.myview;

import android.view.View;

import butterknife.ButterKnife;

import com.altavio.R;

/**
 * @generated
 */
public class PublishSelectSubjectView$$ViewBinder<T extends com.altavio.components.myview.PublishSelectSubjectView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.lvSubject = finder.castView((View) finder.findRequiredView(source, R.id.lv_appoint_subject, "field 'lvSubject'"), R.id.lv_appoint_subject, "field 'lvSubject'");
    target.btnCancel = finder.castView((View) finder.findRequiredView(source, R.id.btn_subject_cancel, "field 'btnSubjectCancel'"), R.id.btn_subject_cancel, "field 'btnSubjectCancel'");
    target.btnSubmit = finder.castView((View) finder.findRequiredView(source, R.id.btn_publish_submit, "field 'btnPublishSubmit'"), R.id.btn_publish_submit, "field 'btnPublishSubmit'");
  }

  @Override public void unbind(T target) {
    target.lvSubject = null;
    target.btnCancel = null;
    target.btnSubmit = null;
  }
}
