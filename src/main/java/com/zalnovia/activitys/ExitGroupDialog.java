/*
 * Shows a two-button confirmation sheet whose text the "deleteToast" extra can replace. The exit
 * button sets RESULT_OK before finishing, while cancel finishes with the default result, so the
 * starting screen acts only on RESULT_OK.
 */
package com.zalnovia.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.altavio.R;

/** Asks before leaving (or, with extra "deleteToast", dissolving) a group: OK answers RESULT_OK. */
public class ExitGroupDialog extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logout_actionsheet);
        // An absent or empty extra keeps the layout's own text.
        String toast = getIntent().getStringExtra("deleteToast");
        if (!TextUtils.isEmpty(toast)) {
            ((TextView) findViewById(R.id.tv_text)).setText(toast);
        }
        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_exit) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
