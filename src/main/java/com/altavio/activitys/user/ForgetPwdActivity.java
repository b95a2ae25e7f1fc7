/*
 * Resets a password using a phone number and an SMS captcha. The code button checks for a phone
 * number and a network, runs getCaptChaTask in the background, and prepares a new Timer and
 * Handler for a 60-second button countdown. When the server accepts, MyTimerTask fires on the
 * Timer thread each second and posts tickMessage, so tick updates the button on the main thread
 * and schedules the next tick until it reaches zero. The OK button validates the phone pattern,
 * captcha and a 6–16 character password, then posts the reset and closes the screen on success.
 * onDestroy cancels the timer and drops queued ticks.
 */
package com.altavio.activitys.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.utils.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 *
 */
public class ForgetPwdActivity extends BaseActivity implements OnClickListener {

	private EditText phoneEdit, passwordEdit, codeEdit;

    private Button codeButton;

	private Button okButton;

	private LinearLayout loadingLayout;

	private ImageView loadingImage;

	private TextView descText;
	
	/**
	 * What-code for countdown messages; onDestroy removes any still queued.
	 */
	private final int tickMessage = 0x100;
	
	/**
	 * A new Timer is created on each captcha request after the previous one is cancelled;
	 * onDestroy sets it to null, which stops scheduleTick.
	 */
	private Timer timer;
	
	/**
	 * Start empty and are overwritten from the edits before each request.
	 */
	private String phone="", captcha="", newPassword = "";
	
	private MyTimerTask timerTask;
	
	/**
	 * Seconds left before the code button is enabled again; reset to 60 on each request and when
	 * the countdown ends.
	 */
	private int countdown=60;
	
	private Handler timerHandler;
	
	private static final String TAG = "ForgetPwdActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		initViews();
		bindListeners();
	}

	private void initViews() {
		setTitleText(R.string.forget_pwd);
		phoneEdit = (EditText) findViewById(R.id.et_find_phone);
		codeButton = (Button) findViewById(R.id.btn_code);
		passwordEdit = (EditText) findViewById(R.id.et_find_password);
		codeEdit = (EditText) findViewById(R.id.et_find_code);
		okButton = (Button) findViewById(R.id.btn_find_ok);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		descText = (TextView) findViewById(R.id.tv_desc);
		SystemUtils.showKeyboard(phoneEdit);
	}

	private void bindListeners() {
		codeButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}
	
	/**
	 * 检查电话号码并请求发送验证码
	 */
	private void requestCaptcha() {
		// 拿到电话信息
		phone = phoneEdit.getText().toString().trim();
		// Only emptiness is checked before asking for a captcha; the pattern check runs only on
		// reset.
		if(StringUtil.isEmpty(phone)) {
			T
			.showShort(this, "请输入手机号");
		} else {
			if (DeviceUtil.isNetworkAvailable(this)) {
				// 开始发送验证码的任务
				startCaptchaTask();
				countdown = 60;
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				// Created on the main thread, so tick runs there and may touch the button.
				timerHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case tickMessage:
							tick();
							break;

						default:
							break;
						}
					}
				};
			} else {
				T
						.showShort(this, "数据获取失败，请检查网络后刷新");
			}
		}
		
	}

	/**
	 * 开启验证码的获取任务
	 */
	private void startCaptchaTask() {
		new getCaptChaTask(this).execute();
	}

	/**
	 * Disables the button and shows the starting count; tick takes over from here.
	 */
	public void showCountdown() {
		codeButton.setText("重新获取(" + countdown + ")秒");
		codeButton.setEnabled(false);
	}
	
	/**
	 * Shows the count, then decrements it: showCountdown shows 60, the tick at 1 s shows 60 again
	 * and leaves 59, and the tick that finds 0 restores the label and enables the button.
	 */
	public void tick(){
		if(countdown==0){
			codeButton.setText("获取验证码");
			codeButton.setEnabled(true);
			countdown = 60;
		}else{
			codeButton.setText("重新获取(" + countdown + ")秒");
			countdown--;
			scheduleTick();
		}
	}
	
	/**
	 * One-shot 1000 ms task; the chain continues only because tick calls this again. Does nothing
	 * once the timer is null.
	 */
	public void scheduleTick() {
		if(timer!=null){
			timerTask = new MyTimerTask();
			timer.schedule(timerTask, 1000);
		}
	}
	
	/**
	 * Runs on the Timer's thread, so it only posts a message and leaves the view work to
	 * timerHandler.
	 */
	class MyTimerTask extends TimerTask{
		@Override
		public void run() {
			Message message = new Message();
			message.what = tickMessage;
			timerHandler.sendMessage(message);
		}
	}
	
	/**
	 * 确定重置密码
	 */
	private void validateAndReset() {
		phone = phoneEdit.getText().toString().trim();
		captcha = codeEdit.getText().toString().trim();
		newPassword = passwordEdit.getText().toString().trim();
		if (StringUtil.isEmpty(phone)) {
			T.showShort(this, "请输入手机号");
		} else if(!isValidPhone(phone)) {
			T.showShort(this, "请输入正确手机号");
		} else if (StringUtil.isEmpty(captcha)) {
			T.showShort(this, "请输入验证码!");
		} else if (StringUtil.isEmpty(newPassword)) {
			T.showShort(this, "请输入新密码!");
		} else if (newPassword.length() < 6 || newPassword.length() > 16) {
			showMessage("请输入6-16位密码");
		} else {
			// 执行重置密码操作
			if (DeviceUtil.isNetworkAvailable(this)) {
				// 提交请求
				resetPassword();
			} else {
				T
						.showShort(this, "数据获取失败，请检查网络后刷新");
			}
		}
	}

	private void resetPassword() {
		loadingDialog = DialogUtil.showLoadingDialog(ForgetPwdActivity.this, "提交中…");
		// The new password is sent as both newPassword and confirmPassword.
		int code = HttpManage.request(
				this,
				"http://app.backend.example:8082/user/userService.jws?resetPassword",
				"mobile=" + encode(phone) + "&" + "captcha="
						+ encode(captcha) + "&" + "newPassword=" + encode(newPassword)
						+ "&" + "confirmPassword=" + encode(newPassword),
				new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						if (arg0 != null) {
							try {
								JSONObject json = new JSONObject(arg0);
								JSONObject baseBean = json
										.getJSONObject("error");
								int errorCode = baseBean.getInt("err_code");
								String errorMessage = baseBean.getString("err_msg");
								// Codes 0 and 1 both count as success and close the screen at
								// once; any other code shows err_msg.
								if (errorCode == 0 || errorCode == 1) {
									DialogUtil.dismissDialogWithMessage(context, loadingDialog,"重置密码成功,请重新登录");
									ForgetPwdActivity.this.finish();
								} else {
									DialogUtil.dismissDialogWithMessage(context, loadingDialog,errorMessage);
								}
							} catch (JSONException e) {
								LogUtil.e(TAG,e.getMessage());
								DialogUtil.dismissDialog(context, loadingDialog);
							}
							
						} else {
							DialogUtil.dismissDialog(context, loadingDialog);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						DialogUtil.dismissDialog(context, loadingDialog);
					}
				});
				// The return value is checked right after the request call; 1 dismisses the dialog
				// through the error variant.
				if(code==1){
					DialogUtil.dismissDialogWithError(context, loadingDialog);
				}
	}

	/**
	 * Same UTF-8 form encoding as in the feedback screen; returns the raw string if UTF-8 is
	 * unsupported.
	 */
	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * 校验手机号
	 */
	private boolean isValidPhone(String phone) {
		// Eleven digits starting with 13x, 15x other than 154, 170, 177 or 18x; e.g. "13812345678"
		// matches and "15412345678" does not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(17[0])|(17[7])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard that initViews opened on the phone field.
		SystemUtils.hideKeyboard(phoneEdit);
	}

	@Override
	protected void onDestroy() {
		// Setting timer to null makes later scheduleTick calls no-ops, and removing messages drops
		// any tick already queued.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerHandler != null) {
			timerHandler.removeMessages(tickMessage);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Any tap hides the keyboard before the action runs.
		SystemUtils.hideKeyboard(v);
		switch (v.getId()) {
		case R.id.btn_code:
			requestCaptcha();
			break;

		case R.id.btn_find_ok:
			validateAndReset();
			break;

		default:
			break;
		}
	}
	
	private class getCaptChaTask extends AsyncTask<String, Void, String> {
		/**
		 * Holds the activity passed in and is used for the request and dialog calls.
		 */
		private Context context = null;
		
		public getCaptChaTask(Context context) {
			super();
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Writes the activity's shared loadingDialog, the same field resetPassword uses.
			loadingDialog = DialogUtil.showLoadingDialog(ForgetPwdActivity.this, "请稍候…");
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Blocking call on the background thread; it reads the phone field that requestCaptcha
			// stored.
			String result = HttpManage.request(context,"http://app.backend.example:8082/user/userService.jws?sendCaptcha&mobile="+phone);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result dismisses through the error variant and no countdown starts.
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					JSONObject baseBean = json
							.getJSONObject("error");
					int errorCode = baseBean.getInt("err_code");
					String errorMessage = baseBean.getString("err_msg");
					if (errorCode == 0 || errorCode == 1) {
						// The countdown starts only when the server accepts; on any other code the
						// button stays enabled.
						showCountdown();
						scheduleTick();
						DialogUtil.dismissDialogWithMessage(context, loadingDialog,"验证码已发送到你的手机，请注意查收");
					} else {
						DialogUtil.dismissDialogWithMessage(context, loadingDialog,errorMessage);
					}
				} catch (JSONException e) {
					LogUtil.e(TAG,e.getMessage());
					DialogUtil.dismissDialog(context, loadingDialog);
				}
				
			} else {
				DialogUtil.dismissDialogWithError(context, loadingDialog);
			}
		}

	}
}
