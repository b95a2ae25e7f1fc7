/*
 * Formats a card number in an EditText as groups of four digits separated by spaces, adding a
 * space after each full group and removing it again on delete.
 */
package com.altavio.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 四位添加一个空格
 *
 */
public class MyTextCardNumWatcher implements TextWatcher {
	private EditText editText;
	int previousLength = 0;
	int pendingCount = 0;

	public MyTextCardNumWatcher(EditText editText) {
		this.editText = editText;
	}

	public String stripSpaces(String str) {
		return str.replace(" ", "");
	}

	public String getCardNumber() {
		String cardNumberWithSpaces = editText.getText().toString();
		return stripSpaces(cardNumberWithSpaces);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		int length = str.length();
		// Lengths 4, 9, 14 and so on equal (length / 4) * 5 - 1, meaning a group was just
		// completed; typing "1234" turns it into "1234 " with the cursor after the space.
		if (length == ((length / 4) * 5 - 1)) {
			if (before == 0) {
				editText.setText(new StringBuffer(str).insert(length, " ")
						.toString()); // 加空格
				editText.setSelection(length + 1);
			}

		} else if (start % 5 == 0) {
			// Deleting right after a space removes that space too: removing the 5 from "1234 5"
			// leaves start 5 and a space at index 4, so the text becomes "1234" with the cursor at
			// 4.
			if (before != 0 && start != 0) {
				if (str.charAt(start - 1) == ' ') {
					editText.setText(new StringBuffer(str).delete(start - 1,
							start).toString());
					editText.setSelection(start - 1);
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		previousLength = s.length();

	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
