/*
 * Click listener that InfoView$$ViewBinder attaches to the avatar view. Its ButterKnife debouncing
 * base drops rapid repeat clicks, and each accepted click calls the target's toUserInfo.
 */
package com.altavio.components.myview;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class InfoView$$ViewBinder$1 extends DebouncingOnClickListener {
  final InfoView$$ViewBinder binder;
  final InfoView target;

  InfoView$$ViewBinder$1(InfoView$$ViewBinder binder, InfoView target)
  {
    this.binder = binder;
    this.target = target;
  }

  @Override
  public void doClick(View view)
  {
    this.target.toUserInfo();
  }
}
