/*
 * Click listener that InfoView$$ViewBinder attaches to the call button. Its ButterKnife debouncing
 * base drops rapid repeat clicks, and each accepted click calls the target's toTel.
 */
package com.altavio.components.myview;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class InfoView$$ViewBinder$3 extends DebouncingOnClickListener {
  final InfoView$$ViewBinder binder;
  final InfoView target;

  InfoView$$ViewBinder$3(InfoView$$ViewBinder binder, InfoView target)
  {
    this.binder = binder;
    this.target = target;
  }

  @Override
  public void doClick(View view)
  {
    this.target.toTel();
  }
}
