/*
 * Click handler that forwards a debounced tap to the fragment's onReachClicked, which opens one of
 * two confirmation dialogs. The binder and fragment come from the constructor.
 */
package com.altavio.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class RoutingFragment$$ViewBinder$2 extends DebouncingOnClickListener {
    final RoutingFragment$$ViewBinder binder;
    final RoutingFragment        fragment;

    RoutingFragment$$ViewBinder$2(RoutingFragment$$ViewBinder binder, RoutingFragment routingFragment) {
        this.binder = binder;
        this.fragment = routingFragment;
    }

    @Override
    public void doClick(View view) {
        this.fragment.onReachClicked();
    }
}
