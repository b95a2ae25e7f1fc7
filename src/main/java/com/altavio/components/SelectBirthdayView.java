package com.altavio.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.components.wheel.NumericWheelAdapter;
import com.altavio.components.wheel.OnWheelChangedListener;
import com.altavio.components.wheel.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Popup with year, month and day wheels. On OK it sends MSG_SELECT_BIRTHDAY with a Bundle in
 * msg.obj: "data" = "yyyy-MM-dd", "data1" = age and zodiac sign.
 */
public class SelectBirthdayView extends PopupWindow implements View.OnClickListener {

    public static final int MSG_SELECT_BIRTHDAY = 200;
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    private static final int[] SIGN_EDGES = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    private final Handler handler;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private final TextView resultView;
    private final int firstYear;

    /**
     * @param birthday current value "yyyy-MM-dd" (may be empty)
     * @param years    how many years back the year wheel reaches
     */
    public SelectBirthdayView(Context context, Handler handler, String birthday, int years) {
        super(context);
        this.handler = handler;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        firstYear = thisYear - Math.max(years, 1) + 1;
        int year = 1990, month = 1, day = 1;
        if (birthday != null && birthday.length() >= 10) {
            try {
                year = Integer.parseInt(birthday.substring(0, 4));
                month = Integer.parseInt(birthday.substring(5, 7));
                day = Integer.parseInt(birthday.substring(8, 10));
            } catch (NumberFormatException e) {
                year = 1990;
                month = 1;
                day = 1;
            }
        }
        year = Math.max(firstYear, Math.min(thisYear, year));

        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_birthday, null);
        resultView = (TextView) contentView.findViewById(R.id.tvResult);
        yearWheel = (WheelView) contentView.findViewById(R.id.first);
        monthWheel = (WheelView) contentView.findViewById(R.id.second);
        dayWheel = (WheelView) contentView.findViewById(R.id.third);
        yearWheel.setAdapter(new NumericWheelAdapter(firstYear, thisYear, "%d年"));
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d月"));
        yearWheel.setCurrentItem(year - firstYear);
        monthWheel.setCurrentItem(month - 1);
        updateDays();
        dayWheel.setCurrentItem(Math.min(day, dayWheel.getAdapter().getItemCount()) - 1);
        OnWheelChangedListener changedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel != dayWheel) {
                    updateDays();
                }
                showResult();
            }
        };
        for (WheelView wheel : new WheelView[]{yearWheel, monthWheel, dayWheel}) {
            wheel.setVisibleItems(3);
            wheel.setVisibility(View.VISIBLE);
            wheel.addChangingListener(changedListener);
        }
        monthWheel.setCyclic(true);
        dayWheel.setCyclic(true);
        showResult();
        ((Button) contentView.findViewById(R.id.btnOk)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.btnCancel)).setOnClickListener(this);

        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(Color.parseColor("#aa000000"));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(layout);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        setFocusable(true);
    }

    private int getYear() {
        return firstYear + yearWheel.getCurrentItem();
    }

    private int getMonth() {
        return monthWheel.getCurrentItem() + 1;
    }

    private int getDay() {
        return dayWheel.getCurrentItem() + 1;
    }

    /** Gives the day wheel as many days as the chosen month has. */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(getYear(), getMonth() - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int current = dayWheel.getCurrentItem();
        dayWheel.setAdapter(new NumericWheelAdapter(1, days, "%02d日"));
        dayWheel.setCurrentItem(Math.min(current, days - 1));
    }

    private String getDateText() {
        return String.format(Locale.CHINA, "%04d-%02d-%02d", getYear(), getMonth(), getDay());
    }

    private String getDetailText() {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - getYear();
        int nowMonth = now.get(Calendar.MONTH) + 1;
        if (nowMonth < getMonth() || (nowMonth == getMonth() && now.get(Calendar.DAY_OF_MONTH) < getDay())) {
            age--;
        }
        String sign = getDay() < SIGN_EDGES[getMonth() - 1] ? SIGNS[getMonth() - 1] : SIGNS[getMonth()];
        return Math.max(age, 0) + "岁 " + sign;
    }

    private void showResult() {
        resultView.setText(getDateText() + " " + getDetailText());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnOk) {
            Bundle bundle = new Bundle();
            bundle.putString("data", getDateText());
            bundle.putString("data1", getDetailText());
            handler.sendMessage(handler.obtainMessage(MSG_SELECT_BIRTHDAY, bundle));
        }
        dismiss();
    }
}
