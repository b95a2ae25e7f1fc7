/*
 * Back-key listener for the activity's common dialog: while that dialog is showing, Back dismisses
 * it and schedules the activity to finish.
 */
package com.altavio.activitys;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogActivity$2 implements DialogInterface.OnKeyListener {
    final DialogActivity activity;

    DialogActivity$2(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns false for other keys, or when the dialog is absent or hidden, so default key
        // handling still applies.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && activity.commonDialog != null && activity.commonDialog.isShowing()) {
            activity.commonDialog.dismiss();
            activity.finishDelayed();
            handled = true;
        }
        return handled;
    }
}
