/*
 * Formats numbers for display with at most two decimal places and no trailing zeros.
 */
package com.altavio.utils;

import android.annotation.SuppressLint;

import java.util.Locale;

public class NumUtils {
	@SuppressLint("DefaultLocale")
	public static String formatFloat(Float f) {
		String tempStr;
		// Whole values print as integers, so 3.0 gives "3"; the argument is unboxed and must not
		// be null.
		if (f==f.intValue()) {

			tempStr = f.intValue() + "";
		}else {

		// Locale.US gives a '.' separator for the indexOf calls. One trailing zero is dropped, so
		// 2.50 becomes "2.5", and a value rounding to ".00", such as 2.001, keeps just "2".
		String tempStr1 = String.format(Locale.US, "%.2f", f);
		tempStr  = tempStr1.substring(0, tempStr1.indexOf("."));
		String tempStr2 = tempStr1.substring(tempStr1.indexOf("."));
		// 去掉后面无用的零
		if (!tempStr2.equals(".00")) {
			if (tempStr2.endsWith("0")) {
				tempStr = tempStr1.substring(0, tempStr1.length() - 1);
			}else {
				tempStr = tempStr1;
			}
		}
		}

		return tempStr;
	}
	@SuppressLint("DefaultLocale")
	public static String formatDouble(Double d) {
		String tempStr;
		if (d==d.intValue()) {

			tempStr = d.intValue() + "";
		}else {

		// Same steps as formatFloat, for a Double.
		String tempStr1 = String.format(Locale.US, "%.2f", d);
		tempStr  = tempStr1.substring(0, tempStr1.indexOf("."));
		String tempStr2 = tempStr1.substring(tempStr1.indexOf("."));
		// 去掉后面无用的零
		if (!tempStr2.equals(".00")) {
			if (tempStr2.endsWith("0")) {
				tempStr = tempStr1.substring(0, tempStr1.length() - 1);
			}else {
				tempStr = tempStr1;
			}
		}
		}

		return tempStr;
	}
}
