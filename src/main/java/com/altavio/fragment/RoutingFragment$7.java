/*
 * Handler for the cancel dialog's cancel-slot button. It opens CancelActivity for the fragment's
 * current route, then dismisses the dialog.
 */
package com.altavio.fragment;

import android.view.View;

import com.altavio.activitys.CancelActivity;

class RoutingFragment$7 implements View.OnClickListener {
    final RoutingFragment fragment;

    RoutingFragment$7(RoutingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CancelActivity.start(this.fragment.activity, this.fragment.routeModel);
        this.fragment.cancelDialog.dismiss();
    }
}
