/*
 * Connects the five view fields of ShowBigImage4Chat to their views in the layout, and releases
 * them again, through ButterKnife's ViewBinder contract. bind looks up each id in the source and
 * casts the view to the field's type, and unbind sets the same fields back to null.
 */
package com.zalnovia.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.components.photoView.HackyViewPager;

public class ShowBigImage4Chat$$ViewBinder<T extends ShowBigImage4Chat> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the layout, and the quoted field name is
    // what identifies it in that failure.
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.btn_save, "field 'btnSave'");
    target.btnSave = finder.castView(view, R.id.btn_save, "field 'btnSave'");
    view = finder.findRequiredView(source, R.id.tv_one, "field 'tvOne'");
    target.tvOne = finder.castView(view, R.id.tv_one, "field 'tvOne'");
    view = finder.findRequiredView(source, R.id.tv_two, "field 'tvTwo'");
    target.tvTwo = finder.castView(view, R.id.tv_two, "field 'tvTwo'");
    view = finder.findRequiredView(source, R.id.ll_page, "field 'llPage'");
    target.llPage = finder.castView(view, R.id.ll_page, "field 'llPage'");
  }

  @Override public void unbind(T target) {
    // Clears exactly the fields set in bind, so any field added there must also be cleared here.
    target.pager = null;
    target.btnSave = null;
    target.tvOne = null;
    target.tvTwo = null;
    target.llPage = null;
  }
}
