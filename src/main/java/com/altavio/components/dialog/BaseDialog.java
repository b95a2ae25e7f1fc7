/*
 * Dialog base whose public constructors request a window without a title bar; the one-argument
 * form also applies a default app style, while the protected form leaves window features as they
 * are.
 */
package com.altavio.components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.altavio.R;

/**
 * 自定义Dialog基类
 */
public class BaseDialog extends Dialog {
    protected BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    public BaseDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BaseDialog(Context context) {
        super(context, R.style.MyDialogStyleBottom);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
