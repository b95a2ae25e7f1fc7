/*
 * Confirm-dialog listener passed while the user is already applied; it calls applyActivity, which
 * then takes the cancel branch.
 */
package com.altavio.activitys;

import android.view.View;

class AcDetailActivity$10
        implements android.view.View.OnClickListener {

    final AcDetailActivity activity;

    AcDetailActivity$10(final AcDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.applyActivity();
    }
}
