/*
 * Fills the three view fields of a NearUserAnimatorView from the source by id and casts the avatar
 * view to its field type. If an id is missing, findRequiredView fails with the given field
 * description. unbind sets all three fields back to null.
 */
package com.altavio.components.myview;

import android.view.View;

import butterknife.ButterKnife;

import com.altavio.R;

public class NearUserAnimatorView$$ViewBinder<T extends com.altavio.components.myview.NearUserAnimatorView> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_big, "field 'imgBig'");
    target.imgBig = view;
    view = finder.findRequiredView(source, R.id.img_small, "field 'imgSmall'");
    target.imgSmall = view;
    view = finder.findRequiredView(source, R.id.img_user_icon, "field 'imgUserIcon'");
    target.imgUserIcon = finder.castView(view, R.id.img_user_icon, "field 'imgUserIcon'");
  }

  @Override public void unbind(T target) {
    target.imgBig = null;
    target.imgSmall = null;
    target.imgUserIcon = null;
  }
}
