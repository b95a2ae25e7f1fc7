/*
 * Supplies fixed-width text items for a wheel and styles each one against the wheel's current
 * position. Items come either from a caller's array or from the integers min..max, zero-padded to
 * at least two characters. getItem asks the wheel for its current item on every call, so the
 * current index gets an 18 dip lead and the others 16 dip. The characters after the first two
 * always drop to 12 dip.
 */
package com.altavio.components.wheel;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.renrelin.frame.utils.TimeUtil;

import java.util.Calendar;
import java.util.Date;

public class DayWheelAdapter implements WheelAdapter{

    private Calendar calendar;
    // The minimum value
    private int minValue;
    // The maximum value
    private int maxValue;

    private WheelView wheelView;
    private String items[];

    /**
     * Sets the range to 0..length-1, so getItemCount equals the array length and each index maps
     * straight to an array slot.
     */
    public DayWheelAdapter(String[] items, WheelView wheelView) {
        this.items = items;
        this.minValue = 0;
        this.maxValue = items.length - 1;
        this.wheelView = wheelView;
    }

    /**
     * This constructor fills items with the values minValue..maxValue, at least two characters each.
     */
    public DayWheelAdapter(int minValue, int maxValue, WheelView wheelView) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.wheelView = wheelView;
        // Math.max keeps the array size non-negative when max is below min.
        this.items = new String[Math.max(0, maxValue - minValue + 1)];
        for (int i = 0; i < items.length; i++) {
            int value = minValue + i;
            // Pads only 0..9, so 7 becomes "07" while 12 stays "12" and -3 stays "-3". Every
            // generated string is therefore at least two characters, which the two-character span
            // in createStyledText needs.
            items[i] = (value >= 0 && value < 10 ? "0" : "") + value;
        }
        initCalendar();
    }

    private void initCalendar() {
        calendar = TimeUtil.toCalendar(new Date());
    }

    @Override
    public int getItemCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public SpannableString getItem(int index) {
        // Reads the wheel's current item on each call, so an item's style follows the wheel
        // position at the time it is fetched.
        return index==wheelView.getCurrentItem()?createStyledText(items[index],18, 2): createStyledText(items[index], 16, 2);
    }

    @Override
    public int getMaxTextLength() {
        int maxLength = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
        return minValue < 0 ? maxLength + 1 : maxLength;
    }


    public int getMinValue() {
        return minValue;
    }

    /**
     * The first weekWidth characters get dayWidth dip and the rest get 12 dip. The content must be
     * at least weekWidth long, or setSpan rejects the range.
     */
    private SpannableString createStyledText(String content, int dayWidth, int weekWidth) {
        SpannableString issueSS = new SpannableString(content);
        issueSS.setSpan(new AbsoluteSizeSpan(dayWidth, true), 0, weekWidth, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        issueSS.setSpan(new AbsoluteSizeSpan(12, true), weekWidth, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return issueSS;
    }
}
