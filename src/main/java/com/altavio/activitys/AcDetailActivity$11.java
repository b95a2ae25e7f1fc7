/*
 * Confirm-dialog listener passed while the user is not yet applied; it calls applyActivity, which
 * then sends the apply request.
 */
package com.altavio.activitys;

import android.view.View;

class AcDetailActivity$11
        implements android.view.View.OnClickListener {

    final AcDetailActivity activity;

    AcDetailActivity$11(final AcDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.applyActivity();
    }
}
