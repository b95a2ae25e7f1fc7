/*
 * Shows a wheel popup that picks either a date (year, month, day) or a time (hour, minute),
 * depending on type: type 2 (MODE_PARK_DATE) or 5 selects date mode and shows the third wheel, and
 * any other value selects time mode. The initial wheel positions come from dateText parsed as
 * "yyyy-MM-dd HH:mm", with the current time used when parsing fails. In date mode, a change on the
 * year or month wheel swaps the day wheel's adapter so it offers that month's length, with
 * February following the leap-year rule. OK builds "yyyy-MM-dd" or "HH:mm" from the wheel indices
 * and posts it to the handler with what = type. Cancel only dismisses.
 */
package com.altavio.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.altavio.R;
import com.altavio.components.wheel.NumericWheelAdapter;
import com.altavio.components.wheel.OnWheelChangedListener;
import com.altavio.components.wheel.OnWheelScrollListener;
import com.altavio.components.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@Deprecated
public class SetDateTimeWindow extends PopupWindow implements View.OnClickListener {

    private View contentView;// 整个弹出窗口的视图
    private WheelView thirdWheel;
    private Button okButton;
    private Button cancelButton;
    private TextView resultText;

    private Handler handler;
    private SimpleDateFormat dateFormat;
    private String dateText;
    /**
     * Chooses the mode and is also sent back as Message.what.
     */
    public int type;// 回传消息的类型

    private Context context;
    private int month;// 记录wheel中选中的月份

    /**
     * Every mode check tests this value together with the literal 5, and both mean date mode.
     */
    private final static int MODE_PARK_DATE = 2;
    private static final int MODE_OTHER = 3;
    /**
     * In date mode this holds the year wheel's adapter, whose minimum value turns a year index
     * back into a year. It is read only in date mode.
     */
    private NumericWheelAdapter dayAdapter;

    public SetDateTimeWindow(Context context, Handler handler, int docType, String dateText) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.type = docType;
        this.dateText = dateText;

        // 得到contentView
        contentView = createContentView();

        // parse date text
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);// H:24,ha:12
        // 设置各个控件的点击响应
        initViews();
        // Must follow initViews, which assigns okButton and cancelButton.
        bindClickListeners();

        // 设置弹出窗口的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的背景并可获得焦点
        this.setBackgroundDrawable(new ColorDrawable(0xffffff));
        this.setFocusable(true);
    }

    private void bindClickListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void initViews() {
        resultText = (TextView) contentView.findViewById(R.id.tvResult);
        thirdWheel = (WheelView) contentView.findViewById(R.id.third);
        okButton = (Button) contentView.findViewById(R.id.btnOk);
        cancelButton = (Button) contentView.findViewById(R.id.btnCancel);

        setupWheel(R.id.first);
        setupWheel(R.id.second);

        // The third wheel is made visible and configured only in date mode; the title text also
        // changes with the mode.
        if (type == MODE_PARK_DATE || type == 5) {
            thirdWheel.setVisibility(View.VISIBLE);
            setupWheel(R.id.third);
            resultText.setText("设置拼车日期");
        } else {
            resultText.setText("设置出发时间");
        }

        // Lets the popup work with the soft keyboard and resize the window when the keyboard
        // shows.
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void setupWheel(int id) {

        Date dateCurrent;
        try {
            // dateText is parsed again on each setupWheel call; text that does not match the
            // pattern falls back to the current time.
            dateCurrent = dateFormat.parse(dateText);
        } catch (ParseException ex) {
            dateCurrent = new Date();
        }

        Calendar calendarCurrent = Calendar.getInstance(Locale.CHINA);
        calendarCurrent.setTime(dateCurrent);
        WheelView wheelView = findWheel(id);

        switch (id) {
            case R.id.first:
                if (type == MODE_PARK_DATE || type == 5) {
                    int year = calendarCurrent.get(Calendar.YEAR);
                    // Offers the parsed year Y and the three years after it, Y to Y+3.
                    dayAdapter = new NumericWheelAdapter(year, year + 3, "%d年");// 从当前年份到后3年
                    wheelView.setAdapter(dayAdapter);
                    wheelView.setCurrentItem(year);
                } else {
                    wheelView.setAdapter(new NumericWheelAdapter(0, 23, "%d时"));
                    wheelView.setCurrentItem(calendarCurrent.get(Calendar.HOUR_OF_DAY));
                }
                break;
            case R.id.second:
                if (type == MODE_PARK_DATE || type == 5) {
                    // Calendar.MONTH starts at 0, so adding 1 gives the month number from 1 to 12.
                    month = calendarCurrent.get(Calendar.MONTH) + 1;
                    wheelView.setAdapter(new NumericWheelAdapter(1, 12, "%d月"));
                    // The 0-based MONTH value is used directly as the index into the 1 to 12
                    // adapter: March is MONTH 2, which is item 2 and shows 3月.
                    wheelView.setCurrentItem(calendarCurrent.get(Calendar.MONTH));
                } else {
                    wheelView.setAdapter(new NumericWheelAdapter(0, 59, "%d分"));
                    // Hour and minute adapters start at 0, so each index equals its value.
                    wheelView.setCurrentItem(calendarCurrent.get(Calendar.MINUTE));
                }
                break;
            case R.id.third:
                wheelView.setAdapter(new NumericWheelAdapter(1, 31, "%d日"));
                // Day 1 is index 0, so one is subtracted.
                wheelView.setCurrentItem(calendarCurrent.get(Calendar.DAY_OF_MONTH) - 1);
                break;

            default:
                break;
        }

        // All wheels share these listeners, so any of them can trigger updateDayAdapter, which
        // filters by wheel id.
        wheelView.addChangingListener(changeListener);
        wheelView.addScrollingListener(scrollListener);
        wheelView.setCyclic(true);
        wheelView.setInterpolator(new AnticipateOvershootInterpolator());
    }

    private WheelView findWheel(int id) {
        return ((WheelView) contentView.findViewById(id));
    }

    /**
     * True while a wheel is being dragged, so change events during a scroll do not rebuild the day
     * adapter; the scroll-finished callback then does one update.
     */
    boolean scrolling = false;

    private OnWheelChangedListener changeListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!scrolling) {
                updateDayAdapter(wheel);
            }
        }
    };

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        public void onScrollingStarted(WheelView wheel) {
            scrolling = true;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            scrolling = false;
            // One update when the scroll ends, for the wheel that stopped.
            updateDayAdapter(wheel);
        }
    };

    /**
     * 通过handler发送选择结果
     */
    private void sendResult(int type, String text) {
        Message msg = handler.obtainMessage(type, text);
        handler.sendMessage(msg);
    }

    /**
     * 加载布局
     */
    private View createContentView() {

        return LayoutInflater.from(context).inflate(R.layout.pop_date_time, null);
    }

    /**
     * 更新日期列表
     *
     * @param wheel
     */
    private void updateDayAdapter(WheelView wheel) {
        // 判断时间窗的Adapter是根据哪个wheel更新的
        if ((type == MODE_PARK_DATE || type == 5)
                && ((wheel.getId() == R.id.second) || wheel.getId() == R.id.first)) {

            // 记录wheel1(年份)的选中,根据选中年份更新二月下的天数，由于wheelview是和时间adapter关联的，所以直接获取dayadapter的年份会不对
            // 获取wheel的id获取其item，首先获取wheel2的选中月份
            int month = findWheel(R.id.second).getCurrentItem() + 1;

            // Runs only in date mode and only for the year or month wheel; the month comes from
            // the second wheel's index plus 1.
            WheelView thirdWheelView = findWheel(R.id.third);

            // 根据月份，计算这个月的天数
            switch (month) {
                // Months with 31 days.
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    thirdWheelView.setAdapter(new NumericWheelAdapter(1, 31, "%d日"));
                    break;
                case 2:
                    // 根据年份，来判断该年2月有多少天,首先获取年份
                    int firstSelectedYear = findWheel(R.id.first).getCurrentItem() + dayAdapter.getMinValue();
                    LogUtil.debug("HCDebug", "---" + getClass().getName() + "---updateStatus-- year=" + firstSelectedYear + ",month=" + month);

                    // Gregorian leap-year rule: a year divisible by 400 gets 29 days, one
                    // divisible by 100 but not by 400 gets 28, and any other year divisible by 4
                    // gets 29.
                    if ((firstSelectedYear % 4 == 0 && firstSelectedYear % 100 != 0) || firstSelectedYear % 400 == 0) {
                        thirdWheelView.setAdapter(new NumericWheelAdapter(1, 29, "%d日"));
                    } else {
                        thirdWheelView.setAdapter(new NumericWheelAdapter(1, 28, "%d日"));
                    }
                    break;
                default:
                    // The remaining months, April, June, September and November, get 30 days.
                    thirdWheelView.setAdapter(new NumericWheelAdapter(1, 30, "%d日"));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                // The result is posted before the popup closes; Cancel posts nothing.
                sendResult(type, buildResult());
                dismiss();
                break;
            case R.id.btnCancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 生成时间文本，指定时间文本的格式
     *
     * @return
     */
    private String buildResult() {
        StringBuilder builder = new StringBuilder();

        if (type == MODE_PARK_DATE || type == 5) {
            // Year index plus the year adapter's minimum value: index 1 with minimum Y gives Y+1.
            int year = findWheel(R.id.first).getCurrentItem() + dayAdapter.getMinValue();
            builder.append(String.valueOf(year));
            builder.append("-");
            // The month and day indices are 0-based, so 1 is added to each and the result padded:
            // month index 2 and day index 8 give Y-03-09.
            builder.append(twoDigits(findWheel(R.id.second).getCurrentItem() + 1));
            builder.append("-");
            builder.append(twoDigits(findWheel(R.id.third).getCurrentItem() + 1));
        } else {
            // In time mode the indices are the values themselves: 7 and 5 give "07:05".
            builder.append(twoDigits(findWheel(R.id.first).getCurrentItem()));
            builder.append(":");
            builder.append(twoDigits(findWheel(R.id.second).getCurrentItem()));
        }

        return builder.toString();
    }

    /**
     * 格式化时间，补零
     *
     * @param position
     * @return
     */
    private String twoDigits(int position) {
        // Pads 0 to 9 with a leading zero; 10 and above pass through unchanged.
        return (position >= 10 ? String.valueOf(position) : "0" + position);
    }
}
