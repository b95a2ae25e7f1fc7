package com.altavio.components.listeners;

import android.text.Editable;
import android.text.TextWatcher;

/** TextWatcher that hands the new text to onTextChange once it has changed. */
public abstract class MyTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextChange(s.toString());
    }

    public abstract void onTextChange(String text);
}
