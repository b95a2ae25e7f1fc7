/*
 * Deferred task that shows the common dialog if it still exists, then clears the activity's
 * just-created flag.
 */
package com.altavio.activitys;

class DialogActivity$4 implements Runnable {
    final DialogActivity activity;

    DialogActivity$4(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.commonDialog != null) {
            activity.commonDialog.show();
        }
        activity.justCreated = false;
    }
}
