/*
 * Drop-down menu window with up to four text items. Which items show depends on menuType,
 * layoutType and three flags passed to the constructor. A tap on any of the first three items
 * closes the window and posts a message to the supplied Handler. The third item doubles as a share
 * entry: when showShare is set, its text changes and its click posts MSG_SHARE instead of
 * MSG_THIRD. The fourth item is always hidden and has no listener.
 */
package com.altavio.components;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.R;

/**
 * 更多弹出窗口
 */
public class PopMoreWindow extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private Activity activity;

    private TextView firstItem;
    private TextView secondItem;
    private TextView thirdItem;
    private TextView fourthItem;
    private Handler handler = null;

    private int menuType;
    private int layoutType;
    private boolean shareMode = false;
    private boolean showFirst;
    private boolean showSecond;
    private boolean showShare;

    /**
     * Message.what codes that the receiving Handler must switch on. They are private, so the
     * receiver has to match the literal values 10 to 13.
     */
    private final int MSG_FIRST = 10;
    private final int MSG_SECOND = 11;
    private final int MSG_THIRD = 12;
    private final int MSG_SHARE = 13;

    public PopMoreWindow(Activity activity, Handler handler, int menuType,
                         int layoutType, boolean showFirst, boolean showSecond, boolean showShare) {
        super(activity);
        this.activity = activity;
        this.handler = handler;
        this.menuType = menuType;
        this.layoutType = layoutType;
        this.showFirst = showFirst;
        this.showSecond = showSecond;
        this.showShare = showShare;
        // The content must be inflated before the next two calls, because initViews and
        // bindClickListeners both read contentView.
        this.contentView = inflateContentView();
        initViews();
        bindClickListeners();
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(16777215));
        // Together with the background drawable, focusability lets the window take key events and
        // be dismissed by a back press or an outside tap.
        setFocusable(true);
    }

    // 初始化弹出窗口View
    private void initViews() {
        firstItem = (TextView) contentView.findViewById(R.id.tv_first);
        secondItem = (TextView) contentView.findViewById(R.id.tv_second);
        thirdItem = (TextView) contentView.findViewById(R.id.tv_third);
        fourthItem = (TextView) contentView.findViewById(R.id.tv_forth);

        // Rules apply in order and later ones win. The first and fourth items start hidden,
        // menuType and layoutType may hide the second or third, and then the flags force items
        // back on. Example: menuType 2, layoutType 0, showShare true: the third item is hidden
        // first, then shown again as the share entry.
        firstItem.setVisibility(View.GONE);
        fourthItem.setVisibility(View.GONE);
        if (menuType == 2) {
            thirdItem.setVisibility(View.GONE);
        }

        if (layoutType == 1) {
            if (menuType == 1) {
                secondItem.setVisibility(View.GONE);
            }
        } else {
            if (menuType == -1) {
                thirdItem.setVisibility(View.GONE);
            } else if (menuType == 1) {
                secondItem.setVisibility(View.GONE);
            } else {
                shareMode = false;
            }
        }
        if (showFirst) {
            firstItem.setVisibility(View.VISIBLE);
        }
        // showSecond hides the third item, but showShare is checked afterwards and can show it
        // again.
        if (showSecond) {
            secondItem.setVisibility(View.VISIBLE);
            thirdItem.setVisibility(View.GONE);
        }
        if (showShare) {
            thirdItem.setText("分享行程");
            shareMode = true;
            thirdItem.setVisibility(View.VISIBLE);
        }
    }

    // 绑定事件监听
    private void bindClickListeners() {
        firstItem.setOnClickListener(this);
        secondItem.setOnClickListener(this);
        thirdItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The window closes before the message is sent. The handler is dereferenced on every
        // click, so it must not be null. An id outside the three items leaves what at the Message
        // default of 0.
        setFocusable(false);
        dismiss();
        Message msg = handler.obtainMessage();
        switch (v.getId()) {
            case R.id.tv_first:
                msg.what = MSG_FIRST;
                break;

            case R.id.tv_second:
                msg.what = MSG_SECOND;
                break;

            case R.id.tv_third:
                if (shareMode) {
                    msg.what = MSG_SHARE;
                } else {
                    msg.what = MSG_THIRD;
                }
                break;

            default:
                break;
        }
        handler.sendMessage(msg);
    }

    /**
     * 填充弹出窗口内容View
     *
     * @return 弹出窗口内容View
     */
    private View inflateContentView() {
        // Inflated with a null parent, so the XML root's layout params are not applied. The window
        // size comes from the WRAP_CONTENT values set in the constructor instead.
        return LayoutInflater.from(activity).inflate(R.layout.pop_more, null);
    }
}
