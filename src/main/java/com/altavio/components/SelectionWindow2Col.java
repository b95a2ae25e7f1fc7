/*
 * Shows a full-width popup with a grid of buttons, one per entry in items, laid out in 2 or 4
 * columns, plus a separate 不限 button. Clicking any button dismisses the popup and posts a Message
 * to the caller's handler: what is type, obj is the chosen text, and arg1 is a position. That
 * position is 1-based for grid buttons and 0 for the 不限 button, so the receiver can tell the two
 * apart. The constructor must inflate contentView before initViews and bindListeners run, because
 * both look up child views in it.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.altavio.R;

/**
 * 弹出窗口：几乘几的网格
 */
public class SelectionWindow2Col extends PopupWindow implements View.OnClickListener {

    private View contentView;// 整个弹出窗口的视图
    private GridView gridView;
    private Handler handler;
    /**
     * Used as Message.what for every result, and being public it can be changed after construction
     * to retag later results.
     */
    public int type;// 回传消息的类型

    private Context context;
    private Button unlimitButton;
    /**
     * Read by the adapter for its count and button labels, so it must be non-null, and each entry
     * is trimmed before display.
     */
    private String[] items;
    private boolean twoColumns;

    public SelectionWindow2Col(final Context context,
                               final Handler handler,
                               final String[] items,
                               final boolean twoColumns,
                               final int docType) {
        super(context);

        this.context = context;
        this.handler = handler;
        this.items = items;
        this.twoColumns = twoColumns;
        this.type = docType;

        // 得到contentView
        contentView = createContentView();

        // 设置各个控件的点击响应
        initViews();
        // Runs after initViews because it needs unlimitButton, which initViews assigns.
        bindListeners();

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

    private void initViews() {
        unlimitButton = (Button) contentView.findViewById(R.id.btn_unlimit);
        gridView = (GridView) contentView.findViewById(R.id.gv_pop);

        // true gives 2 columns; false gives 4.
        gridView.setNumColumns(twoColumns ? 2 : 4);

        MyGridAdapter adapter = new MyGridAdapter();
        gridView.setAdapter(adapter);
    }

    private void bindListeners() {
        unlimitButton.setOnClickListener(this);
    }

    /**
     * 通过handler发送选择结果
     */
    private void sendResult(int type, String text, int pos) {
        // obj carries the text and arg1 the position, so one message holds the whole selection.
        Message msg = handler.obtainMessage(type, text);
        msg.arg1 = pos;
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        // The popup closes first, then the result is queued on the handler, so the receiver
        // handles it after this click returns.
        dismiss();
        int id = v.getId();
        if (id == R.id.btn_unlimit) {
            // Position 0 marks the 不限 choice; grid buttons never send 0 because their positions
            // start at 1.
            sendResult(type, "不限", 0);
        }
    }

    /**
     * 加载布局
     */
    private View createContentView() {

        return LayoutInflater.from(context).inflate(R.layout.pop_grid_2, null);
    }

    private class MyGridAdapter extends BaseAdapter {

        public int getCount() {
            return items.length;
        }

        public Object getItem(int item) {
            return items[item];
        }

        public long getItemId(int id) {
            return id;
        }

        // 为每一项创建一个按钮
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is ignored, so each button
            // gets its own listener for its own position.
            View view = LayoutInflater.from(context).inflate(R.layout.popup_item, null);
            Button btn_item = (Button) view.findViewById(R.id.btn_item);
            btn_item.setText(items[position].trim());
            // Shifted to 1-based: the third item (position 2) reports arg1 = 3.
            btn_item.setOnClickListener(new MyClickListener(position + 1));

            return view;
        }
    }

    private class MyClickListener implements View.OnClickListener {

        private int position;

        public MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            dismiss();
            // Sends the button's shown text, which is the trimmed item rather than the raw array
            // entry.
            sendResult(type, ((Button) v).getText().toString(), position);
        }
    }

}
