/*
 * Message dialog with a body text, an optional cancel button and an ok button, centered and sized
 * to the screen width less a fixed margin. Only the four-argument constructor builds the views.
 * The listener setters act only once those views exist, and passing null to either setter makes
 * that button simply dismiss the dialog. dismissDialog closes a dialog only when it is non-null
 * and currently showing.
 */
package com.altavio.components.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.altavio.R;

/**
 * 通用对话框
 */
public class CommonDialog extends BaseDialog {
    private TextView tvMsgBody;
    private Button btnCancel;
    private Button btnOk;

    /**
     * Builds no content view, so the button fields stay null and both listener setters do nothing
     * for a dialog made this way.
     */
    public CommonDialog(Context context) {
        super(context);
    }

    public CommonDialog(Context context, CharSequence message,
                        String cancel, @NonNull String ok) {
        super(context);
        initView(message, cancel, ok);
    }


    public void setMessage(String msg) {
        // Skips null and text equal to the current body, so repeated calls with the same message
        // leave the view alone; tvMsgBody must already have been set by initView.
        if (msg != null && !msg.equals(tvMsgBody.getText().toString())) {
            tvMsgBody.setText(msg);
        }
    }

    /**
     * 初始化
     */
    private void initView(CharSequence message,
                                String cancel, @NonNull String ok) {
        setContentView(R.layout.dialog_no_title_view);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is the screen width minus the pixel value DeviceUtil returns for 80 dp; the height
        // wraps the content.
        lp.width = DeviceUtil.getScreenWidth(getContext()) - DeviceUtil.dpToPx(getContext(), 80.0f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.5f;
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        tvMsgBody = (TextView) findViewById(R.id.tv_msg_body);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnOk = (Button) findViewById(R.id.btn_ok);
        if (message != null) {
            tvMsgBody.setText(message);
        }
        // A null or empty cancel label hides the cancel button with GONE, so it takes no layout
        // space; otherwise it shows the given label.
        if (TextUtils.isEmpty(cancel)) {
            btnCancel.setVisibility(View.GONE);
        }else {
            btnCancel.setText(cancel);
        }
        btnOk.setText(ok);
    }

    public void setOkClickListener(final View.OnClickListener listener) {
        // A null listener installs a default handler that only dismisses this dialog; a non-null
        // one replaces it entirely, so that listener must dismiss the dialog itself if needed.
        if (listener == null) {
            if (btnOk != null) {
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonDialog.this.dismiss();
                    }
                });
            }
        } else if (btnOk != null) {
            btnOk.setOnClickListener(listener);
        }
    }

    public void setCancelClickListener(final View.OnClickListener listener) {
        if (listener == null) {
            if (btnCancel != null) {
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonDialog.this.dismiss();
                    }
                });
            }
        } else if (btnCancel != null) {
            btnCancel.setOnClickListener(listener);
        }
    }

    public static void dismissDialog(CommonDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
