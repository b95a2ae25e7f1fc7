/*
 * Shows a list of strings as a centered menu over a dimmed full-screen mask and reports the tapped
 * row's position to a Listener. show() builds the whole view tree on each call and displays it at
 * the center of the activity's window. Tapping a row or the mask dismisses the popup; only a row
 * tap notifies the listener.
 */
package com.altavio.components;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.StringUtil;
import com.altavio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListPopCenter extends PopupWindow implements
        View.OnClickListener {

    public ListPopCenter(Activity activity, List<String> datas) {
        this.activity = activity;
        // The list is kept by reference, so changes made to it before show() appear in the menu.
        this.items = datas;
    }

    public ListPopCenter(Activity activity, String[] datas) {
        super(activity);
        this.activity = activity;
        items = new ArrayList<>();
        // The array's elements are copied into a new list, so later changes to the array are not
        // seen.
        Collections.addAll(items, datas);
    }

    public void show() {
        LinearLayout dropDownLL = new LinearLayout(activity);
        dropDownLL.setBackgroundResource(R.drawable.bg_color_white_cornor_s);
        dropDownLL.setPadding(2, 2, 2, 2);
        dropDownLL.setOrientation(LinearLayout.VERTICAL);

        int c = activity.getResources().getColor(R.color.C12);
        LinearLayout.LayoutParams pop_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtil.dpToPx(activity, 40.0F));

        // With null items nothing is built or shown.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {

                TextView tv = new TextView(activity);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(c);
                tv.setTextSize(16);
                // The last row gets its own background; all other rows share the second one.
                if (i == items.size() - 1) {
                    tv.setBackgroundResource(R.drawable.selector_bg_color_white_gray);
                } else {
                    tv.setBackgroundResource(R.drawable.selector_bg_color_white_gray_b);
                }
                tv.setText(items.get(i));
                // The position is stored as a string and parsed back in onClick; row 3 is stored
                // as "3".
                tv.setTag("" + i);
                tv.setOnClickListener(this);
                dropDownLL.addView(tv, pop_params);
            }

            LinearLayout mask = new LinearLayout(activity);
            mask.setBackgroundColor(Color.parseColor("#aa000000"));
            mask.setOrientation(LinearLayout.VERTICAL);
            mask.setGravity(Gravity.CENTER);

            // The activity must be a BaseActivity; the menu box is 140 less than its screenWidth,
            // and its height follows the rows.
            mask.addView(dropDownLL, new LinearLayout.LayoutParams(((BaseActivity) activity).screenWidth - 140, LinearLayout.LayoutParams.WRAP_CONTENT));

            mask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            setContentView(mask);
            setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new ColorDrawable(0x00ffffff));
            setFocusable(true);
            setAnimationStyle(R.style.PopupFadeAnimation);

            showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // The popup closes before the listener runs, and closes even when no listener is set.
        dismiss();
        String t = (String) v.getTag();

        int tag = StringUtil.parseIntSafe(t);

        if (listener != null) {
            listener.onSelected(tag);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onSelected(int position);
    }

    private Activity activity;
    private Listener listener;
    private List<String> items;
}
