/*
 * Click listener that dismisses the owning activity's common dialog, then schedules that activity
 * to finish after a delay.
 */
package com.altavio.activitys;

import android.view.View;

class DialogActivity$1 implements View.OnClickListener {
    final DialogActivity activity;

    DialogActivity$1(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.commonDialog.dismiss();
        activity.finishDelayed();
    }
}
