/*
 * Deferred finish task that calls finish only if the activity is not already finishing.
 */
package com.altavio.activitys;

class DialogActivity$6 implements Runnable {
    final DialogActivity activity;

    DialogActivity$6(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
