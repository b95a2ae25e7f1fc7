/*
 * Shows a result popup for a wallet action chosen by the "type" int in the args Bundle: a recharge
 * or withdrawal receipt with the amount and the computed new balance, or a plain message with a
 * caller-supplied title, text and button label. The constructor inflates and fills the view, and
 * for receipts starts a three-second countdown that closes the popup on its own. A java.util.Timer
 * fires on its own thread and posts to a Handler, which runs tickCountdown on the handler's
 * thread. Dismissal stops the timer, resets the count, restores the activity's background alpha
 * and calls MyDismissListener.
 */
package com.altavio.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.altavio.R;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class WalletTipsWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Values of the "type" arg; fillData treats any value other than TYPE_MESSAGE and
     * TYPE_RECHARGE as a withdrawal.
     */
    public static final int TYPE_RECHARGE = 1;
    public static final int TYPE_WITHDRAW = 2;
    public static final int TYPE_MESSAGE = 3;

    private TextView titleText;
    private LinearLayout changeLayout;
    private LinearLayout balanceLayout;
    private TextView typeText;
    private TextView changeText;
    private TextView balanceText;
    private TextView errorText;
    private Button okButton;

    private Context context;
    private Bundle args;
    private int type;
    private View contentView;

    /**
     * Timer and handler are created only by startCountdown, so they stay null for message popups,
     * which is why onDismiss checks them.
     */
    Timer timer;
    private Handler handler;
    private final int countdownMessage = 256;
    /**
     * Seconds left to show on the button; tickCountdown lowers it and onDismiss sets it back to 3.
     */
    int countdown = 3;

    MyDismissListener dismissListener;

    /**
     * Runs on the Timer's background thread, so it only posts a message and leaves view updates to
     * the handler.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            message.what = countdownMessage;
            handler.sendMessage(message);
        }
    }

    /**
     * args must be non-null and hold "type", and activity is cast to BaseActivity when the popup
     * is dismissed.
     */
    public WalletTipsWindow(final Activity activity, Bundle args, MyDismissListener listener) {
        super(activity);

        this.context = activity;
        this.args = args;
        this.type = args.getInt("type");
        this.dismissListener = listener;
        contentView = createContentView();
        initViews();
        setListeners();
        setContentView(contentView);

        setWidth(-1);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 0xffffff has zero alpha, so the background is fully transparent.
        ColorDrawable dw = new ColorDrawable(0xffffff);
        setBackgroundDrawable(dw);
        setFocusable(true);
        // Outside taps do not close it; only the button or the countdown ends it.
        setOutsideTouchable(false);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Cancelling the timer and dropping queued ticks keeps a late tick from running
                // tickCountdown after dismissal.
                if (timer != null) {
                    timer.cancel();
                }
                if (handler != null) {
                    handler.removeMessages(countdownMessage);
                }
                countdown = 3;
                ((BaseActivity) activity).setBackgroundAlpha(1f);
                if(dismissListener != null) {
                    dismissListener.onTipsDismissed();
                }
            }
        });
    }

    private void initViews() {
        titleText = (TextView) contentView.findViewById(R.id.tv_title);
        changeLayout = (LinearLayout) contentView.findViewById(R.id.ll_change);
        balanceLayout = (LinearLayout) contentView.findViewById(R.id.ll_balance);
        typeText = (TextView) contentView.findViewById(R.id.tv_type);
        changeText = (TextView) contentView.findViewById(R.id.tv_change);
        balanceText = (TextView) contentView.findViewById(R.id.tv_balance);
        errorText = (TextView) contentView.findViewById(R.id.tv_error);
        okButton = (Button) contentView.findViewById(R.id.bt_ok);
        fillData();
    }

    private void fillData() {
        if (type == TYPE_MESSAGE) {
			String title = args.getString("title");
			String msg = args.getString("msg");
			String btnString = args.getString("btnString");
			balanceLayout.setVisibility(View.GONE);
			changeLayout.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
			titleText.setText(title);
			errorText.setText(msg);
			okButton.setText(btnString);
		} else {
			String changeFee = args.getString("change");
			String balanceFee = args.getString("balance");

			String balanceResult;
			if (type == TYPE_RECHARGE) {
				titleText.setText("充值成功");
				typeText.setText("充值金额：");
				
				// Recharge balance is old balance plus amount, e.g. "10.5" and "20" give 30.5,
				// shown as "30.50"; parseFloat throws on a null or non-numeric string.
				float fee = Float.parseFloat(changeFee);
				float balance = Float.parseFloat(balanceFee) + fee;
				DecimalFormat format = new DecimalFormat("0.00");
				balanceResult = format.format(balance);
			} else {
				titleText.setText("提现成功");
				typeText.setText("提现金额：");
				// Withdrawal balance is old balance minus amount, e.g. "50" and "20" give "30.00".
				float balance = Float.parseFloat(balanceFee);
				float fee = Float.parseFloat(changeFee);
				balance = balance - fee;
				DecimalFormat format = new DecimalFormat("0.00");
				balanceResult = format.format(balance);
			}

			// The amount is shown as passed in, while the balance is the two-decimal result above.
			changeText.setText(context.getResources().getString(R.string.fee_order, changeFee));
			balanceText.setText(context.getResources().getString(R.string.fee_order, balanceResult + ""));
			startCountdown();
		}
    }

    private void setListeners() {
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Focus is dropped before dismissing.
        setFocusable(false);
        dismiss();
    }

    private View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.pop_wallet_tips, null);
    }
    
    /**
     * 开始3s倒计时
     */
    public void startCountdown() {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, normally the UI thread.
        timer = new Timer();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == countdownMessage) {
                    tickCountdown();
                }
            }
        };
        // The first tick runs at once, so the button shows the count without waiting a second.
        tickCountdown();
    }
    
    /**
     * Trace: 3 shows "3秒后返回" and leaves 2, then 2 and 1 follow a second apart; the fourth tick,
     * about 3s in, sees 0 and dismisses. Each schedule call is a single one-second task, so the
     * chain runs only while ticks keep rescheduling.
     */
    final void tickCountdown() {
        if(countdown == 0) {
            dismiss();
            countdown = 3;
        } else {
            okButton.setText(countdown + "秒后返回");
            countdown--;
            MyTimerTask task = new MyTimerTask();
            timer.schedule(task, 1000);
        }
    }
    
    public interface MyDismissListener{
        void onTipsDismissed();
    }
}
