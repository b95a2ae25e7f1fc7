/*
 * Buys a points package that arrives as a GoodsModel, showing its points, price and discount. On
 * pay it asks the server for an order for the chosen method and hands the returned payload to
 * Alipay or WeChat. Alipay reports back through the handler, and WeChat through a receiver
 * registered in onCreate and unregistered in onDestroy. A success from either path shows a confirm
 * dialog; three seconds later it shows a points toast, sets result 22 and finishes. payButton is
 * disabled while a payment runs and is enabled again on the failure paths and on every resume.
 */
package com.altavio.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.models.GoodsModel;
import com.altavio.pay.AliPay;
import com.altavio.pay.PayResult;
import com.altavio.pay.WechatPay;
import com.altavio.utils.SignUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeScoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Serves both as the pay-type flag and as the message code AliPay is given, so handleMessage
     * routes Alipay results by it.
     */
    private final int ALI_PAY_TYPE = 1;
    /**
     * Only picks the service URL and the SDK; results come through the broadcast receiver, not the
     * handler.
     */
    private final int WECHAT_PAY_TYPE = 2;
    private final int CONFIRM_RESULT_WHAT = 3;
    TextView backButton;
    Button payButton;
    GoodsModel goods;
    /**
     * Set true by a verified Alipay status "9000" and false again when the confirm message runs;
     * while true, onKeyDown swallows every key, back included.
     */
    boolean paySucceeded = false;
    WechatPayBroadcastReceiver wechatReceiver;
    private TextView scoreText;
    private TextView priceText;
    private TextView discountText;
    private RadioGroup payTypeGroup;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_PAY_TYPE:
                    handlePayResult(msg);
                    break;
                case CONFIRM_RESULT_WHAT:
                    // Dismisses the dialog opened by waitForPayConfirm.
                    loadingDialog.dismiss();
                    paySucceeded = false;
                    T.showScoreToast(context, "充值积分", goods.number);
                    setResult(22);
                    finish();
                    break;
            }
        }
    };

    private void initViews() {
        backButton = (TextView) findViewById(R.id.tv_left_back);
        backButton.setVisibility(View.VISIBLE);
        TextView logoView = (TextView) findViewById(R.id.tv_logo);
        logoView.setText(R.string.recharge_score);
        logoView.setVisibility(View.VISIBLE);
        scoreText = (TextView) findViewById(R.id.tv_score);
        priceText = (TextView) findViewById(R.id.tv_price);
        discountText = (TextView) findViewById(R.id.tv_discount);
        payTypeGroup = (RadioGroup) findViewById(R.id.rg);
        payButton = (Button) findViewById(R.id.btn_ok);
        scoreText.setText(goods.number);
        priceText.setText(getString(R.string.RMB_S, goods.price));
        // A discount of 0 hides the line; any other value is formatted into has_discounted_s.
        if (goods.discount == 0) {
            discountText.setVisibility(View.GONE);
        } else {
            discountText.setText(getString(R.string.has_discounted_s, goods.discount));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_score);
        // initViews reads this model's fields right away, so the "goodModel" extra must be
        // present.
        goods = (GoodsModel) getIntent().getSerializableExtra("goodModel");
        initViews();
        bindListeners();
        wechatReceiver = new WechatPayBroadcastReceiver();
        // The action must match the broadcast sent when WeChat payment ends; onReceive checks it
        // again.
        IntentFilter filter = new IntentFilter("com.altavio.wechatPayDone");
        registerReceiver(wechatReceiver, filter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Disabled before the order request, so repeated taps while a payment is running
                // are ignored until a path enables it again.
                payButton.setEnabled(false);
                submitPayment();
                break;
            case R.id.tv_left_back:
                setResult(22);
                finish();
                break;
        }
    }

    private void submitPayment() {
        switch (payTypeGroup.getCheckedRadioButtonId()) {
            case R.id.rb_ali:
                requestPayOrder(ALI_PAY_TYPE);
                break;
            case R.id.rb_wechat:
                // Without the WeChat app it stops before any request and enables the button again.
                if (!isWechatInstalled()) {
                    T.showShortToast(context, "未安装微信客户端!");
                    payButton.setEnabled(true);
                    return;
                }
                requestPayOrder(WECHAT_PAY_TYPE);
                break;
        }
    }

    private void requestPayOrder(final int payType) {
        loadingDialog = DialogUtil.showLoadingDialog(this, "加载中");
        loadingDialog.setCanceledOnTouchOutside(false);
        String l_key = app.getUserModel().getKey();
        StringBuilder uri = new StringBuilder();
        uri.append("http://server.example:8082");
        // Only the service method differs between the two pay types; the query is the same.
        uri.append(payType == ALI_PAY_TYPE ? "/point/pointPayService.jws?payByAlipay" : "/point/pointPayService.jws?payByWxpay");
        String query = "l_key=" + l_key + "&pointGoodsId=" + goods.id;
        // A return value of 1 is handled at once as a send failure: the dialog shows an error and
        // the button is enabled again, and the callbacks below handle every other outcome.
        if (HttpManage.sendPostRequest(RechargeScoreActivity.this, uri.toString(), query, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                handleOrderResponse(response);
            }

            public void handleOrderResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject innerObj = new JSONObject(response);
                        JSONObject errorObj = innerObj.getJSONObject("error");
                        int err_code = errorObj.getInt("err_code");
                        String msg = errorObj.getString("err_msg");
                        // Codes 0 and 1 both go on to payment; any other code, for example 2,
                        // shows err_msg in the dialog and enables the button again.
                        if (err_code != 0 && err_code != 1) {
                            LogUtil.e(context.getClass().getName(), msg);
                            DialogUtil.dismissDialogWithMessage(context, loadingDialog, msg);
                            payButton.setEnabled(true);
                            return;
                        }
                        loadingDialog.dismiss();
                        // "obj" is the order payload, passed unchanged to the payment SDK.
                        String payResult = innerObj.getString("obj");
                        Log.d("HCDebug", "----payResult=" + payResult);
                        if (payType == ALI_PAY_TYPE) {
                            // AliPay gets the handler and ALI_PAY_TYPE, so its result comes back
                            // as that message and reaches handlePayResult.
                            new AliPay(context, handler, ALI_PAY_TYPE).pay(payResult);
                        } else {
                            new WechatPay(context).pay(payResult);
                        }
                    } catch (JSONException e) {
                        LogUtil.e("HCDebug", e.getMessage());
                        DialogUtil.dismissDialog(context, loadingDialog);
                        payButton.setEnabled(true);
                    }
                } else {
                    DialogUtil.dismissDialog(context, loadingDialog);
                    payButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("HCVolley", error.toString());
                DialogUtil.dismissDialog(context, loadingDialog);
                payButton.setEnabled(true);
            }
        }) == 1) {
            DialogUtil.dismissDialogWithError(context, loadingDialog);
            payButton.setEnabled(true);
        }
    }

    private boolean isWechatInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        return api.isWXAppInstalled();
    }

    private void handlePayResult(Message msg) {
        PayResult payResult = new PayResult((String) msg.obj);
        LogUtil.debug("HCDebug", "---支付宝--result-" + (String) msg.obj);
        // The raw result string must pass SignUtils.verify before its status is read; if
        // verification fails, the user sees the failure toast.
        if (SignUtils.verify(payResult)) {
            String resultStatus = payResult.getResultStatus();
            // "9000" starts the confirm wait, "8000" shows the wait-for-Alipay message, and any
            // other verified status is reported as cancelled.
            if (TextUtils.equals(resultStatus, "9000")) {
                paySucceeded = true;
                waitForPayConfirm();
            } else {
                paySucceeded = false;
                if (TextUtils.equals(resultStatus, "8000")) {
                    T.showLong(this, "请等待支付宝确认支付结果");
                } else {
                    T.showLong(this, "支付取消");
                }
            }
        } else {
            paySucceeded = false;
            T.showLong(this, "支付失败");
        }
        // The button is enabled again for every outcome, success included, while the confirm
        // dialog blocks outside touches.
        payButton.setEnabled(true);
    }

    private void waitForPayConfirm() {
        loadingDialog = DialogUtil.showLoadingDialog(RechargeScoreActivity.this, "正在确认支付结果");
        loadingDialog.setCanceledOnTouchOutside(false);
        // The confirm step is a fixed 3 * 1000 = 3000 ms delay before CONFIRM_RESULT_WHAT; nothing
        // is asked of the server here.
        handler.sendEmptyMessageDelayed(CONFIRM_RESULT_WHAT, 3 * 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (paySucceeded) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, for example on return from the payment app, so a button disabled
        // before leaving works again.
        payButton.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wechatReceiver);
    }

    /**
     * 微信返回接收器
     */
    private class WechatPayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.altavio.wechatPayDone".equals(intent.getAction())) {
                // A missing errCode defaults to -1 and counts as failure; 0 starts the confirm
                // wait, 2 shows cancelled, and any other code shows nothing but still enables the
                // button again.
                int code = intent.getIntExtra("errCode", -1);
                if (code == -1) {
                    // 支付失败
                    T.showShort(context, (CharSequence) "支付失败");
                } else if (code == 0) {
                    // 支付成功
                    waitForPayConfirm();
                } else if (code == 2) {
                    // 支付取消
                    T.showShort(context, (CharSequence) "支付取消");
                }
                payButton.setEnabled(true);
            }
        }
    }
}
