/*
 * Shows a wheel popup for picking a time: a day offset from today (0 to dayCount), an hour from 0
 * to 23, and a minute in 10-minute steps (indices 0 to 5 for 00 to 50). dateText seeds
 * baseCalendar and the wheel positions, and in modes 1 and 2 the wheels then jump to 08:00 or
 * 18:00, today or the next day. After a scroll on any wheel ends, updateFromWheels works out the
 * chosen time and, if it is less than two hours after the reference time in nowCalendar, moves the
 * wheels forward to that limit. On OK, buildResult fills dateText and displayText, which go to the
 * context if it implements OnWheelViewOkClickListener.
 */
package com.altavio.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.PopupWindow;

import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.TimeUtil;
import com.altavio.R;
import com.altavio.components.wheel.DayWheelAdapter2;
import com.altavio.components.wheel.HourMinuteWheelAdapter;
import com.altavio.components.wheel.OnWheelChangedListener;
import com.altavio.components.wheel.OnWheelScrollListener;
import com.altavio.components.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 选择一天中的某个时间点
 */
public class SetDateWindow extends PopupWindow implements View.OnClickListener {

    private View contentView;// 整个弹出窗口的视图
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private Button okButton;
    private Button cancelButton;

    /**
     * With an empty dateText, this mode places the initial time at 18:00 the next day.
     */
    public static final int MODE_DEFAULT = 100;

    /**
     * Two hours in milliseconds, 7,200,000.
     */
    private static final int TWO_HOURS_MILLIS = 1000 * 60 * 60 * 2;

    private String dateText;// 格式化时间文本
    private String displayText;// 显示格式化时间文本

    private Context context;
    private OnWheelViewOkClickListener okClickListener;
    private int mode = 0;
    /**
     * The reference time for the two-hour limit and the base that buildResult adds the wheel
     * offsets to; updateFromWheels changes it and then replaces it with a fresh current time.
     */
    private Calendar nowCalendar;// 目前日期
    private Calendar baseCalendar;
    /**
     * The day adapter's upper bound; values below 10 also make the day wheel non-cyclic.
     */
    private int dayCount;// wheelview中day（wheel1）选项的最大值

    public SetDateWindow(Context context, String dateText, int dayCount, int mode) {
        super(context);
        this.context = context;
        // Only a context that implements the interface receives the result; otherwise OK just
        // dismisses.
        if (context instanceof OnWheelViewOkClickListener) {
            this.okClickListener = (OnWheelViewOkClickListener) context;
        }

        this.dateText = dateText;
        this.dayCount = dayCount;
        this.mode = mode;
        // 当前时间
        this.nowCalendar = Calendar.getInstance();

        // 得到contentView
        contentView = createContentView();

        // set cur date(parse date)
        parseInitialDate();

        // 设置各个控件的点击响应
        initViews();
        // Must follow initViews, which assigns the buttons.
        bindClickListeners();

        // 设置弹出窗口的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的背景并可获得焦点
        this.setBackgroundDrawable(new ColorDrawable());
        this.setFocusable(true);
        // 点击窗口外部不消失
        this.setOutsideTouchable(false);

        // 添加弹出、弹入的动画
        this.setAnimationStyle(R.style.PopWindowStyle);
        // Applies the size, focus and animation settings set above.
        this.update();
    }

    /**
     * 解析初始日期；日期为空且为默认模式时，定位到次日18:00
     */
    private void parseInitialDate() {

        baseCalendar = TimeUtil.parseCalendar(dateText);

        // Only an empty dateText in MODE_DEFAULT moves the parsed calendar to 18:00 the next day;
        // any other case keeps what TimeUtil.parseCalendar returned.
        if (TextUtils.isEmpty(dateText) && mode == MODE_DEFAULT) {
            baseCalendar.add(Calendar.DAY_OF_YEAR, 1);// 第一次初始化定位
            baseCalendar.set(Calendar.HOUR_OF_DAY, 18);
            baseCalendar.set(Calendar.MINUTE, 0);
        }
    }

    private void bindClickListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * 初始化各个组件，包括日、时、分三个wheel以及确定和取消按钮。
     * 根据mode初始化wheel的初始位置。
     */
    private void initViews() {
        okButton = (Button) contentView.findViewById(R.id.btnOk);
        cancelButton = (Button) contentView.findViewById(R.id.btnCancel);

        dayWheel = findWheel(R.id.first);
        hourWheel = findWheel(R.id.second);
        minuteWheel = findWheel(R.id.third);

        // setupWheel reads baseCalendar, dateText and dayCount, so parseInitialDate must have run
        // first, as the constructor ensures.
        setupWheel(dayWheel);
        setupWheel(hourWheel);
        setupWheel(minuteWheel);

        int currentItem = 0;

        switch (mode) {
            case 1:
                currentItem = baseCalendar.get(Calendar.HOUR_OF_DAY);
                // Mode 1: an hour after 8 moves to the next day. 09:xx gives day 1 at 08:00, while
                // 08:xx stays on day 0 because 8 is not greater than 8.
                currentItem = currentItem > 8 ? 1 : 0;// 如果超过8:00则只能定位到次日
                setWheelPositions(currentItem, 8, 0);
                break;
            case 2:
                currentItem = baseCalendar.get(Calendar.HOUR_OF_DAY);
                // Mode 2: an hour up to 18 stays today, so 18:40 gives day 0 at 18:00, and 19:xx
                // gives day 1.
                currentItem = currentItem <= 18 ? 0 : 1;// 如果超过18:00则只能定位到次日
                setWheelPositions(currentItem, 18, 0);
                break;
            default:
                break;

        }

    }

    /**
     * 设置指定wheel的位置
     *
     * @param first
     * @param second
     * @param third
     */
    private void setWheelPositions(int first, int second, int third) {
        // The arguments are wheel indices; for the minute wheel, index 0 means :00.
        dayWheel.setCurrentItem(first);
        hourWheel.setCurrentItem(second);
        minuteWheel.setCurrentItem(third);
    }

    /**
     * 设置wheel的Adapter，根据DayWheelAdapter和HourMinuteWheelAdapter来显示所选的时间格式
     *
     * @param wheelView
     */
    private void setupWheel(WheelView wheelView) {
        wheelView.setVisibleItems(3);
        wheelView.setValueColor(0xFFEE8414);// 设置显示当前项的颜色

        switch (wheelView.getId()) {
            case R.id.first:// day
                wheelView.setAdapter(new DayWheelAdapter2(0, dayCount, wheelView));
                // An empty dateText starts at index 1 (tomorrow); otherwise the index is
                // TimeUtil.daysBetween of the parsed date and now.
                wheelView.setCurrentItem(TextUtils.isEmpty(dateText) ? 1
                        : TimeUtil.daysBetween(TimeUtil.parseDate(dateText), new Date()));
                LogUtil.debug("HCDebug", "---初始状态item=" + TimeUtil.daysBetween(TimeUtil.parseDate(dateText), new Date()));

                wheelView.addScrollingListener(scrollListener);
                break;
            case R.id.second:// hour
                wheelView.setAdapter(new HourMinuteWheelAdapter(0, 23, wheelView, 1));
                wheelView.setCurrentItem(baseCalendar.get(Calendar.HOUR_OF_DAY));// 默认当前时间
                wheelView.addScrollingListener(scrollListener);
                break;
            case R.id.third:// minitue
                wheelView.setAdapter(new HourMinuteWheelAdapter(0, 5, wheelView, 2));
                // Rounds down to a 10-minute index: 47 minutes gives index 4, shown as :40.
                wheelView.setCurrentItem((baseCalendar.get(Calendar.MINUTE)) / 10);
                wheelView.addScrollingListener(scrollListener);
                break;

            default:
                break;
        }

        // The day wheel wraps only when dayCount is 10 or more; the hour and minute wheels always
        // wrap.
        if (dayCount < 10 && wheelView == dayWheel) {
            wheelView.setCyclic(false);
        } else {
            wheelView.setCyclic(true);
        }

        wheelView.setInterpolator(new BounceInterpolator());
    }

    /**
     * 根据id查找wheelView
     *
     * @param id
     * @return
     */
    private WheelView findWheel(int id) {
        return ((WheelView) contentView.findViewById(id));
    }

    @SuppressWarnings("unused")
    boolean scrolling = false;

    @SuppressWarnings("unused")
    private OnWheelChangedListener changeListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
        }
    };

    /**
     * The only wheel listener added in setupWheel; only the end of a scroll triggers correction,
     * and it works the same for all three wheels.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
            scrolling = true;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            scrolling = false;
            updateFromWheels(wheel);
        }
    };

    /**
     * 加载布局
     */
    private View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.pop_setdate, null);
    }

    /**
     * 根据各个wheel的选择校正时间，不得早于两小时后
     */
    private void updateFromWheels(WheelView wheelView) {
        // The limit is computed from nowCalendar before the lines below change it.
        long two_hours_ahead = nowCalendar.getTimeInMillis() + TWO_HOURS_MILLIS;

        int dd = dayWheel.getCurrentItem();
        int hh = hourWheel.getCurrentItem();
        int mi = minuteWheel.getCurrentItem();

        // 日，时，分依次确定后的正式时间
        nowCalendar.set(Calendar.DAY_OF_MONTH, dd + nowCalendar.get(Calendar.DAY_OF_MONTH));
        nowCalendar.set(Calendar.HOUR_OF_DAY, hh);
        nowCalendar.set(Calendar.MINUTE, mi * 10);
        // The selection is today plus dd days at hh:(mi*10); for example dd=0, hh=14, mi=3 gives
        // today at 14:30, with seconds carried over from now.
        long calendarMillis = nowCalendar.getTimeInMillis();

        // reset current time
        nowCalendar = Calendar.getInstance();

        // nowCalendar was just reset to the current time, so the adjustment below and a later
        // buildResult both start from a fresh now.
        if (calendarMillis < two_hours_ahead) {// 如果wheel选中时间正式时间小于两小时后的时间，则置为两个小时后的时间
            Calendar cc = Calendar.getInstance();
            cc.setTime(new Date(two_hours_ahead));
            L.info(new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(two_hours_ahead)));
            // Rounds the limit's minutes up to the next 10-minute index: :43 gives 4+1 = 5 (:50),
            // :40 gives 4, and :51 gives 6, which is past the last index.
            int mm_tmp = cc.get(Calendar.MINUTE) / 10 + (cc.get(Calendar.MINUTE) % 10 > 0 ? 1 : 0);
            if (mm_tmp >= minuteWheel.getAdapter().getItemCount()) {
                // When the rounded minute runs past the last item, the hour moves forward; this
                // can cross midnight, which the day check below picks up.
                cc.add(Calendar.HOUR_OF_DAY, 1);
            }
            // The day wheel is set only to 0 or 1, depending on whether the adjusted limit falls
            // on today's day of the year.
            dayWheel.setCurrentItem(((cc.get(Calendar.DAY_OF_YEAR) != nowCalendar.get(Calendar.DAY_OF_YEAR))) ? 1 : 0);

            // In the overflow case the minute goes to :00 of the hour already advanced, so 14:51
            // becomes 15:00.
            if (mm_tmp >= minuteWheel.getAdapter().getItemCount()) {
                hourWheel.setCurrentItem(cc.get(Calendar.HOUR_OF_DAY));
                minuteWheel.setCurrentItem(0);
            } else {
                hourWheel.setCurrentItem(cc.get(Calendar.HOUR_OF_DAY));
                minuteWheel.setCurrentItem(mm_tmp);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                buildResult();
                if (okClickListener != null) {
                    okClickListener.onOkClick(dateText, displayText);
                }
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
     * 生成时间文本和显示文本
     */
    private void buildResult() {
        // Adds the day offset to nowCalendar and sets the hour and minute, which the wheels give
        // in 10-minute steps; seconds stay as they were in nowCalendar.
        nowCalendar.add(Calendar.DAY_OF_MONTH, dayWheel.getCurrentItem());
        nowCalendar.set(Calendar.HOUR_OF_DAY, hourWheel.getCurrentItem());
        nowCalendar.set(Calendar.MINUTE, minuteWheel.getCurrentItem() * 10);

        // dateText is overwritten with the chosen time as formatted by TimeUtil.
        dateText = TimeUtil.formatCalendar(nowCalendar);
        StringBuilder builder = new StringBuilder();

        // generate display time text
        builder.append(dayWheel.getAdapter().getItem(dayWheel.getCurrentItem())).append("  ").append(twoDigits(hourWheel.getCurrentItem())).append(":").append(twoDigits(minuteWheel.getCurrentItem() * 10));
        // The display text is the day wheel's label, two spaces, then HH:MM, so hour 9 and minute
        // index 3 give the label followed by "09:30".
        displayText = builder.toString();
    }

    /**
     * 格式化时间，补零
     *
     * @param position
     * @return
     */
    private String twoDigits(int position) {
        // Zero-pads to two digits: 5 gives "05", and 30 stays "30".
        return String.format(Locale.CHINA, "%02d", position);
    }

    /**
     * 确定按钮的回调接口
     */
    public interface OnWheelViewOkClickListener {
        /**
         * 处理OK点击回调，获取OK相关的dateText
         *
         * @param dateText   选择的时间文本
         * @param displayStr 显示的文本
         */
        void onOkClick(String dateText, String displayStr);
    }

}
