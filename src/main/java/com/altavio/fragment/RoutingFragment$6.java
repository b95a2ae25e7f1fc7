/*
 * Network callback for the ride confirmation request; the Context goes to its SimpleHelper base.
 * On success it closes the loading dialog, opens OrderResultActivity for the current route and
 * finishes the host activity.
 */
package com.altavio.fragment;

import android.content.Context;

import com.renrelin.frame.components.DialogUtil;
import com.altavio.activitys.OrderResultActivity;
import com.altavio.utils.httphelper.SimpleHelper;

import org.json.JSONObject;

class RoutingFragment$6 extends SimpleHelper {
    final RoutingFragment fragment;

    RoutingFragment$6(RoutingFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject json) throws Exception {
        DialogUtil.dismissDialog(this.fragment.activity, this.fragment.alertDialog);
        OrderResultActivity.start(this.fragment.activity, this.fragment.routeModel);
        this.fragment.getActivity().finish();
    }

    @Override
    public void onError(String msg) {
        // The error message is shown as the loading dialog closes. The checkbox and reach button
        // that submitRideApply disabled are then re-enabled, so the user can try again.
        DialogUtil.dismissDialogWithMessage(this.fragment.activity, this.fragment.alertDialog, msg);
        this.fragment.cbUserFreeRide.setEnabled(true);
        this.fragment.btReach.setEnabled(true);
    }
}
