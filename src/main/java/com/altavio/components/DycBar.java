/*
 * Builds four tab cells from layouts and keeps their icons, labels and badges in three lists
 * indexed by tab position. selectIndex decides which tab is drawn highlighted on each redraw. A
 * tap goes from the cell's tag through clickTab to setSelectIndex and then to the listener.
 * initTabs must run first: until it does, the lists are empty, so refreshTabs draws nothing and
 * setTabBadge ignores every index.
 */
package com.altavio.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.R;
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
    /**
     * Both colours are ARGB and fully opaque: grey for the idle state, orange for the selected
     * one.
     */
    private static final int SELECTED_COLOR = 0xffee8414;

    private final List<ImageView> icons = new ArrayList<ImageView>();
    private final List<TextView> labels = new ArrayList<TextView>();
    private final List<TextView> badges = new ArrayList<TextView>();
    private LinearLayout tabs;
    private OnClickTabBarListener listener;
    /**
     * -1 means no tab is selected, so every tab is drawn in the normal colour until an index is
     * set.
     */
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
        // Clearing the views and lists lets initTabs run again without duplicating cells, and
        // keeps the three lists in step with the new cells.
        removeAllViews();
        // inflate with this as root attaches the layout to the bar, and the container inside it
        // receives the cells.
        tabs = (LinearLayout) inflate(getContext(), R.layout.view_dycbar, this).findViewById(R.id.ll_dycbar_tabs);
        icons.clear();
        labels.clear();
        badges.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < LABELS.length; i++) {
            View cell = inflater.inflate(R.layout.item_dycbar, tabs, false);
            // The tag stores the position so that onClick can turn any cell back into its index.
            cell.setTag(i);
            cell.setOnClickListener(this);
            TextView label = (TextView) cell.findViewById(R.id.tv_dycbar_name);
            label.setText(LABELS[i]);
            tabs.addView(cell);
            icons.add((ImageView) cell.findViewById(R.id.iv_dycbar_icon));
            labels.add(label);
            badges.add((TextView) cell.findViewById(R.id.tv_dycbar_num));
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
            // The listener receives the cell view when it exists; for example, clickTab(5) with
            // four cells passes the bar itself.
            listener.onClick(tabs != null && index < tabs.getChildCount() ? tabs.getChildAt(index) : this, index);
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
            // Only the home tab tries downloaded icons, picking the highlighted or normal image
            // from the selection state; if no source is cached or no bitmap comes back, the tab
            // falls back to a circle.
            if (i == 0 && source != null) {
                bitmap = new SourceSetUtil(getContext()).loadBitmap(selected ? source.appTabItem1_Hl : source.appTabItem1_Nor);
            }
            if (bitmap != null) {
                icons.get(i).setImageBitmap(bitmap);
            } else {
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                shape.setColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
                // The circle is 24 dp; at density 3 that is 72 px on each side.
                shape.setSize((int) (24 * density), (int) (24 * density));
                icons.get(i).setImageDrawable(shape);
            }
        }
    }

    /** Shows or hides the unread count on a tab. */
    public void setTabBadge(int index, boolean show, int count) {
        // Out-of-range indexes, including every index before initTabs, are ignored.
        if (index < 0 || index >= badges.size()) {
            return;
        }
        TextView badge = badges.get(index);
        // A count of 150 shows "99+"; the text is updated even when the badge is hidden.
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        clickTab((Integer) v.getTag());
    }
}
