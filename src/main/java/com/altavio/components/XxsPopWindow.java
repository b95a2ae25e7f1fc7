/*
 * Shows a centered action menu over a dimmed full-screen backdrop and reports the picked action to
 * a caller-supplied Handler as a Message. The constructor flags choose the labels: the second item
 * reads as delete, blacklist or cancel-blacklist, and the third is hidden when deletable. A tap on
 * an item dismisses the popup and then sends one message whose what code names the action; a tap
 * on the backdrop only dismisses.
 */
package com.altavio.components;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.altavio.R;

public class XxsPopWindow extends PopupWindow implements View.OnClickListener {

    private TextView shareText;
    private TextView blacklistText;
    private TextView publicText;
    private TextView fourthText;

    private boolean deletable;
    private boolean blacklisted;
    private Activity activity;
    private View contentView;
    private String label;
    private Handler handler = null;

    /**
     * what codes sent by onClick; DELETE_BLOG and THREE_REPORT below equal MSG_DELETE and
     * MSG_PUBLIC, while share (10) and blacklist (12) have no public name.
     */
    private final int MSG_SHARE = 10;
    private final int MSG_DELETE = 11;
    private final int MSG_BLACKLIST = 12;
    private final int MSG_PUBLIC = 14;
    /** The same codes for the screens that handle them. */
    public static final int DELETE_BLOG = 11, THREE_REPORT = 14;

    /**
     * handler must be non-null because onClick sends to it, and activity is cast to BaseActivity
     * for its screenWidth.
     */
    public XxsPopWindow(Activity activity, Handler handler, boolean deletable, boolean blacklisted) {
        super(activity);
        this.activity = activity;
        this.handler = handler;
        this.deletable = deletable;
        this.blacklisted = blacklisted;
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_more, null);
        initViews();
        setListeners();
        LinearLayout layout = new LinearLayout(activity);
        // The alpha byte aa dims the content behind the menu.
        layout.setBackgroundColor(Color.parseColor("#aa000000"));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // The menu is 140 raw pixels narrower than the screen width, not 140dp.
        layout.addView(contentView, new LinearLayout.LayoutParams(((BaseActivity) activity).screenWidth - 140,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Taps on the dimmed area only dismiss; item taps go to the item listeners.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(layout);

        // -1 is MATCH_PARENT, so the backdrop covers the whole window.
        setWidth(-1);
        setHeight(-1);
        ColorDrawable dw = new ColorDrawable(0xffffff);
        setBackgroundDrawable(dw);
        setFocusable(true);
        setAnimationStyle(R.style.PopupFadeAnimation);
    }

    private String resolveString(int id) {
        return activity.getResources().getString(id);
    }

    private void initViews() {
        shareText = (TextView) contentView.findViewById(R.id.tv_first);
        blacklistText = (TextView) contentView.findViewById(R.id.tv_second);
        publicText = (TextView) contentView.findViewById(R.id.tv_third);
        fourthText = (TextView) contentView.findViewById(R.id.tv_forth);
        shareText.setText(resolveString(R.string.share_xxs));
        blacklistText.setText(resolveString(R.string.pull_black));
        publicText.setText(resolveString(R.string.pull_public));
        fourthText.setVisibility(View.GONE);
        
        // The blacklisted check runs after this one, so its label wins over the delete label when
        // both flags are set.
        if(deletable) {
            blacklistText.setText(resolveString(R.string.delete));
            publicText.setVisibility(View.GONE);
        }
        
        if(blacklisted) {
            blacklistText.setText(resolveString(R.string.cancel_pull_black));
        }
    }

    private void setListeners() {
        shareText.setOnClickListener(this);
        blacklistText.setOnClickListener(this);
        publicText.setOnClickListener(this);
        fourthText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The popup is gone before the handler acts on the message.
        setFocusable(false);
        dismiss();
        Message msg = handler.obtainMessage();
        switch (v.getId()) {
        case R.id.tv_first:
            msg.what = MSG_SHARE;
            break;
        case R.id.tv_third:
            msg.what = MSG_PUBLIC;
            break;
        // The code for the second item depends only on deletable, not on the label shown.
        case R.id.tv_second:
            if(deletable) {
                msg.what = MSG_DELETE;
            } else {
                msg.what = MSG_BLACKLIST;
            }
            break;
        }
        handler.sendMessage(msg);
    }

}
