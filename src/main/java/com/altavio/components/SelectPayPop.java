/*
 * Shows a payment popup that splits an order total between a wallet balance and one of two
 * external methods, alipay or weixin, and reports the choice to a listener taken from the context.
 * After construction, setAmounts must be called to fill the amounts and pick a starting method.
 * refreshPayment then recomputes needPayAmount and payType each time the wallet row is toggled,
 * and selectPayType keeps the two external boxes exclusive of each other. payType, needPayAmount
 * and walletBalance are the shared state that the submit click reads. Cancel dismisses the popup;
 * submit only calls the listener.
 */
package com.altavio.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.utils.L;
import com.altavio.R;
import com.altavio.utils.NumUtils;

public class SelectPayPop extends PopupWindow implements View.OnClickListener {

    /**
     * Set only when the context implements OnPayClickListener; otherwise it stays null and submit
     * does nothing.
     */
    private OnPayClickListener payClickListener;

    @Bind(R.id.tv_pay_total_money)
    TextView totalMoneyText;

    @Bind(R.id.ll_pay_wallet_root)
    LinearLayout walletRoot;

    @Bind(R.id.tv_pay_wallet_money)
    TextView walletMoneyText;

    @Bind(R.id.tv_pay_need_pay_money)
    TextView needPayText;

    @Bind(R.id.ll_pay_alipay_root)
    LinearLayout alipayRoot;

    @Bind(R.id.ll_pay_weixin_pay_root)
    LinearLayout weixinRoot;

    @Bind(R.id.btn_pay_cancel)
    ImageButton cancelButton;

    @Bind(R.id.btn_pay_submit)
    Button submitButton;

    @Bind(R.id.cb_pay_wallet)
    CheckBox walletCheckBox;

    @Bind(R.id.cb_pay_alipay)
    CheckBox alipayCheckBox;

    @Bind(R.id.cb_pay_weixin)
    CheckBox weixinCheckBox;

    // 1 支付宝，2 微信，3 钱包
    private int payType;

    /**
     * 总金额
     */
    private float totalAmount;

    /**
     * 钱包余额
     */
    private float walletBalance;

    /**
     * 需要支付的金额 = 总金额 - 余额 [余额不足]
     */
    private float needPayAmount;

    public SelectPayPop(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.view_select_pay_pop, null);
        // Fills the @Bind fields from view. It must come before the listener calls below, which
        // use those fields.
        ButterKnife.bind(this, view);

        if (context instanceof OnPayClickListener) {
            payClickListener = (OnPayClickListener) context;
        }

        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        walletRoot.setOnClickListener(this);
        alipayRoot.setOnClickListener(this);
        weixinRoot.setOnClickListener(this);

        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // An empty ColorDrawable gives a transparent background and lets taps outside the popup
        // close it.
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopWindowStyle);
        update();
    }

    /**
     * Example: total 50 with balance 20 checks the wallet and leaves 30 to pay by alipay. A
     * balance of 0 disables the wallet row and leaves the whole 50 to pay.
     */
    public void setAmounts(float total, float balance) {
        totalAmount = total;
        walletBalance = balance;
        // A total of zero or less closes the popup and leaves every text unset.
        if (totalAmount <= 0) {
            dismiss();
            L.info("数据异常，退出");
            return;
        }

        totalMoneyText.setText(NumUtils.formatFloat(total));

        if (walletBalance > 0) {
            walletRoot.setEnabled(true);
            walletCheckBox.setChecked(true);
            walletMoneyText.setText(NumUtils.formatFloat(balance));
            refreshPayment(true);
        } else {
            walletMoneyText.setText(0 + "元");
            walletRoot.setEnabled(false);
            walletCheckBox.setEnabled(false);
            refreshPayment(false);
        }
    }

    /**
     * Re-enables both external boxes first, because payType 3 disabled them. When the wallet
     * covers the total, e.g. total 50 and balance 80, needPayAmount becomes 0 and payType becomes
     * 3. Otherwise the checked external box is kept, with alipay winning if both are checked, and
     * alipay is selected when neither is.
     */
    private void refreshPayment(boolean withWallet) {
        alipayCheckBox.setEnabled(true);
        weixinCheckBox.setEnabled(true);
        if (withWallet) {
            // 使用钱包
            if (totalAmount > walletBalance) {
                // 需要充值
                needPayAmount = totalAmount - walletBalance;
                needPayText.setText(NumUtils.formatFloat(needPayAmount) + "元");
                if (alipayCheckBox.isChecked() || weixinCheckBox.isChecked()) {
                    if (!alipayCheckBox.isChecked()) {
                        payType = 2;
                    } else {
                        payType = 1;
                    }
                } else {
                    selectPayType(1);
                }
            } else {
                // 无需充值
                needPayAmount = 0;
                needPayText.setText("0元");
                selectPayType(3);
            }
        } else {
            // 取消钱包支付
            needPayAmount = totalAmount;
            if (alipayCheckBox.isChecked() || weixinCheckBox.isChecked()) {
                if (!alipayCheckBox.isChecked()) {
                    payType = 2;
                } else {
                    payType = 1;
                }
            } else {
                selectPayType(1);
            }
            needPayText.setText(NumUtils.formatFloat(totalAmount));
        }
    }

    /**
     * For types 1 and 2 it checks one external box and clears the other. Type 3 leaves their
     * checked state untouched.
     */
    private void selectPayType(int type) {
        payType = type;
        switch (type) {
            case 1:
                alipayCheckBox.setChecked(true);
                weixinCheckBox.setChecked(false);
                break;
            case 2:
                alipayCheckBox.setChecked(false);
                weixinCheckBox.setChecked(true);
                break;
            case 3:
                walletCheckBox.setChecked(true);
                // Type 3 disables both third-party boxes until refreshPayment runs again.
                alipayCheckBox.setEnabled(false);
                weixinCheckBox.setEnabled(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_pay_wallet_root:
                // setAmounts disables this row when the balance is zero or less, so in that case
                // clicks do not reach here.
                walletCheckBox.setChecked(!walletCheckBox.isChecked());
                refreshPayment(walletCheckBox.isChecked());
                break;
            case R.id.ll_pay_alipay_root:
                // Tapping a row selects its method, unless the wallet alone covers the total.
                if (payType != 3) {
                    selectPayType(1);
                }
                break;
            case R.id.ll_pay_weixin_pay_root:
                if (payType != 3) {
                    selectPayType(2);
                }
                break;
            case R.id.btn_pay_cancel:
                dismiss();
                break;
            case R.id.btn_pay_submit:
                if (payClickListener != null) {
                    // Example: total 50 and balance 20 send (1, 30, 0); total 50 and balance 80
                    // send (3, 0, 80). The balance is passed only for wallet-only payment.
                    payClickListener.onPayConfirm(payType, needPayAmount,
                            payType == 3 ? walletBalance : 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callback for submit. payType uses the 1, 2, 3 codes and needPay is the amount left for the
     * external method. walletBalance is positive only for type 3.
     */
    public interface OnPayClickListener {
        void onPayConfirm(int payType, float needPay, float walletBalance);
    }

}
