/*
 * EditText subclass offering the two usual constructors; it adds no behaviour, only its own type
 * for layouts.
 */
package com.zalnovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The chat input box. */
public class PasteEditText extends EditText {

    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
