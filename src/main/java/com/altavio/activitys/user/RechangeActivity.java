/*
 * Lets the user top up the wallet by entering an amount and choosing a payment method. Each click
 * checks that the amount is non-empty, non-zero and at most 1000. The Alipay row then asks the
 * server for a payment body and hands it to AliPay, and the outcome returns through the handler as
 * a MSG_PAY_RESULT message. handlePayResult verifies the signature, sets paid and shows a tip
 * window. After a successful payment, both dismissing that window and pressing back return result
 * 200.
 */
package com.altavio.activitys.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.components.WalletTipsWindow;
import com.altavio.pay.AliPay;
import com.altavio.pay.PayResult;
import com.altavio.utils.MyTextTwoDigitsWatcher;
import com.altavio.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
public class RechangeActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "RechangeActivity";

	// 充值金额
	EditText amountEdit;

	private RelativeLayout alipayLayout;
	private RelativeLayout wechatLayout;
	private RelativeLayout unionLayout;

	// 返回键
	private TextView backView;

	// 是否已支付完成
	private boolean paid = false;
	
	/**
	 * Tip-window type for a successful top-up; the pending and warning windows pass type 3
	 * directly.
	 */
	public static final int MODE_1 = 1;	// 充值成功
	public static final int MODE_2 = 2;
	
	/**
	 * Balance string from the starting intent. It is only passed on to the success tip window.
	 */
	private String balance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechange);
		balance = getIntent().getStringExtra("balance");
		initViews();
		setListeners();
	}

	private void initViews() {
		backView = (TextView) findViewById(R.id.tv_left_back);
		
		TextView tv_ok = (TextView) findViewById(R.id.tv_right_ok);
		tv_ok.setVisibility(View.GONE);
		
		// Logo
		TextView logoView = (TextView) findViewById(R.id.tv_logo);

		logoView.setText("充值");
		logoView.setVisibility(View.VISIBLE);

		backView.setVisibility(View.VISIBLE);

		amountEdit = (EditText) findViewById(R.id.et_rechange);

		alipayLayout = (RelativeLayout) findViewById(R.id.ll_alipay);
		wechatLayout = (RelativeLayout) findViewById(R.id.ll_wechat);
		unionLayout = (RelativeLayout) findViewById(R.id.ll_union);
	}

	private void setListeners() {

		amountEdit.requestFocus();
		
		backView.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		unionLayout.setOnClickListener(this);

		MyTextTwoDigitsWatcher twoDigitsWatcher = new MyTextTwoDigitsWatcher(amountEdit);
		amountEdit.addTextChangedListener(twoDigitsWatcher);
	}

	@Override
	public void onClick(View v) {
		
		String changeStr = amountEdit.getText().toString();
		
		// Computed on every click, back included, before the switch. Empty or 0 counts as no
		// money, and the payment rows then do nothing. A value above 1000 is beyond the limit:
		// 1000 passes, while 1000.5 shows a toast and clears the field.
		boolean noMoney = TextUtils.isEmpty(changeStr) || Float.valueOf(changeStr) == 0 ? true : false;
		boolean isBeyond = TextUtils.isEmpty(changeStr) ? false : Float.valueOf(changeStr) > 1000 ? true : false;
		
		switch (v.getId()) {
		
		case R.id.ll_alipay: // 支付宝

			if (!noMoney) {
				if (!isBeyond) {
					requestRecharge(changeStr);
				} else {
					T.showLong(this, "充值金额不要超过1000 -_-");
					amountEdit.setText("");
				}
			}

			break;
			
		case R.id.ll_wechat: // 微信
			
			if (!noMoney) {
				if (isBeyond) {
					T.showLong(this, "充值金额不要超过1000 -_-");
					amountEdit.setText("");
				}
			}

			break;
			
		case R.id.ll_union: // 银联
			
			if (!noMoney) {
				if (isBeyond) {
					T.showLong(this, "充值金额不要超过1000 -_-");
					amountEdit.setText("");
				}
			}

			break;
			
		case R.id.tv_left_back: // 返回
			// Returns 200 only once a payment has succeeded here, so pressing back after a
			// cancelled payment sets no result.
			if (paid) {
				RechangeActivity.this.setResult(200);
			}
			finish();
			break;
			
		default:
			break;
		}
	}

	// ---------------------------------- 网络请求 -----------------------------------------
	
	/**
	 * 充值请求
	 * @param amount 充值金额
	 */
	private void requestRecharge(final String amount) {
		
		String url = "http://api.example:8082/wallet/walletService.jws?rechargeByAlipay";
		
		// Stored in loadingDialog so that every response path can dismiss it. Touches outside it
		// are ignored while the request runs.
		loadingDialog = DialogUtil.showLoadingDialog(this, "加载中…");
		loadingDialog.setCanceledOnTouchOutside(false);
		
		StringBuilder params = new StringBuilder();  
    	params.append("l_key=").append(app.getUserModel().getKey());
    	params.append("&money=").append(amount);
		
		// Sends l_key and money as a single parameter string. The success listener receives the
		// body and casts it to String before parsing.
		int result = HttpManage.request(RechangeActivity.this, url, params.toString(), new Response.Listener(){
			
			@Override
			public void onResponse(Object response) {
				String responseStr = (String) response;
				parseResponse(responseStr);
			}

			private void parseResponse(String responseStr) {
				if (responseStr != null) {
					JSONObject jObj = null;
					try {
						jObj = new JSONObject(responseStr);
						JSONObject error = jObj.getJSONObject("error");
						int errCode = error.getInt("err_code");
						String errMsg = error.getString("err_msg");
						
						// Both 0 and 1 count as success, and obj then holds the payment body.
						// AliPay gets this activity's handler and MSG_PAY_RESULT so that the
						// result comes back to handleMessage.
						if (errCode == 0 || errCode == 1) {
							// 成功
							loadingDialog.dismiss();
							String alipayBody = jObj.getString("obj"); // 支付宝请求体
							
							AliPay aliPay = new AliPay(RechangeActivity.this, handler, MSG_PAY_RESULT);
							aliPay.pay(alipayBody);
							
						} else {
							// 失败
							LogUtil.error(RechangeActivity.this.getClass().getName(), errMsg);
							// Any other code shows the server's err_msg while the dialog is
							// dismissed.
							DialogUtil.dismissDialogWithMessage(context, loadingDialog, errMsg);
						}
						
					} catch (JSONException e) {
						// Invalid JSON, or a missing error, err_code, err_msg or obj field, ends
						// here: the problem is logged and the dialog is dismissed without a
						// message.
						LogUtil.error(TAG, e.getMessage());
						
						DialogUtil.dismissDialog(context, loadingDialog);
					}
					
				} else {
					
					DialogUtil.dismissDialog(context, loadingDialog);
				}
				
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.error("HCVolley", error.toString());
				
				DialogUtil.dismissDialog(context, loadingDialog);
			}
			
		});
		
		// 1: 无网络
		if (result == 1) {
			DialogUtil.dismissDialogWithError(context, loadingDialog);
		}
	}

	public static final int MSG_PAY_RESULT = 0;

	/**
	 * Only MSG_PAY_RESULT is handled, and any other message is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAY_RESULT:
				handlePayResult(msg);
				break;
			}
		}
	};

	private void handlePayResult(Message msg) {
		// msg.obj must be the raw result string. It is logged at debug level before the signature
		// check.
		PayResult payResult = new PayResult((String) msg.obj);
		LogUtil.debug("HCDebug", "---支付宝--result-" + (String) msg.obj);
		// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
		boolean isVerify = SignUtils.verify(payResult);

		// A result is inspected further only after it verifies. A failed check shows a warning
		// window and sets paid to false.
		if (isVerify) {
			String resultStatus = payResult.getResultStatus();
			// 判断resultStatus 为“9000”则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				// paid is set before the window shows, so pressing back also returns 200. The
				// window gets the starting balance and the amount still in the field, which is
				// cleared only on dismiss.
				paid = true;
				Bundle b = new Bundle();
				b.putInt("type", MODE_1);
				b.putString("balance", balance);
				b.putString("change", amountEdit.getText().toString());
				WalletTipsWindow tipsWindow = new WalletTipsWindow(RechangeActivity.this, b, new WalletTipsWindow.MyDismissListener() {
					
					@Override
					public void onTipsDismissed() {
						amountEdit.setText("");
						RechangeActivity.this.setResult(200);
						finish();
					}
				});
				tipsWindow.showAtLocation(backView, Gravity.CENTER, 0, 0);
				setBackgroundAlpha(0.5f);

			} else {
				// Pending and failed outcomes both set paid to false. The pending window has no
				// dismiss listener, so the screen stays open after it closes.
				paid = false;
				// 判断resultStatus 为非“9000”则代表可能支付失败
				// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
				if (TextUtils.equals(resultStatus, "8000")) {
					Bundle b = new Bundle();
					b.putInt("type", 3);
					b.putString("title", "待确认");
					b.putString("msg", "请等待支付宝确认支付结果");
					b.putString("btnString", "确定");
					WalletTipsWindow tipsWindow = new WalletTipsWindow(RechangeActivity.this, b, null);
					tipsWindow.showAtLocation(backView, Gravity.CENTER, 0, 0);
					setBackgroundAlpha(0.5f);

				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					T.showLong(RechangeActivity.this, "支付取消");
				}
			}

		} else {
			paid = false;
			// 验签失败，提示安全警告
			Bundle b = new Bundle();
			b.putInt("type", 3);
			b.putString("title", "警告");
			b.putString("msg", "您的手机存在安全隐患，数据被拦截。");
			b.putString("btnString", "确定");
			WalletTipsWindow tipsWindow = new WalletTipsWindow(RechangeActivity.this, b, null);
			tipsWindow.showAtLocation(backView, Gravity.CENTER, 0, 0);
			setBackgroundAlpha(0.5f);
		}
	}
	
}
