/*
 * Collects a new payment password, its confirmation and a verification code, checks them locally
 * and sends them to the wallet service. The launch intent's type and oldParam decide which extra
 * proof goes with the request. Type 0 adds oldParam as oldCaptcha, type 1 adds it as
 * oldPayPassword, and any other value adds neither. On success the activity sets result code 200
 * and finishes.
 */
package com.altavio.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.MD5;
import com.renrelin.frame.utils.T;
import com.altavio.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPasswordActivity extends BaseActivity implements View.OnClickListener {

	private TextView backText;
	private EditText passwordEdit, confirmEdit, captchaEdit;
	private Button okButton;
	/**
	 * Stays -1 when the intent carries no type; requestSetPassword then sends no old credential.
	 */
	private int type=-1;
	/**
	 * Sent as it is, without hashing, as either the old captcha or the old pay password, depending
	 * on type.
	 */
	private String oldParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);

		Intent intent=getIntent();
		if(intent!=null){
			type=intent.getIntExtra("type",-1);
			oldParam=intent.getStringExtra("oldParam");
		}

		initViews();
		initListeners();
	}

	private void initViews() {
		backText = (TextView) findViewById(R.id.tv_left_back);
		((TextView) findViewById(R.id.tv_right_ok)).setVisibility(View.GONE);

		TextView titleText = (TextView) findViewById(R.id.tv_logo);
		titleText.setText("设置支付密码");
		titleText.setVisibility(View.VISIBLE);
		backText.setVisibility(View.VISIBLE);

		passwordEdit = (EditText) findViewById(R.id.et_password);
		confirmEdit = (EditText) findViewById(R.id.et_password2);
		captchaEdit = (EditText) findViewById(R.id.et_captch);
		okButton = (Button) findViewById(R.id.bt_ok);
	}

	private void initListeners() {
		passwordEdit.requestFocus();
		backText.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			submit();
			break;
		case R.id.tv_left_back:
			finish();
			break;
		}
	}

	/**
	 * Checks the length first, then that both entries match, then the code. When either password
	 * check fails, both password fields are cleared and the first is focused again. For example,
	 * "12345" fails the six-character minimum, and "123456" confirmed as "123457" fails the match.
	 */
	private void submit() {
		String password=passwordEdit.getText().toString();
		String confirmPassword=confirmEdit.getText().toString();
		String captchaStr=captchaEdit.getText().toString();
		if(TextUtils.isEmpty(password)||password.length()<6){
			T.showShort(this,"请输入6位数支付密码");
			passwordEdit.setText("");
			confirmEdit.setText("");
			passwordEdit.requestFocus();
			return;
		}
		if(!TextUtils.equals(password,confirmPassword)){
			T.showShort(this,"两次密码不匹配");
			passwordEdit.setText("");
			confirmEdit.setText("");
			passwordEdit.requestFocus();
		}else if(TextUtils.isEmpty(captchaStr)||captchaStr.length()<6){
			T.showShort(this,"请输入6位数验证码");
			captchaEdit.setText("");
			captchaEdit.requestFocus();
		}else{
			requestSetPassword(password,confirmPassword,captchaStr);
		}
	}

	/**
	 * The password, the confirmation and the captcha are each formatted through the string_pass
	 * resource together with the login name, then MD5-hashed before sending. The confirmation goes
	 * through the same step as the password.
	 */
	private void requestSetPassword(String password,String confirmPassword,String captcha){
		progressDialog = DialogUtil.showProgressDialog(this, "提交中…");
		String key = app.getUserModel().getKey();
		String loginName=app.getUserModel().getLoginName();
		String url = "http://api.example:8082/wallet/walletService.jws?setPayPassword";
		String params= "payPassword=" + MD5.digest(getResources().getString(R.string.string_pass,loginName,password))
				+ "&confirmPayPassword=" + MD5.digest(getResources().getString(R.string.string_pass,loginName,confirmPassword))
				+ "&captcha=" + MD5.digest(getResources().getString(R.string.string_pass,loginName,captcha))+ "&l_key=" + key;
		if(type==0){
			params+="&oldCaptcha="+oldParam;
		}else if(type==1){
			params+="&oldPayPassword="+oldParam;
		}
		Response.Listener<Object> listener = new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				if(response!=null){
					try {
						JSONObject jsonObject=new JSONObject((String) response);
						JSONObject jsonObject1=jsonObject.getJSONObject("error");
						int errorCode=jsonObject1.getInt("err_code");
						String errorMsg=jsonObject1.getString("err_msg");
						// Codes 0 and 1 count as success; any other code shows err_msg from the
						// response.
						if(errorCode==0||errorCode==1){
							progressDialog.dismiss();
							T.showLong(SetPayPasswordActivity.this,"密码设置成功");
							setResult(200);
							finish();
						}else{
							DialogUtil.dismissDialogWithMessage(context,progressDialog,errorMsg);
						}
					} catch (JSONException e) {
						// A response that cannot be parsed dismisses the dialog with an error
						// message, while a null response only dismisses it.
						DialogUtil.dismissDialogWithError(context,progressDialog);
					}
				}else{
					DialogUtil.dismissDialog(context,progressDialog);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				DialogUtil.dismissDialog(context,progressDialog);
			}
		};
		// A return of 1 is treated as an immediate failure, and the dialog closes with an error.
		if (HttpManage.sendRequest(this, url, params, listener, errorListener) == 1) {
			DialogUtil.dismissDialogWithError(context, progressDialog);
		}
	}
}
