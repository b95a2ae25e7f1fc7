/*
 * Supplies single-character items for a wheel. In province mode the index picks one of the 34
 * region abbreviations in the array; in any other mode it picks a capital letter counted from 'A'.
 * The item count comes only from the min/max range given to the constructor, whatever the mode.
 */
package com.altavio.components.wheel;

import android.text.SpannableString;

public class CarSetAdapter implements WheelAdapter {

    public static final int MODE_PROVINCE = 1;
    /**
     * getItem compares mode with ==, so any value other than MODE_PROVINCE, including this one,
     * gives letters.
     */
    public static final int MODE_LETTER = 1 << 1;
    private final String[] provinces = new String[]{"京", "沪", "津", "渝", "黑", "吉", "辽", "蒙", "冀", "新",
            "甘", "青", "陕", "宁", "豫", "鲁", "晋", "皖", "鄂", "湘", "苏", "川", "贵", "云", "桂", "藏", "浙", "赣", "粤", "闽",
            "台", "琼", "港", "澳"};

    private int minValue;
    private int maxValue;
    private int mode = 0;

    @Override
    public int getMaxTextLength(){
        // Measures the wider of the two bounds. For example, min -5 and max 12 give "12", length
        // 2, and the sign adds one for 3.
        int maxLength = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue)))
                .length();

        return minValue < 0 ? maxLength + 1 : maxLength;
    }

    @Override
    public int getItemCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public SpannableString getItem(int index) {

        if (mode == MODE_PROVINCE) {
            // The index must lie in 0..33 here, because it indexes the array directly.
            return new SpannableString(provinces[index]);
        } else {
            // Index 2 gives 'C'.
            return new SpannableString(
                    String.valueOf((char) ('A' + index)));
        }
    }

    public CarSetAdapter(int minValue, int maxValue, int mode) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.mode = mode;
    }

}
