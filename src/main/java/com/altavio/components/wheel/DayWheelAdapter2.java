/*
 * Builds labels for a run of days that starts today. The first three indices use fixed labels from
 * Constants.DAY_LABELS. Later indices show the month and day followed by a weekday name from
 * Constants.WEEKDAY_NAMES. The shared calendar is scratch state: each getItem call resets it to
 * now and then moves it forward by the index in days. The wheel's current item gets an 18 dip lead
 * and the others 16 dip.
 */
package com.altavio.components.wheel;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.renrelin.frame.utils.TimeUtil;
import com.altavio.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DayWheelAdapter2 implements WheelAdapter {

    private Calendar calendar;
    // The minimum value
    private int minValue;
    // The maximum value
    private int maxValue;

    private WheelView wheelView;

    public DayWheelAdapter2(int minValue, int maxValue, WheelView wheelView) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.wheelView = wheelView;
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
        if (index < 0 || index >= getItemCount()) {
            // Returns null for an index outside 0..count-1 rather than throwing.
            return null;
        }
        // Resets to now first. Without this, the day offsets would build up across calls because
        // the calendar field is shared.
        initCalendar();
        // Adding to DAY_OF_WEEK moves the date forward by index days and rolls over month ends.
        calendar.add(Calendar.DAY_OF_WEEK, index);
        // Monday maps to 0, Sunday to 6
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        // Calendar numbers Sunday as 1, which becomes -1 here, so it wraps to 6. Monday is 2,
        // which gives 0.
        if (day < 0) {
            day = 6;
        }
        SpannableString content = null;
        if (index < 3) {
            content = index == wheelView.getCurrentItem() ? createStyledText(Constants.DAY_LABELS[index], 18, 2) : createStyledText(Constants.DAY_LABELS[index], 16, 2);
        } else {
            // "M月d" does not pad the month or day, so the date part runs from three to five
            // characters before the space.
            String result = String.format("%1$s %2$s", new SimpleDateFormat("M月d", Locale.getDefault()).format(calendar.getTime()), Constants.WEEKDAY_NAMES[day]);
            // The large span covers five characters. A two-digit month and day fill it exactly,
            // while shorter dates let it run over the space into the weekday name.
            content = index == wheelView.getCurrentItem() ? createStyledText(result, 18, 5) : createStyledText(result, 16, 5);
        }
        return content;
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
     * The larger size covers characters 0 to week and 12 dip covers the rest. week must not exceed
     * the content length.
     */
    private SpannableString createStyledText(String content, int day, int week) {
        SpannableString issueSS = new SpannableString(content);
        issueSS.setSpan(new AbsoluteSizeSpan(day, true), 0, week, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        issueSS.setSpan(new AbsoluteSizeSpan(12, true), week, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return issueSS;
    }
}
