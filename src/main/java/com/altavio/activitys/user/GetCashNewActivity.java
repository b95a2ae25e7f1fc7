/*
 * Drives the current withdrawal screen, a ViewFlipper with an input page (child 0) and a success
 * page (child 1). The caller passes a WalletModel, and the screen prefills the holder's name and
 * any bound card. Two text watchers call validateInput on every edit, so submit is enabled only
 * for a usable card and amount. Submitting posts the card digits, amount and name through
 * GetCashAction. Its callbacks re-enable the button and, on success, show the success page and set
 * withdrawSucceeded. finish returns RESULT_OK to the caller only after a successful withdrawal.
 */
package com.altavio.activitys.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.components.dialog.CommonDialog;
import com.altavio.components.listeners.MyTextWatcher;
import com.altavio.models.wallet.BankCardModel;
import com.altavio.models.wallet.WalletModel;
import com.altavio.utils.MyTextCardNumWatcher;
import com.altavio.utils.NumUtils;
import com.altavio.utils.SystemUtils;
import com.altavio.utils.httphelper.SimpleHelper;

import org.json.JSONObject;

/**
 * 提现
 */
public class GetCashNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Exclusive cap used by validateInput. Amounts of 500 or more keep submit disabled, so 499.99
     * is the largest amount that enables it.
     */
    private static final float MAX_AMOUNT = 500.0f;

    /**
     * 容器
     */
    @Bind(R.id.vf_getcash)
    ViewFlipper viewFlipper;

    /**
     * 姓名
     */
    @Bind(R.id.tv_getcash_name)
    TextView nameText;

    /**
     * (输入)卡号
     */
    @Bind(R.id.et_getcash_card)
    EditText cardEdit;

    /**
     * (输入)清除
     */
    @Bind(R.id.btn_auth_clear_card)
    ImageButton clearCardButton;

    /**
     * (输入)金额
     */
    @Bind(R.id.et_getcash_money)
    EditText moneyEdit;

    /**
     * (输入)金额提示，超过余额
     */
    @Bind(R.id.tv_getcash_money_tips)
    TextView moneyTipsText;

    /**
     * (输入)查看支持银行
     */
    @Bind(R.id.tv_getcash_more_bank)
    TextView moreBankText;

    /**
     * 提交
     */
    @Bind(R.id.btn_getcash_submit)
    Button submitButton;

    /**
     * (成功)卡号
     */
    @Bind(R.id.tv_getcash_success_bank_num)
    TextView successBankNumText;

    /**
     * (成功)金额
     */
    @Bind(R.id.tv_getcash_success_money)
    TextView successMoneyText;


    private CommonDialog infoDialog, cardErrorDialog;
    private MyTextCardNumWatcher cardNumWatcher;
    private GetCashAction withdrawAction;
    private AlertDialog loadingDialog;
    private String cardNumber, formattedCardNumber;
    private Float withdrawMoney;
    private WalletModel wallet;

    /**
     * Starts true so that the first setSubmitEnabled(false) in onCreate actually reaches the
     * button; setSubmitEnabled ignores calls that match this value.
     */
    private boolean submitEnabled = true;
    /**
     * Set only by GetCashAction.onSuccess and read by finish to choose the result.
     */
    private boolean withdrawSucceeded = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_getcash);
        ButterKnife.bind(this);
        wallet = (WalletModel) getIntent().getSerializableExtra("wallet_model");

        // 数据异常
        if (wallet == null || wallet.idCardModel == null || wallet.idCardModel.status != 1) {
            L.info("数据异常，退出");
            finish();
            return;
        }

        initViews();
        initListeners();

        // The watchers are attached after initViews prefills the card field, so validateInput has
        // not run yet. This call gives the button its disabled look until a valid amount is typed.
        setSubmitEnabled(false);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        showInputPage();
        BankCardModel bankCard = wallet.bankCardModel; // 已绑定
        nameText.setText(wallet.idCardModel.name); // 姓名
        // 默认显示已绑定的卡，每4位加空格
        if (bankCard != null && !TextUtils.isEmpty(bankCard.cardholderName) && !TextUtils.isEmpty(bankCard.cardNumber)) {
            String cardNum = wallet.bankCardModel.cardNumber;

            // The group count is the length divided by 4, rounded up. The loop writes every group
            // but the last with a trailing space, and the remainder goes last. For 19 digits len
            // is 5: four 4-digit groups with spaces, then substring(16), the final 3 digits. 16
            // digits give three spaced groups and then the last 4.
            int len = cardNum.length()/4 + ((cardNum.length()%4>0) ? 1 : 0);
            String more = "";
            if(len>0) {
                for(int i=0; i<len-1; i++) {
                    more +=cardNum.substring(i*4, (i + 1)*4)+" ";
                }
            }
            String last = more+cardNum.substring((len-1)*4);
            cardEdit.setText(last);
            cardEdit.setSelection(last.length());
        } else {
            cardEdit.setText("");
        }
        moneyEdit.setHint("本次可提现" + NumUtils.formatFloat(wallet.balance) + "元");
    }

    /**
     * 监听事件
     */
    private void initListeners() {
        findViewById(R.id.btn_getcash_back).setOnClickListener(this);
        clearCardButton.setOnClickListener(this);
        moreBankText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.tv_getcash_info_tips).setOnClickListener(this);
        findViewById(R.id.btn_getcash_success_sure).setOnClickListener(this);

        // Extends the card watcher so that, after its own handling, each card edit re-runs
        // validation. The clear button is shown only while the field has text.
        cardNumWatcher = new MyTextCardNumWatcher(cardEdit) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                validateInput();
                if (s.length() <= 0) {
                    clearCardButton.setVisibility(View.GONE);
                } else {
                    clearCardButton.setVisibility(View.VISIBLE);
                }
            }
        };
        cardEdit.addTextChangedListener(cardNumWatcher);
        moneyEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChange(String result) {
                Editable tmpEdt = moneyEdit.getText();
                int selectStrat = tmpEdt.length();

                // Each change removes at most one character. A leading "0" or "." is deleted from
                // the front. With a decimal point, the last character of the text (not the one at
                // the cursor) is deleted in three cases: more than two decimals, ".00" present, or
                // two decimals ending in 0. For example, "12.345" becomes "12.34", "12.50" becomes
                // "12.5" and "05" becomes "5".
                int suffixIndex = result.indexOf(".");
                // 开头
                if (result.startsWith("0") || result.startsWith(".")) {
                    tmpEdt.delete(0, 1);
                } else if (suffixIndex > 0) { // 包含
                    String suffix = result.substring(suffixIndex + 1);
                    int distance = suffix.length();
                    //小数
                    if (distance > 2 || result.contains(".00") || (distance == 2 && result.endsWith("0"))) {
                        tmpEdt.delete(selectStrat - 1, selectStrat);
                    }
                }
                validateInput();
            }
        });
    }

    /**
     * 提现首页输入
     */
    private void showInputPage() {
        // Switches only when another child is showing; the push_left_in and push_right_out pair
        // animates the return to the input page.
        if (viewFlipper.getDisplayedChild() != 0) {
            viewFlipper.setInAnimation(this, R.anim.push_left_in);
            viewFlipper.setOutAnimation(this, R.anim.push_right_out);
            viewFlipper.setDisplayedChild(0);
        }
    }

    /**
     * 显示成功界面
     */
    private void showSuccessPage() {
        if (viewFlipper.getDisplayedChild() != 1) {
            viewFlipper.setInAnimation(this, R.anim.push_right_in);
            viewFlipper.setOutAnimation(this, R.anim.push_left_out);
            viewFlipper.setDisplayedChild(1);
        }
        // Shows the card number as typed, with spaces, and the amount as Float text, so an entry
        // of 12 appears as "12.0".
        successBankNumText.setText(formattedCardNumber);
        successMoneyText.setText(String.valueOf(withdrawMoney));
    }

    /**
     * Enables submit only when both fields are non-empty and the amount is above 0, at most
     * wallet.balance and below MAX_AMOUNT. Text that will not parse counts as 0. The limit tip
     * shows when the amount exceeds the balance or reaches the cap. With balance 800: 300 enables
     * submit, 500 or 900 shows the tip, and 0 hides the tip but leaves submit disabled.
     */
    final void validateInput() {
        String card = cardNumWatcher.getCardNumber();
        String money = moneyEdit.getText().toString().trim();
        float moneyAmount;

        if(TextUtils.isEmpty(card) || TextUtils.isEmpty(money)) {
            setSubmitEnabled(false);
        } else {
            try {
                moneyAmount = Float.parseFloat(money);
            } catch (NumberFormatException e) {
                moneyAmount = 0f;
                e.printStackTrace();
            }

            if(moneyAmount>wallet.balance || moneyAmount>=MAX_AMOUNT) {
                moneyTipsText.setVisibility(View.VISIBLE);
                setSubmitEnabled(false);
            } else {
                moneyTipsText.setVisibility(View.GONE);
                if(moneyAmount>0) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
            }
        }
    }

    /**
     * Touches the button only when the value changes, keeping its enabled state and background in
     * step with submitEnabled.
     */
    private void setSubmitEnabled(boolean enabled) {
        if(submitEnabled!=enabled) {
            submitEnabled = enabled;
            submitButton.setEnabled(enabled);
            submitButton.setBackgroundResource(enabled?R.drawable.selector_bg_color_c1_round3dp:R.drawable.round_color_c10);
        }
    }

    @Override
    public void onClick(View v) {
        // Both fields' keyboards are hidden on every click before the click is handled.
        SystemUtils.hideKeyboard(cardEdit);
        SystemUtils.hideKeyboard(moneyEdit);
        switch (v.getId()) {
            case R.id.btn_auth_clear_card:
                cardEdit.setText("");
                clearCardButton.setVisibility(View.GONE);
                break;
            case R.id.btn_getcash_back: // 返回
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 150);
                break;
            case R.id.tv_getcash_info_tips: { // 弹窗
                // The info dialog is built once and reused; its span colours the final 12
                // characters of the text with C1.
                if (infoDialog == null) {
                    SpannableStringBuilder builder = new SpannableStringBuilder("为了帐号资金安全，只能使用您本人\n的银行卡，如需帮助，请拨打示例出行\n客服电话400-123-4567");
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C1)), builder.length() - 12, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    infoDialog = new CommonDialog(this, builder, null, "我知道了");
                    infoDialog.setOkClickListener(null);
                }
                if (!infoDialog.isShowing()) infoDialog.show();
            }
            break;
            case R.id.tv_getcash_more_bank: { // 更多银行
                Intent intent = new Intent(this, LetoAgreementWebView.class);
                intent.putExtra("pointNum", 11);
                intent.putExtra("isUserPoint", true);
                startActivity(intent);
            }
            break;
            case R.id.btn_getcash_submit: {
                // The card digits from the watcher must pass StringUtil.isValidBankCard. The
                // amount is then parsed again and must be positive and within the balance before
                // submitWithdraw runs. A bad card shows an error dialog that is built once and
                // reused.
                if (!StringUtil.isValidBankCard(cardNumWatcher.getCardNumber())) {
                    if (cardErrorDialog == null) {
                        cardErrorDialog = new CommonDialog(this, "请输入正确的银行卡号", null, "确定");
                        cardErrorDialog.setOkClickListener(null);
                    }
                    if (!cardErrorDialog.isShowing()) cardErrorDialog.show();
                } else {
                    float value;
                    try {
                        value = Float.parseFloat(moneyEdit.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        value = 0;
                        e.printStackTrace();
                    }
                    if (value <= 0) {
                        T.showShortToast(this, "请输入有效金额");
                    } else if (value > wallet.balance) { //validateInput已验证 以防万一
                        T.showShortToast(this, "当前余额不足");
                    } else {
                        submitWithdraw();
                    }
                }
            }
            break;
            case R.id.btn_getcash_success_sure: // 完成
                finish();
                break;
            default:
                break;
        }
    }

    private void submitWithdraw() {
        // Submit stays disabled while the request is in flight; both GetCashAction callbacks turn
        // it back on.
        setSubmitEnabled(false);
        // formattedCardNumber keeps the spaced text for the success page, while cardNumber holds
        // the watcher's digits that are sent in the request.
        formattedCardNumber = cardEdit.getText().toString().trim();
        cardNumber = cardNumWatcher.getCardNumber();
        String moneyAmount = moneyEdit.getText().toString().trim();
        withdrawMoney = Float.parseFloat(moneyAmount);

        // The loading dialog is created on the first submit and shown again on later ones.
        // GetCashAction's callbacks dismiss it and rely on it having been created here.
        if (loadingDialog == null) loadingDialog = DialogUtil.showLoadingDialog(this, "提交中…");
        else if (!loadingDialog.isShowing()) loadingDialog.show();
        if (withdrawAction == null) withdrawAction = new GetCashAction(this);
        // money is the Float's string form, so an entry of 12 is sent as money=12.0. The
        // cardholder name is the one shown in nameText.
        String params = "l_key=" + app.getUserModel().getKey() + "&cardNumber=" + cardNumber + "&money=" + withdrawMoney + "&cardholderName=" + nameText.getText().toString();
        withdrawAction.postRequest("http://app.example:8082/wallet/walletService.jws?withdrawCash1", params);
    }

    /**
     * 提现
     */
    class GetCashAction extends SimpleHelper {

        public GetCashAction(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(JSONObject object) throws Exception {
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            setSubmitEnabled(true);
            T.showShortToast(GetCashNewActivity.this, "提现成功");
            showSuccessPage();
            // withdrawSucceeded becomes true only here, so leaving from either page returns
            // RESULT_OK only once this callback has run.
            withdrawSucceeded = true;
        }

        @Override
        public void onFailure(String message) {
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            setSubmitEnabled(true);
            // An empty or null failure message falls back to a generic failure text.
            if (TextUtils.isEmpty(message)) {
                message = "提现失败";
            }
            T.showShortToast(GetCashNewActivity.this, message);
        }
    }

    @Override
    public void finish() {
        if(infoDialog!=null && infoDialog.isShowing()) infoDialog.dismiss();

        if (withdrawSucceeded) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
