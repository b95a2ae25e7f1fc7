package com.altavio.components.myview;

import android.view.View;

import butterknife.ButterKnife;

import com.altavio.R;

/**
 * @generated
 */
public class NewStateHeaderView$$ViewBinder<T extends com.altavio.components.myview.NewStateHeaderView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.imgIcon = finder.castView((View) finder.findRequiredView(source, R.id.img_header_icon, "field 'imgIcon'"), R.id.img_header_icon, "field 'imgIcon'");
    target.btnMoreAction = finder.castView((View) finder.findRequiredView(source, R.id.btn_header_more_action, "field 'btnShowMoreAction'"), R.id.btn_header_more_action, "field 'btnShowMoreAction'");
    target.tvName = finder.castView((View) finder.findRequiredView(source, R.id.tv_header_name, "field 'tvName'"), R.id.tv_header_name, "field 'tvName'");
    target.tvAge = finder.castView((View) finder.findRequiredView(source, R.id.tv_header_age, "field 'tvAge'"), R.id.tv_header_age, "field 'tvAge'");
    target.tvDistance = finder.castView((View) finder.findRequiredView(source, R.id.tv_header_distance, "field 'tvDistance'"), R.id.tv_header_distance, "field 'tvDistance'");
    target.tvTime = finder.castView((View) finder.findRequiredView(source, R.id.tv_header_time, "field 'tvTime'"), R.id.tv_header_time, "field 'tvTime'");
    target.tvCommentContent = finder.castView((View) finder.findRequiredView(source, R.id.tv_header_comment_content, "field 'tvCommentContent'"), R.id.tv_header_comment_content, "field 'tvCommentContent'");
    target.imgCommentPic = finder.castView((View) finder.findRequiredView(source, R.id.ll_header_comment_pic, "field 'imgCommentPic'"), R.id.ll_header_comment_pic, "field 'imgCommentPic'");
    target.tvGoPraise = finder.castView((View) finder.findRequiredView(source, R.id.tv_header_praise_go, "field 'tvGoPraise'"), R.id.tv_header_praise_go, "field 'tvGoPraise'");
    target.tvGoComment = finder.castView((View) finder.findRequiredView(source, R.id.tv_header_comment_go, "field 'tvGoComment'"), R.id.tv_header_comment_go, "field 'tvGoComment'");
    target.splitView = (View) finder.findRequiredView(source, R.id.view_header_split, "field 'splitView'");
  }

  @Override public void unbind(T target) {
    target.imgIcon = null;
    target.btnMoreAction = null;
    target.tvName = null;
    target.tvAge = null;
    target.tvDistance = null;
    target.tvTime = null;
    target.tvCommentContent = null;
    target.imgCommentPic = null;
    target.tvGoPraise = null;
    target.tvGoComment = null;
    target.splitView = null;
  }
}
