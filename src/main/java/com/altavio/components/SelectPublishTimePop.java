/*
 * Shows a popup of three wheels for choosing a publish time (day, hour, and minute in ten-minute
 * steps), plus a count stepper from 1 to 4 that is hidden in dayOnly mode. The constructor clamps
 * the count and builds the views; initTime then seeds the wheels from a given label or from the
 * current time plus twenty minutes. Whenever a wheel stops, syncWheels moves the selection forward
 * if it falls before now plus twenty minutes. On OK, refreshResult turns the wheels into a display
 * label and parseDisplayTime turns that label into a calendar string; both go to the listener with
 * the count. The shared calendar, dayIndex, hourIndex and minuteIndex are scratch state written by
 * these helpers.
 */
package com.altavio.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.TimeUtil;
import com.altavio.R;
import com.altavio.components.wheel.DayWheelAdapter;
import com.altavio.components.wheel.DayWheelAdapter2;
import com.altavio.components.wheel.HourMinuteWheelAdapter;
import com.altavio.components.wheel.OnWheelScrollListener;
import com.altavio.components.wheel.WheelView;
import com.altavio.utils.Constants;

import java.util.Calendar;
import java.util.Date;

public class SelectPublishTimePop extends PopupWindow implements View.OnClickListener
{

    public interface OnWheelViewOkClickListener
    {
        /**
         * resultTime is the parseDisplayTime output and selectedTime is the wheel label, a day
         * label followed by HH:mm. count is the clamped stepper value.
         */
        void onOk(String resultTime, String selectedTime, int count);

        void onCancel2();
    }

    /**
     * 10 * 2 * 60 * 1000 = 1,200,000 ms, i.e. twenty minutes. The earliest allowed time is now
     * plus this.
     */
    private static final int DEFAULT_DELAY_MILLIS = 10 * 2 * 60 * 1000;

    private Context context;

    /**
     * Scratch calendar. syncWheels shifts it by the chosen day and then replaces it with a fresh
     * now, and formatDisplayTime reads today's date from it.
     */
    private Calendar calendar;

    private int dayIndex;

    private int hourIndex;

    /**
     * Holds minutes, not a wheel position; initTime divides it by 10 to get the minute wheel item.
     */
    private int minuteIndex;

    private View contentView;

    private OnWheelViewOkClickListener okListener;

    private WheelView dayWheel;

    private WheelView hourWheel;

    private WheelView minuteWheel;

    /**
     * Positions 0, 1 and 2 are the labels parseDisplayTime maps to offsets of 0, 1 and 2 days.
     */
    private String[] dayLabels = Constants.DAY_LABELS;

    private String selectedTimeText;

    private String resultTimeText;

    // 当日 不可选 次/周
    private boolean dayOnly;

    // 次/周
    private int count;

    private TextView totalCountText;
    private RelativeLayout countRoot;

    public SelectPublishTimePop(Context context, String selectedTime, boolean dayOnly, int count)
    {
        super(context);
        this.context = context;
        this.dayOnly = dayOnly;
        // Clamps to the range 1 to 4, the same range the add and reduce buttons keep. For example,
        // 0 becomes 1 and 7 becomes 4.
        if (count <= 0)
        {
            this.count = 1;
        }
        else if (count > 4)
        {
            this.count = 4;
        }
        else
        {
            this.count = count;
        }
        if (context instanceof OnWheelViewOkClickListener)
        {
            this.okListener = (OnWheelViewOkClickListener) context;
        }

        // initViews must come first, since initTime sets up the wheels that initViews finds. Both
        // read dayOnly and count, which are set above.
        initViews(context);
        initTime(selectedTime);
        setContentView(contentView);

        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopWindowStyle);
        update();
    }

    private void initViews(Context context)
    {
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_setdate, null);
        contentView.findViewById(R.id.btnCancel).setOnClickListener(this);
        contentView.findViewById(R.id.btnOk).setOnClickListener(this);

        contentView.findViewById(R.id.tv_count_add).setOnClickListener(this);
        contentView.findViewById(R.id.tv_count_reduce).setOnClickListener(this);

        dayWheel = (WheelView) contentView.findViewById(R.id.first);
        hourWheel = (WheelView) contentView.findViewById(R.id.second);
        minuteWheel = (WheelView) contentView.findViewById(R.id.third);

        countRoot = (RelativeLayout) contentView.findViewById(R.id.rl_total_count_root);
        // The count row is shown only when dayOnly is false.
        countRoot.setVisibility(dayOnly ? View.GONE : View.VISIBLE);
        totalCountText = (TextView) contentView.findViewById(R.id.tv_total_count);
        totalCountText.setText(String.format("%d", count));
    }

    private void initTime(String selectedTime)
    {
        calendar = Calendar.getInstance();
        setupWheel(dayWheel);
        setupWheel(hourWheel);
        setupWheel(minuteWheel);
        // Runs once the adapters are attached, so the wheels start no earlier than now plus twenty
        // minutes before any saved time is applied.
        syncWheels();

        if (TextUtils.isEmpty(selectedTime))
        {
            // 默认为当前时间+20分钟
            long current = System.currentTimeMillis() + DEFAULT_DELAY_MILLIS;
            // resultTimeText keeps the TimeUtil format, and selectedTimeText is derived from it.
            // The wheels keep the position syncWheels gave them.
            resultTimeText = TimeUtil.formatDate(new Date(current));
            selectedTimeText = formatDisplayTime(resultTimeText);
        }
        else
        {
            this.selectedTimeText = selectedTime;
            resultTimeText = parseDisplayTime(selectedTimeText);
            dayWheel.setCurrentItem(dayIndex);
            hourWheel.setCurrentItem(hourIndex);
            // A saved label ending in 14:30 puts the minute wheel at 30 / 10 = 3. These positions
            // are not passed through syncWheels here.
            minuteWheel.setCurrentItem(minuteIndex / 10);
        }
    }

    private void setupWheel(WheelView wheel)
    {
        wheel.setVisibleItems(3); // Number of items
        wheel.setValueColor(0xffee8414);

        switch (wheel.getId())
        {
            case R.id.first:
                // dayOnly uses the fixed labels; otherwise the adapter gets the range 0 to 13.
                wheel.setAdapter(dayOnly ? new DayWheelAdapter(dayLabels, wheel) : new DayWheelAdapter2(0, 13, wheel));
                wheel.addScrollingListener(scrollListener);
                break;

            case R.id.second:
                // Hour items 0 to 23 map straight to hours. The minute wheel's items 0 to 5 are
                // multiplied by 10 wherever they are read.
                HourMinuteWheelAdapter hourAdapter = new HourMinuteWheelAdapter(0, 23, wheel, 1);
                wheel.setAdapter(hourAdapter);
                wheel.addScrollingListener(scrollListener);
                break;

            case R.id.third:
                HourMinuteWheelAdapter minuteAdapter = new HourMinuteWheelAdapter(0, 5, wheel, 2);
                wheel.setAdapter(minuteAdapter);
                wheel.addScrollingListener(scrollListener);
                break;
        }
    }

    /**
     * Only a finished scroll triggers syncWheels, so a wheel can pass through too-early values
     * freely while it moves.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener()
    {
        @Override
        public void onScrollingStarted(WheelView wheel)
        {
        }

        @Override
        public void onScrollingFinished(WheelView wheel)
        {
            syncWheels();
        }
    };

    /**
     * 同步三个滚动条
     */
    final void syncWheels()
    {
        // Builds the chosen time from today's date plus the day offset, using the wheel hour and
        // the minute item times 10; seconds stay those of the moment the calendar was made. If
        // that time is earlier than now plus twenty minutes, the wheels jump to the first
        // ten-minute slot at or after that limit.
        long current = System.currentTimeMillis() + DEFAULT_DELAY_MILLIS; // 当前时间+20分钟

        int dayPos = dayWheel.getCurrentItem();
        int hour = hourWheel.getCurrentItem();
        int minute = minuteWheel.getCurrentItem();

        calendar.add(Calendar.DATE, dayPos); // 此时calendar为选择时间

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute * 10);

        long selectedMillis = calendar.getTimeInMillis();
        // The shared calendar is replaced with a fresh now right after reading, so each call
        // starts again from today.
        calendar = Calendar.getInstance(); // 现在的时间

        if (selectedMillis < current)
        {
            // 已经过去的时间
            Calendar curDate = Calendar.getInstance();
            curDate.setTime(new Date(current));
            // Rounds the minutes up to the next ten-minute step: 47 gives 4 + 1 = 5, i.e. :50,
            // while 40 gives 4, i.e. :40.
            int minutesToGo = (curDate.get(Calendar.MINUTE) / 10) + (curDate.get(Calendar.MINUTE) % 10 > 0 ? 1 : 0);
            // With six minute items, a result of 6 means :60, so the time becomes minute 0 of the
            // next hour. For example, a limit of 10:55 becomes 11:00.
            if (minutesToGo >= minuteWheel.getAdapter().getItemCount())
            {
                curDate.set(Calendar.MINUTE, 0);
                curDate.add(Calendar.HOUR_OF_DAY, 1);
                minutesToGo = 0;
            }

            // Compares the day of month only. The limit falls on today unless rounding or the
            // twenty minutes cross midnight; for example, 23:45 now gives 00:10 tomorrow and day
            // item 1.
            if (curDate.get(Calendar.DATE) == calendar.get(Calendar.DATE))
            {
                dayWheel.setCurrentItem(0);
            }
            else
            {
                dayWheel.setCurrentItem(1);
            }

            if (minutesToGo >= minuteWheel.getAdapter().getItemCount())
            {
                hourWheel.setCurrentItem(curDate.get(Calendar.HOUR_OF_DAY) + 1);
                minuteWheel.setCurrentItem(0);
            }
            else
            {
                // Example: at 09:47 the limit is 10:07, so the hour item becomes 10 and the minute
                // item 1, i.e. 10:10.
                hourWheel.setCurrentItem(curDate.get(Calendar.HOUR_OF_DAY));
                minuteWheel.setCurrentItem(minutesToGo);
            }
        }

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnCancel:
                // Cancel only notifies the listener; the popup is not dismissed here.
                if (okListener != null)
                {
                    okListener.onCancel2();
                }
                break;

            case R.id.btnOk:
                // The result is rebuilt from the wheels first, so onOk reflects their current
                // positions.
                refreshResult();
                if (okListener != null)
                {
                    okListener.onOk(resultTimeText, selectedTimeText, count);
                }
                break;

            case R.id.tv_count_add:
                // Add and reduce keep count within 1 to 4; for example, tapping add at 4 leaves 4.
                count++;
                if (count > 4)
                {
                    count = 4;
                }
                totalCountText.setText(String.format("%d", count));
                break;

            case R.id.tv_count_reduce:
                count--;
                if (count < 1)
                {
                    count = 1;
                }
                totalCountText.setText(String.format("%d", count));
                break;
        }
    }

    /**
     * 刷新结果
     */
    public void refreshResult()
    {
        // Builds the display label from the day item, the hour and the minute item times 10. For
        // example, hour 9 and minute item 3 give the day label followed by 09:30.
        selectedTimeText = dayWheel.getAdapter().getItem(dayWheel.getCurrentItem()).toString()
                + " "
                + String.format("%02d", hourWheel.getCurrentItem())
                + ":"
                + String.format("%02d", minuteWheel.getCurrentItem() * 10);
        resultTimeText = parseDisplayTime(selectedTimeText);
    }

    public void setOkClickListener(OnWheelViewOkClickListener listener)
    {
        // Replaces any listener taken from the context in the constructor.
        okListener = listener;
    }

    /**
     * 解析结果
     *
     * @param time 所选时间
     * @return 选择的时间
     */
    private String parseDisplayTime(String time)
    {
        // Returns an empty string for empty or space-free input, or when any step throws.
        String result = "";
        if (!TextUtils.isEmpty(time) && time.contains(" "))
        {
            Calendar cal = Calendar.getInstance();
            try
            {
                // Only the first and last words are used: the first picks the day and the last
                // holds HH:mm.
                String[] splitSpace = time.split(" ");
                // 计算相距选择几天
                if (splitSpace[0].equals(dayLabels[0]))
                {
                    dayIndex = 0;
                }
                else if (splitSpace[0].equals(dayLabels[1]))
                {
                    dayIndex = 1;
                    cal.add(Calendar.DATE, 1);
                }
                else if (!splitSpace[0].equals(dayLabels[2]))
                {
                    // 两天以上
                    int count = dayWheel.getAdapter().getItemCount();
                    // Labels beyond the first three are found by scanning adapter items from
                    // position 3 and comparing each item's first word; the matching position
                    // becomes the day offset. With three items or fewer there is nothing to match.
                    if (count <= 3)
                    {
                        L.error("dayWheelAdapter异常");
                        return "";
                    }
                    String startLabel = "";
                    for (int i = 3; i < count; i++)
                    {
                        startLabel = dayWheel.getAdapter().getItem(i).toString();
                        if (startLabel.contains(" "))
                        {
                            startLabel = startLabel.split(" ")[0];
                        }
                        if (TextUtils.equals(startLabel, splitSpace[0]))
                        {
                            dayIndex = i;
                            break;
                        }
                    }

                    // If no item matched, dayIndex keeps whatever value it held before this call.
                    cal.add(Calendar.DATE, dayIndex);
                }
                else
                {
                    // Reached only when the first word equals dayLabels[2].
                    dayIndex = 2;
                    cal.add(Calendar.DATE, 2);
                }

                // 解析时分
                String yourHour = splitSpace[splitSpace.length - 1];
                String[] split = yourHour.split(":");
                hourIndex = StringUtil.parseIntSafe(split[0]);
                // If the last word has no colon, split[1] throws, and the catch turns that into an
                // empty result.
                minuteIndex = StringUtil.parseIntSafe(split[1]);

                cal.set(Calendar.HOUR_OF_DAY, hourIndex);
                cal.set(Calendar.MINUTE, minuteIndex);

                result = TimeUtil.formatCalendar(cal);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 格式化显示时间
     *
     * @param time 时间戳
     * @return 显示时间
     */
    private String formatDisplayTime(String time)
    {
        String result = "";
        // Expects the day at characters 8 and 9, the hour at 11 and 12, and the minute at 14 and
        // 15, as in yyyy-MM-dd HH:mm:ss. Shorter or space-free input gives an empty string.
        if (!TextUtils.isEmpty(time) && time.contains(" ") && time.length() >= 19)
        {
            int selectDay = StringUtil.parseIntSafe(time.substring(8, 10));
            // The day offset is the day-of-month difference, wrapped by the month length. On the
            // 31st of a 31-day month, a selected day of 1 gives 1 - 31 + 31 = 1.
            dayIndex = selectDay - calendar.get(Calendar.DATE);
            if (dayIndex < 0)
            {
                dayIndex += calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            StringBuilder sb = new StringBuilder();
            sb.append(dayWheel.getAdapter().getItem(dayIndex));

            hourIndex = StringUtil.parseIntSafe(time.substring(11, 13));
            minuteIndex = StringUtil.parseIntSafe(time.substring(14, 16));
            // The minutes are copied as they are, so 10:07 shows as 10:07 even though the wheel
            // moves in steps of ten.
            sb.append(" ").append(time.substring(11, 16));
            result = sb.toString();
        }
        else
        {
            result = "";
        }
        return result;
    }

    /**
     * 重置 返回[resultTimeText, selectedTimeText]
     */
    public String[] reset()
    {
        // Item 0 on every wheel means today at 00:00, which is always before the limit, so
        // syncWheels moves the wheels to the earliest allowed slot before the result is rebuilt.
        dayWheel.setCurrentItem(0);
        hourWheel.setCurrentItem(0);
        minuteWheel.setCurrentItem(0);
        syncWheels();
        refreshResult();
        return new String[] { resultTimeText, selectedTimeText };
    }

}
