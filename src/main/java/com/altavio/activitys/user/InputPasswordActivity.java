/*
 * Collects a six-character payment password on a custom keypad and submits it to one of five
 * wallet or payment services, chosen by the "type" extra of the launching intent. onCreate reads
 * the mode and its extras, initViews sets the labels and wires the keypad so the OK button is
 * enabled only for six characters, and submit hashes the entry, builds the request and sends it
 * through HttpManage. In the response handler, error code 0 or 1 counts as success:
 * password-change modes open SetPayPasswordActivity, withdrawal shows a tips window and then
 * finishes with result 200, and payments finish with result 200; withdrawal and payments also save
 * the token the server returns. Any other code shows the server's message in a tips window.
 */
package com.altavio.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.MD5;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.components.WalletTipsWindow;
import com.altavio.utils.KeyboardUtil;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 输入支付密码界面
 */
public class InputPasswordActivity extends BaseActivity implements View.OnClickListener {
	TextView leftBackView;
	Button okButton;
	/**
	 * Holds one of the TYPE_ constants; the -1 default used when the extra is absent matches none
	 * of them, so no mode branch runs.
	 */
	int type;
	/**
	 * Set only by the keypad callback when an entry is exactly six characters long.
	 */
	String password;
	private float money;
	private String bankCardId;
	private LinearLayout inputLayout;
	private String carSharingId;
	private Bundle orderExtras;

	/*** 修改支付密码--使用验证码 */
	public static final int TYPE_CHANGE_BY_CAPTCHA = 0;
	/*** 修改支付密码--使用原支付密码 */
	public static final int TYPE_CHANGE_BY_PASSWORD = 1;
	/*** 提现 */
	public static final int TYPE_WITHDRAW = 2;
	/*** 订单支付 */
	public static final int TYPE_ORDER_PAY = 3;
	/*** 拼车支付 */
	public static final int TYPE_CARSHARING_PAY = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_password);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);
		if (type == TYPE_WITHDRAW) {
			// A missing amount reads as 0f, which submit treats as no amount and sends nothing.
			money = intent.getFloatExtra("money", 0f);
			bankCardId = intent.getStringExtra("bankCardId");
		} else if (type == TYPE_ORDER_PAY) {
			// The whole bundle is kept; submit reads "orderDetailId", "time" and "payFee" from it.
			orderExtras = intent.getExtras();
		} else if (type == TYPE_CARSHARING_PAY) {
			carSharingId = intent.getStringExtra("carSharingId");
		}
		initViews();
		initListeners();
	}

	KeyboardUtil keyboardUtil;

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.tv_logo);
		leftBackView = (TextView) findViewById(R.id.tv_left_back);
		TextView rightView = (TextView) findViewById(R.id.tv_right_ok);
		rightView.setVisibility(View.GONE);
		titleView.setVisibility(View.VISIBLE);
		leftBackView.setVisibility(View.VISIBLE);
		TextView msgView = (TextView) findViewById(R.id.tv_msg);
		inputLayout = (LinearLayout) findViewById(R.id.layout_input);
		okButton = (Button) findViewById(R.id.bt_ok);
		// Stays disabled until the keypad reports an entry of exactly six characters.
		okButton.setEnabled(false);
		keyboardUtil = new KeyboardUtil(this, InputPasswordActivity.this, inputLayout, new KeyboardUtil.InputFinishListener() {

			@Override
			public void onInputFinished(String str) {
				// For example, five digits keep the button disabled, and the sixth digit enables
				// it and stores the entry.
				if (str.length() == 6) {
					okButton.setEnabled(true);
					password = str;
				} else {
					okButton.setEnabled(false);
				}
			}
		});
		// Each mode sets its own title, prompt and button label, so a new TYPE_ constant also
		// needs a branch here.
		if (type == TYPE_CHANGE_BY_CAPTCHA) {
			titleView.setText("修改支付密码");
			msgView.setText(getResources().getString(R.string.change_by_captcha));
			okButton.setText("下一步");
		} else if (type == TYPE_CHANGE_BY_PASSWORD) {
			titleView.setText("修改支付密码");
			msgView.setText(getResources().getString(R.string.change_by_password));
			okButton.setText("下一步");
		} else if (type == TYPE_WITHDRAW) {
			titleView.setText("输入支付密码");
			msgView.setText("支付密码");
			msgView.setTextColor(getResources().getColor(R.color.C14));
			msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.aio_text_size_small));
			okButton.setText("提现");
		} else if (type == TYPE_ORDER_PAY || type == TYPE_CARSHARING_PAY) {
			titleView.setText("输入支付密码");
			msgView.setText("支付密码");
			msgView.setTextColor(getResources().getColor(R.color.C14));
			msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.aio_text_size_small));
			okButton.setText("支付");
		}
	}

	private void initListeners() {
		leftBackView.setOnClickListener(this);
		okButton.setOnClickListener(this);
		// Touching the input row brings the keypad back; returning false lets the touch reach
		// other handlers as well.
		inputLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyboardUtil.show();
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_back:
			finish();
			break;
		case R.id.bt_ok:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String param = null;
		// Nothing is sent until a six-character entry has been stored.
		if (password != null) {
			String key = app.getUserModel().getKey();
			String loginName = app.getUserModel().getLoginName();
			// The password is never sent as typed: the string_pass resource is formatted with the
			// login name and the entry, and its MD5 digest is used in every mode.
			final String pass = MD5.digest(getResources().getString(R.string.string_pass, loginName, password));

			String url = null;
			if (type == TYPE_CHANGE_BY_CAPTCHA) {
				url = "http://appb.service.example:8082/wallet/walletService.jws?checkOldCaptcha";
				param = "oldCaptcha=" + pass + "&l_key=" + key;
			} else if (type == TYPE_CHANGE_BY_PASSWORD) {
				url = "http://appb.service.example:8082/wallet/walletService.jws?checkOldPayPassword";
				param = "oldPayPassword=" + pass + "&l_key=" + key;
			} else if (type == TYPE_WITHDRAW) {
				// A zero amount or an empty card id makes submit return before any dialog or
				// request.
				if (money == 0 || TextUtils.isEmpty(bankCardId)) {
					return;
				}
				// Withdrawal and both payment modes need the stored token; if it is empty, the
				// user is asked to log in again and nothing is sent.
				String token = PreferenceUtils.getString2(this, "TOKEN", "");
				if (TextUtils.isEmpty(token)) {
					AlertDialogUtil.showAlertDialog(this, "", "请重新登录", new BackLoginListener());
					return;
				}
				// The signature uses the same formula as the password hash, with the token in
				// place of the password, and is sent as the token parameter.
				String sign = MD5.digest(getResources().getString(R.string.string_pass, loginName, token));
				url = "http://appb.service.example:8082/wallet/walletService.jws?withdrawCash";
				param = "payPassword=" + pass + "&money=" + money + "&token=" + sign + "&bankCardId=" + bankCardId
						+ "&l_key=" + key;
			} else if (type == TYPE_ORDER_PAY) {
				if (orderExtras == null) {
					return;
				}
				String token = PreferenceUtils.getString2(this, "TOKEN", "");
				if (TextUtils.isEmpty(token)) {
					AlertDialogUtil.showAlertDialog(this, "", "请重新登录", new BackLoginListener());
					return;
				}
				String sign = MD5.digest(getResources().getString(R.string.string_pass, loginName, token));
				url = "http://appb.service.example:8082/carsharing/ordersService.jws?payBySystem";
				param = "orderDetailId=" + orderExtras.getString("orderDetailId") + "&startTime=" + orderExtras.getString("time") + "&payFee=" + orderExtras.getString("payFee") + "&payPassword=" + pass + "&token=" + sign + "&l_key=" + key;
			} else if (type == TYPE_CARSHARING_PAY) {
				if (carSharingId == null) {
					return;
				}
				String token = PreferenceUtils.getString2(this, "TOKEN", "");
				if (TextUtils.isEmpty(token)) {
					AlertDialogUtil.showAlertDialog(this, "", "请重新登录", new BackLoginListener());
					return;
				}
				String sign = MD5.digest(getResources().getString(R.string.string_pass, loginName, token));
				url = "http://appb.service.example:8082/carsharing2/payService.jws?payBySystem";
				param = "carSharingId=" + carSharingId + "&payPassword=" + pass + "&token=" + sign + "&l_key=" + key;
			}

			// The loading dialog is shown before the request, and each outcome below (success,
			// error code, bad JSON, null body, network error, failed send) dismisses it.
			progressDialog = DialogUtil.showLoadingDialog(this, "提交中…");
			// A return value of 1 is handled below as a request that could not be sent.
			int result = HttpManage.request(InputPasswordActivity.this, url, param, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (response != null) {
						try {
							JSONObject object = new JSONObject(response);
							JSONObject errorObject = object.getJSONObject("error");
							int err_code = errorObject.getInt("err_code");
							final String errorMessage = errorObject.getString("err_msg");
							// Both 0 and 1 count as success; any other code shows the server's
							// err_msg.
							if (err_code == 0 || err_code == 1) {
								progressDialog.dismiss();
								if (type == TYPE_CHANGE_BY_CAPTCHA) {
									Intent intent = new Intent(InputPasswordActivity.this, SetPayPasswordActivity.class);
									intent.putExtra("type", TYPE_CHANGE_BY_CAPTCHA);
									// The hash of the entry is passed on as "oldParam", so the
									// next screen can send it with the new password.
									intent.putExtra("oldParam", pass);
									startActivity(intent);
									animateForward();
								} else if (type == TYPE_CHANGE_BY_PASSWORD) {
									Intent intent = new Intent(InputPasswordActivity.this, SetPayPasswordActivity.class);
									intent.putExtra("type", TYPE_CHANGE_BY_PASSWORD);
									intent.putExtra("oldParam", pass);
									startActivity(intent);
									animateForward();
								} else if (type == TYPE_WITHDRAW) {
									// The server's "obj" replaces the stored token, so the next
									// withdrawal or payment is signed with the new value.
									PreferenceUtils.putString2(InputPasswordActivity.this, "TOKEN", object.getString("obj"));
									Bundle bundle = new Bundle();
									bundle.putInt("type", 3);
									bundle.putString("title", "提现成功");
									bundle.putString("msg", "客服会尽快处理您的申请。如有疑问，请在“更多”中致电客服。");
									bundle.putString("btnString", "确定");
									new WalletTipsWindow(InputPasswordActivity.this, bundle, new WalletTipsWindow.MyDismissListener() {

										@Override
										public void onTipsDismissed() {
											// Result 200 tells the calling screen that the
											// operation succeeded; it is set only once the user
											// dismisses the tip.
											InputPasswordActivity.this.setResult(200);
											InputPasswordActivity.this.finish();
										}

									}).showAtLocation(leftBackView, Gravity.CENTER, 0, 0);

									// The background is dimmed while the tips window is shown.
									setBackgroundAlpha(0.5f);
								} else if (type == TYPE_ORDER_PAY || type == TYPE_CARSHARING_PAY) {
									PreferenceUtils.putString2(InputPasswordActivity.this, "TOKEN", object.getString("obj"));
									T.showLong(InputPasswordActivity.this, "支付成功");
									// The keypad is cleared before the screen closes, so the
									// entered digits do not stay in it.
									keyboardUtil.clear();
									InputPasswordActivity.this.setResult(200);
									InputPasswordActivity.this.finish();
								}
							} else {
								progressDialog.dismiss();
								Bundle bundle = new Bundle();
								bundle.putInt("type", 3);
								bundle.putString("title", "输入信息不正确");
								bundle.putString("msg", errorMessage);
								bundle.putString("btnString", "知道了");
								new WalletTipsWindow(InputPasswordActivity.this, bundle, new WalletTipsWindow.MyDismissListener() {

									@Override
									public void onTipsDismissed() {
										keyboardUtil.clear();
										// The message text is compared exactly; only this text
										// sends the user back to login, after the tip is closed.
										if (TextUtils.equals(errorMessage, "请重新登录")) {
											sendBackLoginBroadcast();
										}
									}

								}).showAtLocation(leftBackView, Gravity.CENTER, 0, 0);
								setBackgroundAlpha(0.5f);
							}
						} catch (JSONException e1) {
							DialogUtil.dismissDialog(context, progressDialog);
							keyboardUtil.clear();
						}
					} else {
						DialogUtil.dismissDialog(context, progressDialog);
						keyboardUtil.clear();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError e) {
					// A network error is handled the same way: the dialog closes, the keypad is
					// cleared, and no message is shown here.
					DialogUtil.dismissDialog(context, progressDialog);
					keyboardUtil.clear();
				}

			});
			if (result == 1) {
				DialogUtil.dismissDialogWithError(context, progressDialog);
				keyboardUtil.clear();
			}
		}
	}

	/***
	 * 发送返回登录广播
	 */
	final void sendBackLoginBroadcast() {
		// The "isToast" extra is false, so receivers are asked not to show a toast.
		sendBroadcast(new Intent().setAction("com.altavio.backLogin").putExtra("isToast", false));
	}

	/**
	 * Used as the button listener of the "log in again" alert in submit.
	 */
	private class BackLoginListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			sendBackLoginBroadcast();
		}

	}

}
