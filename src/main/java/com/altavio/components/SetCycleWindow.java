/*
 * Shows a popup grid of seven checkboxes, one for each weekday from 周一 to 周日, and records the
 * choices in selectedDays, the array the caller passed in. Each slot holds that day's name when
 * its box is checked and "" when it is cleared, and a box is drawn checked only when its slot
 * equals the day name. There is no confirm button: the dismiss listener posts the array to the
 * handler, with what = type, each time the popup closes. The adapter and the checked listeners
 * share selectedDays, and the same array goes back in the message.
 */
package com.altavio.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.altavio.R;

/**
 * 设置一周中的某几天
 */
public class SetCycleWindow extends PopupWindow {

    private View contentView;// 整个弹出窗口的视图
    private GridView gridView;
    private Handler handler;
    private Context context;// 当前活动的上下文

    private StringBuilder buffer;
    /**
     * Fixed labels; index 0 is Monday, and the same index is used in selectedDays, so both arrays
     * must stay in step.
     */
    private String[] weekDays = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * This initial array is replaced in the constructor by the caller's array, which must have at
     * least 7 slots because it is indexed by grid positions 0 to 6.
     */
    String[] selectedDays = new String[7];// 记录选择的天数
    public int type;// 回传消息的类型

    public SetCycleWindow(Context context,
                          Handler handler,
                          String[] items,
                          int docType) {
        super(context);
        this.context = context;
        this.handler = handler;
        // The reference is kept, not copied, so toggling a box edits the caller's own array in
        // place.
        this.selectedDays = items;
        this.type = docType;

        // 得到contentView
        contentView = createContentView();

        // 初始化各个控件
        initViews();

        // 窗口关闭时回传结果，并设置弹出窗口的View
        this.setOnDismissListener(dismissListener);
        this.setContentView(contentView);

        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的背景并可获得焦点
        this.setBackgroundDrawable(new ColorDrawable(0xffffff));
        this.setFocusable(true);
    }

    /**
     * Sends the current selection on every dismissal, whatever closes the popup, so closing the
     * window is how the user confirms.
     */
    private OnDismissListener dismissListener = new OnDismissListener() {

        @Override
        public void onDismiss() {
            sendResult(type, selectedDays);
        }
    };

    private void initViews() {
        gridView = (GridView) contentView.findViewById(R.id.gv_pop);

        MyGridAdapter adapter = new MyGridAdapter();
        gridView.setAdapter(adapter);
    }

    /**
     * 通过handler发送选择结果
     */
    final void sendResult(int type, String[] value) {
        // obj is the same selectedDays array the listeners have been editing.
        Message msg = handler.obtainMessage(type, value);
        handler.sendMessage(msg);
    }

    /**
     * 加载布局
     */
    private View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.pop_week, null);
    }

    //封装视图
    static class ViewHolder {
        /**
         * Caches the checkbox so a recycled row can skip findViewById.
         */
        CheckBox checkBox;
    }


    /**
     * 下面是GridView的adapter和各个操作接口的实现
     */
    private class MyGridAdapter extends BaseAdapter {

        public int getCount() {
            return weekDays.length;
        }

        public Object getItem(int item) {
            return weekDays[item];
        }

        public long getItemId(int id) {
            return id;
        }

        // 为每一天创建一个复选框
        public View getView(final int position, View convertView, ViewGroup parent) {

            CheckBox checkBox = null;

            //view复用
            if (convertView == null) {
                // Inflated only when there is no recycled view; otherwise the cached holder is
                // reused.
                convertView = LayoutInflater.from(context).inflate(R.layout.popup_week_item, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_item);
                convertView.setTag(viewHolder);
                checkBox = viewHolder.checkBox;
            } else {
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                checkBox = viewHolder.checkBox;
            }

            checkBox.setText(weekDays[position]);
            // The old listener is removed before setChecked; otherwise a recycled box would fire
            // the listener of its earlier position and overwrite that day's slot.
            checkBox.setOnCheckedChangeListener(null);
            // For example, selectedDays[2] = "周三" shows Wednesday checked; "" or null shows it
            // unchecked, because equals is called on the weekday label.
            checkBox.setChecked(weekDays[position].equals(selectedDays[position]));
            checkBox.setOnCheckedChangeListener(new MyCheckedListener(position));
            return convertView;
        }
    }

    private class MyCheckedListener implements CompoundButton.OnCheckedChangeListener {

        int position;

        public MyCheckedListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {

            if (isChecked) {
                selectedDays[position] = weekDays[position];
            } else {
                // A cleared day is stored as "" rather than null, and a day counts as selected
                // only when its slot equals the label.
                selectedDays[position] = "";
            }
        }
    }

}
