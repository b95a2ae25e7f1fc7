package com.altavio.components.wheel;

import android.text.SpannableString;

public class NumericWheelAdapter implements WheelAdapter {

    public static final int DEFAULT_MAX = 9;

    private static final int DEFAULT_MIN = 0;

    private int minValue;
    private int maxValue;
    private String format;

    /**
     * Default constructor
     */
    public NumericWheelAdapter() {
        // The default range 0..9 gives 10 items.
        this(DEFAULT_MIN, DEFAULT_MAX);
    }

    /**
     * Constructor
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    /**
     * Constructor
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public SpannableString getItem(int index) {
        // An out-of-range index returns null.
        if (index >= 0 && index < getItemCount()) {
            // Values are offset from minValue, so with min 5 and max 9, index 2 gives 7.
            int value = minValue + index;
            // With no format the value prints as a plain integer. A format receives one int
            // argument.
            return new SpannableString(format != null ? String.format(format, value) : Integer.toString(value));
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaxTextLength() {
        int maxLength = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
        return minValue < 0 ? maxLength + 1 : maxLength;
    }

    public int getMinValue() {
        return minValue;
    }
}
