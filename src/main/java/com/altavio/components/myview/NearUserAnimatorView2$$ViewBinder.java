/*
 * Finds the avatar, GIF and timeout-tip views by id in the source, casts each to the type of its
 * target field and stores it there. If an id is absent, findRequiredView fails with the given
 * description. unbind sets the three fields back to null, which the view's stopAnimations,
 * pauseGif and resumeGif check for.
 */
package com.altavio.components.myview;

import android.view.View;

import butterknife.ButterKnife;

import com.altavio.R;

public class NearUserAnimatorView2$$ViewBinder<T extends com.altavio.components.myview.NearUserAnimatorView2> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_user_icon, "field 'imgUserIcon'");
    target.userIcon = finder.castView(view, R.id.img_user_icon, "field 'imgUserIcon'");
    view = finder.findRequiredView(source, R.id.gif_view, "field 'gifView'");
    target.gifView = finder.castView(view, R.id.gif_view, "field 'gifView'");
    view = finder.findRequiredView(source, R.id.tv_timeout_tips, "field 'tvTimeoutTips'");
    target.tvTimeoutTips = finder.castView(view, R.id.tv_timeout_tips, "field 'tvTimeoutTips'");
  }

  @Override public void unbind(T target) {
    target.userIcon = null;
    target.gifView = null;
    target.tvTimeoutTips = null;
  }
}
