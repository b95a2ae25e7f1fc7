/*
 * Shows a full-screen popup that dims the screen and centers a small panel holding a title and two
 * tappable options. The constructor inflates the panel, binds its views through ButterKnife, wraps
 * the panel in a dark full-screen layout and configures the popup. The two-argument constructor
 * then relabels the panel for a given ChoiceType. Tapping either option dismisses the popup and
 * reports 0 or 1 to the registered listener, while a click that reaches the dark backdrop only
 * dismisses it.
 */
package com.altavio.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrelin.frame.utils.DeviceUtil;
import com.altavio.R;

/**
 *@describe 支付宝、微信选择弹出框
 */
public class ChoicePayWindow extends PopupWindow {
    public enum ChoiceType {
        CHOICE_POINT
    }

    /**
     * Receives 0 for the first option (tv_pay_ali) and 1 for the second (tv_pay_wechat).
     */
    public interface OnItemClickListener {
        void onItemClick(int itemId);
    }

    private OnItemClickListener itemClickListener;

    @Bind(R.id.tv_title)
    TextView title;
    @Bind(R.id.tv_pay_ali)
    TextView payAli;
    @Bind(R.id.tv_pay_wechat)
    TextView payWechat;


    public ChoicePayWindow(Context context, ChoiceType type) {
        // This must delegate first: applyChoiceType writes to the bound TextViews, which stay null
        // until ButterKnife.bind has run in the other constructor.
        this(context);
        this.applyChoiceType(type);
    }

    public ChoicePayWindow(Context context) {
        super(context);

        // Init the content view
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_pop_pay, null);
        ButterKnife.bind(this, contentView);

        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(Color.parseColor("#dd000000"));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        int margin = DeviceUtil.dpToPx(context, 44.0F);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = margin;

        layout.addView(contentView, lp);
        // Closes the popup without calling the item listener.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChoicePayWindow.this.dismiss();
            }
        });

        // Fill the popup window
        setContentView(layout);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        // Being focusable lets the popup take key input, so the back key dismisses it.
        setFocusable(true);
        setAnimationStyle(R.style.PopupFadeAnimation);
    }

    /**
     * Enable the sepecific ChoiceType
     *
     * @param type
     */
    private void applyChoiceType(ChoiceType type) {
        // A null type, or any value other than CHOICE_POINT, leaves the texts and icons from the
        // layout unchanged.
        if (type == ChoiceType.CHOICE_POINT) {
            title.setText("选择去哪儿");
            payAli.setText("起点");
            payWechat.setText("终点");
            payAli.setCompoundDrawablesWithIntrinsicBounds(R.drawable.location_icon_present, 0, 0, 0);
            payWechat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.location_icon_elswhere, 0, 0, 0);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @OnClick(R.id.tv_pay_ali)
    public void payByAli() {
        // Dismisses first, then calls the listener with 0 if one is set. With no listener, the tap
        // only closes the popup.
        this.dismiss();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(0);
        }
    }

    @OnClick(R.id.tv_pay_wechat)
    public void payByWechat() {
        this.dismiss();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(1);
        }
    }
}
