/*
 * Binds the fragment's layout views by id into its fields and routes taps on the add button to
 * addLine. bind must run before any field is read, and unbind clears the same fields so the
 * fragment stops holding the views. Each lookup is required, so a layout without one of these ids
 * fails at bind time with a message naming the missing field.
 */
package com.altavio.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altavio.R;

/**
 * Generic over the fragment type so one binder also serves subclasses, which inherit these fields.
 */
public class LineListFragment$$ViewBinder<T extends LineListFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each line looks up the view under source, then casts it to the field's declared type before
   * assigning it.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.tv_hot_title = finder.castView((View) finder.findRequiredView(source, R.id.tv_hot_title, "field 'tv_hot_title'"), R.id.tv_hot_title, "field 'tv_hot_title'");
    target.iv_hot_title = finder.castView((View) finder.findRequiredView(source, R.id.iv_hot_title, "field 'iv_hot_title'"), R.id.iv_hot_title, "field 'iv_hot_title'");
    target.rl_hot_title = finder.castView((View) finder.findRequiredView(source, R.id.rl_hot_title, "field 'rl_hot_title'"), R.id.rl_hot_title, "field 'rl_hot_title'");
    target.tv_add_tip = finder.castView((View) finder.findRequiredView(source, R.id.tv_add_tip, "field 'tv_add_tip'"), R.id.tv_add_tip, "field 'tv_add_tip'");
    View view;
    // The same view is looked up once and used both for the field and for the click listener, so
    // the description names both.
    view = finder.findRequiredView(source, R.id.btn_add_line, "field 'btn_add_line' and method 'addLine'");
    target.btn_add_line = finder.castView(view, R.id.btn_add_line, "field 'btn_add_line'");
    // The debouncing listener drops taps that arrive before the next frame, so a double tap starts
    // addLine only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addLine();
      }
    });
    target.ll_set_routeline = finder.castView((View) finder.findRequiredView(source, R.id.ll_set_routeline, "field 'll_set_routeline'"), R.id.ll_set_routeline, "field 'll_set_routeline'");
    target.tv_open_line = finder.castView((View) finder.findRequiredView(source, R.id.tv_open_line, "field 'tv_open_line'"), R.id.tv_open_line, "field 'tv_open_line'");
    target.ll_open_routeline = finder.castView((View) finder.findRequiredView(source, R.id.ll_open_routeline, "field 'll_open_routeline'"), R.id.ll_open_routeline, "field 'll_open_routeline'");
    target.listView = finder.castView((View) finder.findRequiredView(source, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'");
    // No cast is needed because the field is declared as a plain View.
    target.view_shadow = (View) finder.findRequiredView(source, R.id.view_shadow, "field 'view_shadow'");
    target.tv_no_content = finder.castView((View) finder.findRequiredView(source, R.id.tv_no_content, "field 'tv_no_content'"), R.id.tv_no_content, "field 'tv_no_content'");
    target.ll_no_content = finder.castView((View) finder.findRequiredView(source, R.id.ll_no_content, "field 'll_no_content'"), R.id.ll_no_content, "field 'll_no_content'");
    target.mNetworkHandleView = finder.castView((View) finder.findRequiredView(source, R.id.home_network_handle, "field 'mNetworkHandleView'"), R.id.home_network_handle, "field 'mNetworkHandleView'");
    target.mViewFlipper = finder.castView((View) finder.findRequiredView(source, R.id.vf_root, "field 'mViewFlipper'"), R.id.vf_root, "field 'mViewFlipper'");
  }

  /**
   * Nulls the same fourteen fields that bind set; the click listener stays on the view, and
   * callbacks that run later must check for null fields.
   */
  @Override public void unbind(T target) {
    target.tv_hot_title = null;
    target.iv_hot_title = null;
    target.rl_hot_title = null;
    target.tv_add_tip = null;
    target.btn_add_line = null;
    target.ll_set_routeline = null;
    target.tv_open_line = null;
    target.ll_open_routeline = null;
    target.listView = null;
    target.view_shadow = null;
    target.tv_no_content = null;
    target.ll_no_content = null;
    target.mNetworkHandleView = null;
    target.mViewFlipper = null;
  }
}
