/*
 * Keeps an amount in an EditText to at most two decimal places, turning a first typed zero into
 * "0." and dropping a leading zero before an integer part.
 */
package com.altavio.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制最多输入两位小数
 *
 */
public class MyTextTwoDigitsWatcher implements TextWatcher {
	private EditText editText;
	private boolean updating;

	public MyTextTwoDigitsWatcher(EditText editText) {
		updating = false;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// A lone "0" typed into an empty field becomes "0."; otherwise a leading zero without a
		// point is removed, so "05" becomes "5".
		if (TextUtils.equals(s, "0") && start == 0 && before == 0) {
			editText.setText("0.");
			editText.setSelection(2);
		} else {

			String str = s.toString();
			if (str.startsWith("0") && !str.contains(".")) {
				editText.setText(str.substring(1));
				editText.setSelection(editText.getText().length());
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (updating) {
			return;
		}
		String s1 = s.toString();
		updating = true;
		// Extra fraction digits are cut, not rounded: "3.456" has three digits after the point and
		// becomes "3.45". updating stops the setText call from re-entering this method.
		if (s1.contains(".")) {

			if (s1.length() - s1.indexOf(".") - 1 > 2) {
				s1 = s1.substring(0, s1.indexOf(".") + 3);

				editText.setText(s1);
				editText.setSelection(editText.getText().length());
			}
		}

		updating = false;
	}
}
