/*
 * Lets the user pick one of four preset explanations or type their own, and returns the chosen
 * text to the caller. Every path that closes the screen sets result code 50 with the text under
 * explain_content. The delete icon clears the field, and a text watcher keeps the icon visible
 * only while there is text. The field starts with text passed in the sb extra.
 */
package com.altavio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.altavio.R;
import com.altavio.utils.SystemUtils;

public class ExplainActivity extends BaseActivity implements View.OnClickListener {


    private android.widget.LinearLayout llOption1;
    private android.widget.LinearLayout llOption2;
    private android.widget.LinearLayout llOption3;
    private android.widget.LinearLayout llOption4;
    EditText etContent;
    ImageView ivDelete;
    private TextView tvConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_explain);
        initViews();
        bindClickListeners();
        // getStringExtra returns null when sb is absent, so the caller must supply it for the
        // setSelection call below.
        String sb = getIntent().getStringExtra("sb");
        etContent.setText(sb);
        // Places the cursor after the prefilled text.
        etContent.setSelection(sb.length());
    }

    private void bindClickListeners() {
        llOption1.setOnClickListener(this);
        llOption2.setOnClickListener(this);
        llOption3.setOnClickListener(this);
        llOption4.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        // Added before onCreate sets the prefilled text, so that setText already updates the icon.
        etContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(etContent.getText().toString())) {
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivDelete.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initViews() {
        setTitleText(R.string.appointment_explain);
        tvConfirm = (TextView) findViewById(R.id.tv_right_ok);
        tvConfirm.setVisibility(View.VISIBLE);
        tvConfirm.setText(getString(R.string.finish));
        llOption1 = (LinearLayout) findViewById(R.id.ll_rb1);
        llOption2 = (LinearLayout) findViewById(R.id.ll_rb2);
        llOption3 = (LinearLayout) findViewById(R.id.ll_rb3);
        llOption4 = (LinearLayout) findViewById(R.id.ll_rb4);
        etContent = (EditText) findViewById(R.id.et_content);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);

        // Raises the keyboard on entry; onClick hides it again before any action.
        SystemUtils.showKeyboard(etContent);
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard first on every click, including the delete icon.
        SystemUtils.hideKeyboard(etContent);
        switch (view.getId()) {
            case R.id.ll_rb1:
                finishWithOption(R.string.appoint_explain1);
                break;
            case R.id.ll_rb2:
                finishWithOption(R.string.appoint_explain2);
                break;
            case R.id.ll_rb3:
                finishWithOption(R.string.appoint_explain3);
                break;
            case R.id.ll_rb4:
                finishWithOption(R.string.appoint_explain4);
                break;
            case R.id.iv_delete:
                // Clearing the field fires the watcher, which hides this icon.
                etContent.setText("");
                break;
            case R.id.tv_right_ok:
                // Trimmed typed text is returned and may be empty; preset options return their
                // string resource unchanged.
                String content = etContent.getText().toString().trim();

                Intent resultIntent = new Intent();
                resultIntent.putExtra("explain_content", content);
                setResult(50, resultIntent);
                finish();
                break;
        }
    }

    /**
     * Returns the string resource's text under the same key and result code as the confirm button,
     * then closes.
     */
    private void finishWithOption(int strId) {
        String content = getString(strId);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("explain_content", content);
        setResult(50, resultIntent);
        finish();
    }
}
