/*
 * OK handler for the free-ride confirmation dialog. It closes the dialog first, then sends the
 * confirmation request through submitRideApply.
 */
package com.altavio.fragment;

import android.view.View;

class RoutingFragment$4 implements View.OnClickListener {
    final RoutingFragment fragment;

    RoutingFragment$4(RoutingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.freeReachDialog.dismiss();
        this.fragment.submitRideApply();
    }
}
