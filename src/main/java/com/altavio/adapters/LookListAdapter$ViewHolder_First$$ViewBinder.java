/*
 * Applies the same binding scheme to the header row holder LookListAdapter.ViewHolder_First. bind
 * assigns its five fields from the required ids tv_first, tv_look, tv_first_num, iv_first and
 * ll_first_praise, found in the source, and unbind sets all five back to null.
 */
package com.altavio.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.altavio.R;

public class LookListAdapter$ViewHolder_First$$ViewBinder<T extends com.altavio.adapters.LookListAdapter.ViewHolder_First> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.firstNameText = finder.castView((View) finder.findRequiredView(source, R.id.tv_first, "field 'tv_first'"), R.id.tv_first, "field 'tv_first'");
    target.lookText = finder.castView((View) finder.findRequiredView(source, R.id.tv_look, "field 'tv_look'"), R.id.tv_look, "field 'tv_look'");
    target.firstNumText = finder.castView((View) finder.findRequiredView(source, R.id.tv_first_num, "field 'tv_first_num'"), R.id.tv_first_num, "field 'tv_first_num'");
    target.firstImage = finder.castView((View) finder.findRequiredView(source, R.id.iv_first, "field 'iv_first'"), R.id.iv_first, "field 'iv_first'");
    // castView yields a LinearLayout here, the type on which the adapter sets backgrounds and the
    // praise click listener.
    target.firstPraiseLayout = finder.castView((View) finder.findRequiredView(source, R.id.ll_first_praise, "field 'll_first_praise'"), R.id.ll_first_praise, "field 'll_first_praise'");
  }

  @Override
  public void unbind(T target) {
    target.firstNameText = null;
    target.lookText = null;
    target.firstNumText = null;
    target.firstImage = null;
    target.firstPraiseLayout = null;
  }
}
