/*
 * OK handler for the ordinary arrival dialog. It closes the dialog, then submits the confirmation
 * through submitRideApply.
 */
package com.altavio.fragment;

import android.view.View;

class RoutingFragment$5 implements View.OnClickListener {
    final RoutingFragment fragment;

    RoutingFragment$5(RoutingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.leaveDialog.dismiss();
        this.fragment.submitRideApply();
    }
}
