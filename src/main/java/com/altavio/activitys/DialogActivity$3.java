/*
 * Click listener that dismisses the activity's common dialog, then requests route details for the
 * activity's current ride id.
 */
package com.altavio.activitys;

import android.view.View;

class DialogActivity$3 implements View.OnClickListener {
    final DialogActivity activity;

    DialogActivity$3(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.commonDialog.dismiss();
        activity.fetchRouteDetail(activity.rideId);
    }
}
