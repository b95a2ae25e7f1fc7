/*
 * Lets the user pay a shared-car order either from the wallet balance or through Alipay. onCreate
 * sets up views and listeners, then fetches the wallet balance; updateBalanceView uses it to
 * preselect a method through the useBalance/useAlipay flags, which the two radio listeners also
 * keep in step. onPayClick sends a balance payment to a password screen started with request code
 * 100, and an Alipay payment to a server request whose order string is handed to AliPay, which
 * reports back through handler with what equal to alipayRequestCode. Both success paths set result
 * 200 and finish, so a caller that used start can detect a completed payment.
 */
package com.altavio.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.activitys.user.InputPasswordActivity;
import com.altavio.pay.AliPay;
import com.altavio.pay.PayResult;
import com.altavio.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    private ImageView payImage;

    TextView descText;
    ImageView loadingImage;
    LinearLayout loadingLayout;


    private String money;
    private String carSharingId;

    RadioButton balanceRadio;
    RadioButton alipayRadio;

    private LinearLayout balanceLayout;
    private LinearLayout alipayLayout;

    private TextView balanceText1;
    private TextView balanceText2;
    private TextView payMoneyText;
    private TextView alipayText;

    /**
     * Message what code given to AliPay and matched by handler to route the payment result into
     * handlePayResult.
     */
    private final int alipayRequestCode = 1111;

    /**
     * Wallet balance from the last successful loadWalletInfo response; it stays 0 until then, so
     * choosing balance before loading ends gives the shortage toast for any positive amount.
     */
    double balance;

    /**
     * Both flags start false, and in that state onPayClick takes the Alipay path; after a radio is
     * checked or the balance loads, exactly one of them is true.
     */
    boolean useBalance = false;
    boolean useAlipay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        initViews();
        initListeners();

        loadWalletInfo();
    }

    private void initListeners() {
        loadingLayout.setOnClickListener(this);
        payImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayClick();
            }
        });

        // Each listener unchecks the other radio itself to keep the choice exclusive and sets the
        // flags; the resulting unchecked callback on the other radio has isChecked false and
        // changes nothing.
        balanceRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    alipayRadio.setChecked(false);
                    useBalance = true;
                    useAlipay = false;
                }
            }
        });
        alipayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    balanceRadio.setChecked(false);
                    useBalance = false;
                    useAlipay = true;
                }
            }
        });
    }

    /**
     * Balance is compared with money parsed by StringUtil.parseDoubleSafe: with balance 20.0 and
     * money "31.00" the shortage toast shows, with balance 40.0 the password screen opens. Any
     * state without useBalance, including neither flag set, goes to Alipay.
     */
    final void onPayClick() {
        if (useBalance) {
            if (balance < StringUtil.parseDoubleSafe(money)) {
                showToast("账户余额不足");
            } else {
                openPasswordInput();
            }
        } else {
            submitPayment();
        }
    }

    /**
     * 请求支付宝订单信息并调起支付宝支付
     */
    private void submitPayment() {
        // The dialog is kept in the inherited loadingDialog field so the response listeners can
        // close it; the window is dimmed to half alpha while it shows.
        loadingDialog = DialogUtil.showLoadingDialog(this, "加载中…");
        loadingDialog.setCanceledOnTouchOutside(false);
        setBackgroundAlpha(0.5f);

        // A return of 1 from sendRequest is treated as a request that could not be sent and closes
        // the dialog with an error at once; otherwise one of the two listeners below closes it.
        if (HttpManage.sendRequest(this, "http://api.example:8082/carsharing2/payService.jws?payByAlipay",
                "l_key=" + app.getUserModel().getKey() +
                        "&carSharingId=" + carSharingId, new Response.Listener<String>() {

                    public void handleResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject o = new JSONObject(response);
                                JSONObject e = o.getJSONObject("error");
                                int errCode = e.getInt("err_code");
                                String errMsg = e.getString("err_msg");
                                // err_code 0 and 1 both count as success; obj then holds the order
                                // string passed unchanged to AliPay.pay, whose outcome arrives
                                // later in handler.
                                if (errCode == 0 || errCode == 1) {
                                    loadingDialog.dismiss();
                                    String payInfo = o.getString("obj");
                                    new AliPay(PayActivity.this, handler, alipayRequestCode).pay(payInfo);

                                } else {
                                    LogUtil.error(PayActivity.this.getClass().getName(), errMsg);
                                    DialogUtil.dismissDialogWithMessage(context, loadingDialog, errMsg);
                                }
                            } catch (JSONException e) {
                                LogUtil.error(PayActivity.this.getClass().getName(), e.getMessage());
                                DialogUtil.dismissDialog(context, loadingDialog);
                            }
                        } else {
                            DialogUtil.dismissDialog(context, loadingDialog);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.error("HCVolley", error.toString());
                        DialogUtil.dismissDialog(context, loadingDialog);
                    }
                }) == 1) {
            DialogUtil.dismissDialogWithError(context, loadingDialog);
        }
    }

    private void openPasswordInput() {
        Intent intent = new Intent(this, InputPasswordActivity.class);
        // Type 4 and carSharingId tell InputPasswordActivity what is being paid; request code 100
        // is what onActivityResult checks for.
        intent.putExtra("type", 4);
        intent.putExtra("carSharingId", carSharingId);
        startActivityForResult(intent, 100);
    }

    private void initViews() {
        initTitle(R.string.pay);
        payImage = (ImageView) findViewById(R.id.iv_pay);
        payMoneyText = (TextView) findViewById(R.id.tv_pay_money);

        balanceText1 = (TextView) findViewById(R.id.tv_sc_balance1);
        balanceText2 = (TextView) findViewById(R.id.tv_sc_balance2);
        alipayText = (TextView) findViewById(R.id.tv_sc_mayun);

        balanceRadio = (RadioButton) findViewById(R.id.rb_balance);
        alipayRadio = (RadioButton) findViewById(R.id.rb_mayun);

        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        descText = (TextView) findViewById(R.id.tv_desc);

        // 获取应付金额
        money = getIntent().getStringExtra("money");
        carSharingId = getIntent().getStringExtra("carSharingId");
        // A missing or empty money extra falls back to 31.00, so the amount texts and the balance
        // comparison always have a number to work with.
        if (TextUtils.isEmpty(money)) {
            money = "31.00";
        }
        payMoneyText.setText(money);
        balanceText2.setText("￥" + money);
        alipayText.setText("￥" + money);
    }

    /**
     * 获取钱包余额
     */
    private void loadWalletInfo() {
        // Shows the loading state inside loadingLayout; tapping that layout calls this method
        // again through onClick, which is how a failed load is retried.
        DialogUtil.showLoadingState(loadingLayout, descText, loadingImage);
        if (HttpManage.sendRequest(this, "http://api.example:8082/wallet/walletService.jws?getWalletInfo",
                "l_key=" + app.getUserModel().getKey(), new Response.Listener<String>() {

                    public void handleResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject o = new JSONObject(response);
                                JSONObject e = o.getJSONObject("error");
                                int errCode = e.getInt("err_code");
                                String errMsg = e.getString("err_msg");
                                // On success the balance decides the preselected payment method
                                // and the loading layer is hidden; other error codes leave the
                                // layer up showing err_msg.
                                if (errCode == 0 || errCode == 1) {
                                    JSONObject object = o.getJSONObject("obj");
                                    balance = object.getDouble("balance");
                                    if (TextUtils.isEmpty(String.valueOf(balance))) {
                                        balance = 0;
                                    }
                                    updateBalanceView(balance);
                                    loadingLayout.setVisibility(View.GONE);
                                } else {
                                    LogUtil.error(PayActivity.this.getClass().getName(), errMsg);
                                    DialogUtil.showStateMessage(loadingLayout, descText, loadingImage, errMsg);
                                }
                            } catch (JSONException e) {
                                DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
                            }
                        } else {
                            DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.error("HCVolley", error.toString());
                        DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
                    }
                }) == 1) {
            // A return of 1 from sendRequest shows the network error state straight away instead
            // of waiting for a listener.
            DialogUtil.showNetworkErrorState(loadingLayout, descText, loadingImage);
        }

    }

    /**
     * 根据余额调整界面显示
     */
    private void updateBalanceView(double balance) {
        // Example: balance 12.5 with money 31.00 hides the balance radio and forces Alipay;
        // balance 31.0 is not less than 31.00, so balance payment stays selected.
        if (balance < StringUtil.parseDoubleSafe(money)) {   // 余额不足
            // 余额支付区域隐藏
            balanceRadio.setVisibility(View.GONE);
            alipayRadio.setChecked(true);
            useBalance = false;
            useAlipay = true;
            balanceText2.setText(getString(R.string.balance_null));

        } else {
            // 默认选择余额支付区域
            balanceRadio.setChecked(true);
            alipayRadio.setChecked(false);
            useAlipay = false;
            useBalance = true;
        }
        // Shown in both cases using Java's double-to-string form, so 12.5 appears as 12.5 and 40
        // as 40.0.
        balanceText1.setText("(可用" + balance + "元)");
    }

    @Override
    public void onClick(View v) {
        // Only loadingLayout is registered with this listener, so a tap here always retries the
        // wallet load.
        switch (v.getId()) {
            case R.id.ll_loading:
                loadWalletInfo();
                break;
        }
    }

    /**
     * 处理支付宝支付结果
     */
    protected void handlePayResult(Message msg) {
        // msg.obj carries the raw result string from AliPay. Only a result that passes verifySign
        // is inspected: status 9000 sets result 200 and finishes, 8000 only reports that
        // confirmation is pending and keeps the screen open, and any other status or a failed
        // check reports failure.
        PayResult payResult = new PayResult((String) msg.obj);
        String strRet = (String) msg.obj;
        LogUtil.debug("HCDebug", "---支付宝--result-" + strRet);

        int status = msg.arg1;
        String resultInfo = payResult.getResult();
        if (verifySign(payResult)) {
            String resultStatus = payResult.getResultStatus();
            // resultStatus 为“9000”代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                LogUtil.debug("HCDebug", "---支付宝--result--验证结果：" + verifySign(payResult));
                T.showLong(PayActivity.this, "支付成功");
                setResult(200);
                finish();
            } else if (TextUtils.equals(resultStatus, "8000")) {
                LogUtil.debug("HCDebug", "---支付宝--result--验证结果：" + verifySign(payResult));
                // 支付结果确认中
                T.showLong(PayActivity.this, "支付结果确认中");
            } else {
                // 支付失败
                T.showLong(PayActivity.this, "支付失败");
            }

        } else {
            T.showLong(PayActivity.this, "支付失败");
        }
        return;
    }

    /**
     * 验证支付宝支付结果的真实性
     *
     * @param payResult 支付结果
     */
    private boolean verifySign(PayResult payResult) {
        // Signs the result text with SignUtils.sign and the fixed key string below, and accepts
        // the result only when that output equals the sign returned alongside it.
        return TextUtils.equals(SignUtils.sign(payResult.getResult(),
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5MfNPXp5MGV2XpZ+6s/MGWVgVwMqpkpKWvQcu/aQUfRrDBsuMO0H1ARGrT7S9cAW3MiQRvT4VZNupAGi89USKIr+iABkcApqrsl3wlWbB8H9Q3N5kDozRRhEVFZ10VLASk+SEJS38RiUlFTnSqSlKxucJLKJQY3p32oTP2SIG6QIDAQAB"),
                payResult.getSign());
    }

    /**
     * Created with no Looper argument while the activity is built on the main thread, so
     * handlePayResult runs on the UI thread and may show toasts and finish the activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case alipayRequestCode:
                    handlePayResult(msg);
                    break;

                default:
                    break;
            }
        }

        ;
    };


    /**
     * Starts the screen for a result with the amount and order id read in initViews; the caller
     * receives result code 200 when payment completes.
     */
    public static void start(Activity activity, String money, String carSharingId, int requestCode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("carSharingId", carSharingId);
        intent.putExtra("money", money);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 200 from the password screen started with code 100 means the balance payment went
        // through, so the same 200 is passed on to this activity's caller.
        if (requestCode == 100 && resultCode == 200) {
            setResult(200);
            finish();
        }
    }
}
