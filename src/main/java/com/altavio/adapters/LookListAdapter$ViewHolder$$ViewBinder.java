/*
 * Fills each view field of LookListAdapter.ViewHolder from a row layout, and clears those fields
 * again. bind looks up each id in the source through the ButterKnife Finder. It casts the found
 * view to the field's declared type and assigns it. findRequiredView is the required lookup, so a
 * layout that lacks one of these ids makes the bind fail instead of leaving a null field. unbind
 * sets the same eleven fields to null, so the holder keeps no row views, and bind must run again
 * before the holder is used.
 */
package com.altavio.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.altavio.R;

public class LookListAdapter$ViewHolder$$ViewBinder<T extends com.altavio.adapters.LookListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The quoted description is used only in the error raised when the id is absent. castView then
    // converts the View to the field's type, such as TextView here or RoundImageView for
    // headerImage.
    target.nameText = finder.castView((View) finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'"), R.id.tv_name, "field 'tv_name'");
    target.headerImage = finder.castView((View) finder.findRequiredView(source, R.id.iv_header, "field 'iv_header'"), R.id.iv_header, "field 'iv_header'");
    target.faceValueText = finder.castView((View) finder.findRequiredView(source, R.id.tv_faceValue, "field 'tv_faceValue'"), R.id.tv_faceValue, "field 'tv_faceValue'");
    target.seekBar1 = finder.castView((View) finder.findRequiredView(source, R.id.seek_bar1, "field 'seek_bar1'"), R.id.seek_bar1, "field 'seek_bar1'");
    target.seekBar2 = finder.castView((View) finder.findRequiredView(source, R.id.seek_bar2, "field 'seek_bar2'"), R.id.seek_bar2, "field 'seek_bar2'");
    target.praiseIcon = finder.castView((View) finder.findRequiredView(source, R.id.iv_praise, "field 'iv_praise'"), R.id.iv_praise, "field 'iv_praise'");
    target.praiseCountText = finder.castView((View) finder.findRequiredView(source, R.id.tv_praise, "field 'tv_praise'"), R.id.tv_praise, "field 'tv_praise'");
    target.numberIcon = finder.castView((View) finder.findRequiredView(source, R.id.iv_number, "field 'iv_number'"), R.id.iv_number, "field 'iv_number'");
    target.numberText = finder.castView((View) finder.findRequiredView(source, R.id.tv_number, "field 'tv_number'"), R.id.tv_number, "field 'tv_number'");
    target.splitText = finder.castView((View) finder.findRequiredView(source, R.id.spilt, "field 'spilt'"), R.id.spilt, "field 'spilt'");
    target.praiseLayout = finder.castView((View) finder.findRequiredView(source, R.id.ll_praise, "field 'll_praise'"), R.id.ll_praise, "field 'll_praise'");
  }

  @Override
  public void unbind(T target) {
    target.nameText = null;
    target.headerImage = null;
    target.faceValueText = null;
    target.seekBar1 = null;
    target.seekBar2 = null;
    target.praiseIcon = null;
    target.praiseCountText = null;
    target.numberIcon = null;
    target.numberText = null;
    target.splitText = null;
    target.praiseLayout = null;
  }
}
