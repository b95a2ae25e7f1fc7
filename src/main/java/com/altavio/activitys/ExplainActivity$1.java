/*
 * Text watcher that shows the delete icon while the activity's text field holds any text and hides
 * it once the field is empty.
 */
package com.altavio.activitys;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class ExplainActivity$1 implements TextWatcher {
    final ExplainActivity activity;

    ExplainActivity$1(ExplainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field, including one cleared by the delete icon, sets the icon to GONE so it
        // takes no layout space.
        if (!TextUtils.isEmpty(activity.etContent.getText().toString())) {
            activity.ivDelete.setVisibility(View.VISIBLE);
        } else {
            activity.ivDelete.setVisibility(View.GONE);
        }
    }
}
