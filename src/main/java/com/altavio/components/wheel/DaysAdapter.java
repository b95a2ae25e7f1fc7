/*
 * Shows day counts for a wheel, where index i always shows i+1 whatever minValue is. The wheel's
 * current item reads "N天", with its first character at 18 dip. Every other item shows the bare
 * number with its first character at 16 dip. Any remaining characters are always 12 dip.
 */
package com.altavio.components.wheel;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

public class DaysAdapter implements WheelAdapter {

    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 1 << 1;
    // The minimum value
    private int minValue;
    // The maximum value
    private int maxValue;

    private WheelView wheelView;

    // Format
    private String dayFormat;

    public DaysAdapter(int minValue, int maxValue, WheelView wheelView) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.wheelView = wheelView;
        dayFormat = "%d天";
    }

    @Override
    public int getItemCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public SpannableString getItem(int index) {
        // For index 4, the current item is "5天" and any other item is "5". Only the current item
        // carries the unit suffix.
        return index==wheelView.getCurrentItem()?createStyledText(String.format(dayFormat, (index + 1)),18): createStyledText(String.valueOf(index + 1), 16);
    }

    @Override
    public int getMaxTextLength() {
        int maxLength = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
        return minValue < 0 ? maxLength + 1 : maxLength;
    }

    public int getMinValue() {
        return minValue;
    }

    private SpannableString createStyledText(String content, int size) {
        SpannableString priceSS = new SpannableString(content);
        // The large span covers only the first character, so for "12天" the '2' shrinks to 12 dip
        // along with the suffix.
        priceSS.setSpan(new AbsoluteSizeSpan(size, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceSS.setSpan(new AbsoluteSizeSpan(12, true), 1,content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return priceSS;
    }
}
