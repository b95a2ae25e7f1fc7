/*
 * Lists strings as fixed-height centred TextViews and keeps a single selection, whose text is
 * drawn in colour C1 while the others use C12. A selection is made by tapping a row or by calling
 * selectItem with a matching string. Loading new items through setItems clears the selection.
 */
package com.altavio.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.utils.DeviceUtil;
import com.altavio.R;

import java.util.List;

public class LeaveMsgAdapter extends CommonAdapter {
    int selectedPosition = -1;
    public String selectedText = "";
    private int itemHeight;
    private Context context;

    public LeaveMsgAdapter(Context context) {
        super();
        itemHeight = DeviceUtil.dpToPx(context, 46.0F);
        this.context = context;
    }

    @Override
    public void setItems(List<?> items) {
        super.setItems(items);
        selectedPosition = -1;
        selectedText = "";
    }

    /**
     * If the text is empty or there are no items, nothing changes. With duplicate strings, the
     * last match wins. selectedText is set even when no row matches, in which case
     * selectedPosition keeps its old value.
     */
    public void selectItem(String text) {
        if (TextUtils.isEmpty(text) || items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(text, (String) items.get(i))) {
                selectedPosition = i;
                notifyDataSetChanged();
            }
        }
        selectedText = text;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are built in code instead of inflated, so a non-null convertView is assumed to be a
        // TextView created here.
        TextView tv = (TextView) convertView;
        if (convertView == null) {
            tv = new TextView(context);
            tv.setTextColor(context.getResources().getColor(R.color.C12));
            tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            tv.setBackgroundResource(R.drawable.round_color_white_stroke_c9);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16.0F);
        }
        final String item = (String) getItem(position);
        // The colour is set on every bind because a recycled TextView may still carry the selected
        // colour from another row.
        int color = selectedPosition == position ? R.color.C1 : R.color.C12;
        tv.setTextColor(context.getResources().getColor(color));
        tv.setText(item);

        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                selectedText = item;
            }
        });
        return tv;
    }

}
