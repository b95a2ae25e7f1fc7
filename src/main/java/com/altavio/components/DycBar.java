package com.altavio.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.httpimageres.SourceSetUtil;
import com.altavio.models.SourceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar of the main screen: home, messages, find, me. A tap selects the tab and tells the
 * listener its index; the messages tab carries an unread badge.
 */
public class DycBar extends LinearLayout implements View.OnClickListener {

    public interface OnClickTabBarListener {
        void onClick(View v, int index);
    }

    private static final String[] LABELS = {"首页", "消息", "发现", "我的"};
    private static final int NORMAL_COLOR = 0xff999999;
    private static final int SELECTED_COLOR = 0xffee8414;

    private final List<ImageView> icons = new ArrayList<ImageView>();
    private final List<TextView> labels = new ArrayList<TextView>();
    private final List<TextView> badges = new ArrayList<TextView>();
    private OnClickTabBarListener listener;
    private int selectIndex = -1;

    public DycBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public DycBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void initTabs() {
        removeAllViews();
        icons.clear();
        labels.clear();
        badges.clear();
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < LABELS.length; i++) {
            FrameLayout cell = new FrameLayout(context);
            cell.setTag(i);
            cell.setOnClickListener(this);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER);
            column.setPadding(0, (int) (5 * density), 0, (int) (3 * density));
            ImageView icon = new ImageView(context);
            column.addView(icon, new LayoutParams((int) (24 * density), (int) (24 * density)));
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            column.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            cell.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            TextView badge = new TextView(context);
            badge.setTextColor(0xffffffff);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth((int) (16 * density));
            GradientDrawable badgeBg = new GradientDrawable();
            badgeBg.setColor(0xffff3b30);
            badgeBg.setCornerRadius(8 * density);
            badge.setBackground(badgeBg);
            badge.setVisibility(GONE);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    (int) (16 * density), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            badgeParams.leftMargin = (int) (18 * density);
            badgeParams.topMargin = (int) (2 * density);
            cell.addView(badge, badgeParams);
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            icons.add(icon);
            labels.add(label);
            badges.add(badge);
        }
        refreshTabs();
    }

    public void setOnClickTabBarListener(OnClickTabBarListener listener) {
        this.listener = listener;
    }

    /** Selects the tab and notifies the listener. */
    public void clickTab(int index) {
        setSelectIndex(index);
        if (listener != null) {
            listener.onClick(index < getChildCount() ? getChildAt(index) : this, index);
        }
    }

    /** Selects the tab without notifying. */
    public void setSelectIndex(int index) {
        selectIndex = index;
        refreshTabs();
    }

    /** Redraws the tabs; the home tab takes the downloaded icons of the resource pack when cached. */
    public void refreshTabs() {
        SourceModel source = CustomApplication.getInstance().getSource();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < icons.size(); i++) {
            boolean selected = i == selectIndex;
            labels.get(i).setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            Bitmap bitmap = null;
            if (i == 0 && source != null) {
                bitmap = new SourceSetUtil(getContext()).loadBitmap(selected ? source.appTabItem1_Hl : source.appTabItem1_Nor);
            }
            if (bitmap != null) {
                icons.get(i).setImageBitmap(bitmap);
            } else {
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                shape.setColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
                shape.setSize((int) (24 * density), (int) (24 * density));
                icons.get(i).setImageDrawable(shape);
            }
        }
    }

    /** Shows or hides the unread count on a tab. */
    public void setTabBadge(int index, boolean show, int count) {
        if (index < 0 || index >= badges.size()) {
            return;
        }
        TextView badge = badges.get(index);
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        clickTab((Integer) v.getTag());
    }
}
