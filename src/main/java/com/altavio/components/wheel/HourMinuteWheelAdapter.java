/*
 * Labels hour or minute items for a wheel. The suffix is chosen once, from the mode, in the
 * constructor. Hours show the index itself, while minutes show ten times the index. In each label
 * the two-digit number is drawn at 18 dip and the space and unit at 12 dip. The wheel reference is
 * stored but not read here, so styling does not depend on the current item.
 */
package com.altavio.components.wheel;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

public class HourMinuteWheelAdapter implements WheelAdapter{

    public static final int MODE_HOUR = 1;
    public static final int MODE_MINUTE = 1 << 1;

    // The minimum value
    private int minValue;
    // The maximum value
    private int maxValue;

    private WheelView wheelView;

    private int mode = 0;

    // Format
    private String format;

    public HourMinuteWheelAdapter(int minValue, int maxValue, WheelView wheelView,int mode) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.wheelView = wheelView;
        this.mode = mode;
        // Any mode other than MODE_HOUR gets the minute suffix.
        format = mode == MODE_HOUR ? "%02d 点" : "%02d 分";
    }

    @Override
    public int getItemCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public SpannableString getItem(int index) {
        // minutes are shown in steps of ten
        return mode == MODE_HOUR?createStyledText(String.format(format, index), 18) : createStyledText(String.format(format, index*10),18);
    }

    @Override
    public int getMaxTextLength() {
        // Measured from the range bounds, not from the formatted label with its suffix.
        int maxLength = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
        return minValue < 0 ? maxLength + 1 : maxLength;
    }

    public int getMinValue() {
        return minValue;
    }

    private SpannableString createStyledText(String content, int size) {
        SpannableString priceSS = new SpannableString(content);
        // %02d gives at least two characters for a non-negative value, so the span end of 2 stays
        // within the text.
        priceSS.setSpan(new AbsoluteSizeSpan(size, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceSS.setSpan(new AbsoluteSizeSpan(12, true), 2,content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return priceSS;
    }
}
