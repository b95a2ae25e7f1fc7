/*
 * Status panel that shows one of several placeholder screens (network error, empty, loading,
 * submitting) by swapping an icon and two text lines inflated from a layout. setState picks the
 * screen. Loading and submitting run a frame animation on the icon and disable the panel. The
 * error and empty screens stop the animation and enable the panel, so a tap reaches the retry
 * listener. That listener comes from the hosting Context when the Context implements the
 * interface, or from setOnRetryClickListener, whichever was assigned last.
 */
package com.altavio.components;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.R;

public class NetworkHandleView extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_NETWORK_ERROR = 1;
    public static final int STATE_HIDDEN = 2;
    public static final int STATE_EMPTY = 3;
    public static final int STATE_LOADING = 4;
    public static final int STATE_SUBMITTING = 5;

    /**
     * Holds the last value passed to setState, and is -1 until the first call.
     */
    private int state = -1;
    private ImageView iconView;
    private TextView statusText;
    private TextView messageText;
    private LinearLayout rootLayout;
    /**
     * Called when the enabled root layout is clicked. It may stay null, in which case clicks do
     * nothing.
     */
    OnRetryClickListener retryListener;

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    public NetworkHandleView(Context context) {
        super(context);
        initView(context);
    }

    public NetworkHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the layout into this view itself and caches four children. The casts throw if the
     * layout gives those ids to other view types.
     */
    private void initView(Context context) {
        inflate(context, R.layout.view_network_error, this);
        iconView = (ImageView) findViewById(R.id.img_network_error);
        statusText = (TextView) findViewById(R.id.tv_network_error_status);
        messageText = (TextView) findViewById(R.id.tv_network_error_msg);
        rootLayout = (LinearLayout) findViewById(R.id.ll_network_error_root);
        if (context instanceof OnRetryClickListener) {
            retryListener = (OnRetryClickListener) context;
        }
        // The click handler stays attached for the view's life. Whether clicks arrive is decided
        // by setEnabled on the root in setState, since a disabled view does not deliver clicks.
        rootLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetryClick();
                }
            }
        });
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_NETWORK_ERROR:
                showNetworkErrorIcon();
                statusText.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                messageText.setText("数据获取失败，请检查网络后刷新");
                rootLayout.setEnabled(true);
                break;
            // The message line is made visible but its text is not set here, so it keeps whatever
            // it last held. setMessage can supply it afterwards.
            case STATE_EMPTY:
                showEmptyIcon();
                statusText.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                rootLayout.setEnabled(true);
                break;
            case STATE_LOADING:
                // The panel is disabled while loading, so taps do not trigger a retry mid-load.
                startIconAnimation();
                messageText.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("加载中…");
                rootLayout.setEnabled(false);
                break;
            case STATE_SUBMITTING:
                startIconAnimation();
                messageText.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("提交中…");
                rootLayout.setEnabled(false);
                break;
            // Covers STATE_NORMAL, STATE_HIDDEN and any unknown value. It differs from
            // STATE_NETWORK_ERROR only in its message text.
            default: // 默认显示网络异常界面
                showNetworkErrorIcon();
                statusText.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                messageText.setText("数据获取失败，请稍后重试");
                rootLayout.setEnabled(true);
                break;
        }
    }

    /**
     * Shows each line only when its text is non-empty (null counts as empty) and sets both lines.
     * The icon, the animation and the clickable state stay as setState left them. For example,
     * setMessage("x", null) shows only the message line.
     */
    public void setMessage(String message, String status) {
        messageText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        statusText.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
        messageText.setText(message);
        statusText.setText(status);
    }

    @SuppressWarnings("deprecation")
    private void startIconAnimation() {
        Drawable background = iconView.getBackground();
        if (background != null && background instanceof AnimationDrawable) {
            AnimationDrawable frameAnimation = (AnimationDrawable) background;
            if (!frameAnimation.isRunning()) {
                frameAnimation.start();
            }
        } else {
            iconView.setBackgroundResource(R.anim.ani_loading);
            AnimationDrawable frameAnimation = (AnimationDrawable) iconView.getBackground();
            frameAnimation.start();
        }
    }

    /**
     * Stops any running frame animation before replacing the background with a static icon.
     */
    private void showNetworkErrorIcon() {
        stopIconAnimation();
        iconView.setBackgroundResource(R.drawable.icon_wifi);
    }

    private void showEmptyIcon() {
        stopIconAnimation();
        iconView.setBackgroundResource(R.drawable.icon_user);
    }

    /**
     * Public, and it checks iconView for null, so it can be called from outside at any time. It
     * does nothing when the background is not an AnimationDrawable.
     */
    @SuppressWarnings("deprecation")
    public void stopIconAnimation() {
        if (iconView != null) {
            Drawable background = iconView.getBackground();
            if (background != null && background instanceof AnimationDrawable) {
                AnimationDrawable frameAnimation = (AnimationDrawable) background;
                frameAnimation.stop();
            }
        }
    }

    /**
     * Replaces any listener picked up from the Context in initView.
     */
    public void setOnRetryClickListener(OnRetryClickListener listener) {
        this.retryListener = listener;
    }
}
