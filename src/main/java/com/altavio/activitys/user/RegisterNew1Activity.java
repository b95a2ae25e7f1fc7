/*
 * First registration step: collects a phone number, captcha, optional invite code and password,
 * requests an SMS captcha with a 60-second resend countdown, then has the server check the captcha
 * before opening RegisterNew2Activity. The captcha button validates the phone, replaces the timer
 * and runs getCaptChaTask; only a success reply starts the countdown. Each tick is a one-shot
 * TimerTask that posts to tickHandler, whose tickCountdown updates the button and schedules the
 * next tick. The next button validates every field, then requestRegister sets up OSS from the
 * returned credentials and forwards the fields, which sit in shared instance fields that the
 * callbacks read.
 */
package com.altavio.activitys.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.renrelin.frame.utils.TimeUtil;
import com.altavio.R;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.ossserver.FederationToken;
import com.altavio.ossserver.OssUtil;
import com.altavio.utils.SystemUtils;
import com.altavio.utils.httphelper.SimpleHelper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNew1Activity extends BaseActivity implements View.OnClickListener{

	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText inviteCodeEdit;
	private EditText passwordEdit;
	private TextView agreementText;
	private Button nextButton;
	private Button codeButton;
	
	/**
	 * Replaced on each accepted captcha request; scheduleNextTick does nothing while this is null,
	 * so clearing it in onDestroy ends the tick chain.
	 */
	private Timer timer;
	private MyTimerTask timerTask;
	/**
	 * Same code is used to post ticks and to purge pending ones in onDestroy.
	 */
	private final int tickWhat = 0x100;
	/**
	 * Handed to the agreement screen and set back to false on every resume.
	 */
	private boolean agreementFlag = false;
	/**
	 * Seconds left on the resend countdown; reset to 60 once it reaches 0.
	 */
	private int countdown = 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_new_1);
		initViews();
		bindListeners();
	}

	@Override
	protected void onPause() {
		SystemUtils.hideKeyboard(phoneEdit);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer and dropping queued tick messages stops ticks from updating the
		// button after the activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		tickHandler.removeMessages(tickWhat);
		super.onDestroy();
	}
	
	private void initViews() {
		initTitle(R.string.register_new_1);
		phoneEdit = (EditText) findViewById(R.id.et_register_phone);
		codeEdit = (EditText) findViewById(R.id.et_register_code);
		inviteCodeEdit = (EditText) findViewById(R.id.et_invite_code);
		passwordEdit = (EditText) findViewById(R.id.et_register_password);
		agreementText = (TextView) findViewById(R.id.tv_agreement);
		nextButton = (Button) findViewById(R.id.btn_next);
		codeButton = (Button) findViewById(R.id.btn_code);
		SystemUtils.showKeyboard(phoneEdit);
	}
	
	private void bindListeners() {
		findViewById(R.id.ll_register_invite_code).setOnClickListener(this);
		codeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		agreementFlag = false;
	}

	/**
	 * Checks run in order and the first failure shows a toast and stops. Values go into fields
	 * because the request callbacks read them later.
	 */
	private void submitRegister() {
		phone = phoneEdit.getText().toString().trim();
		captcha = codeEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		inviteCode = inviteCodeEdit.getText().toString().trim();
		if (StringUtil.isEmpty(phone)) {
			T.showShort(this, getString(R.string.qr_input_mobile_num));
		} else if (!isValidPhone(phone)) {
			T.showShort(this, getString(R.string.phone_number_wrong));
		} else if (StringUtil.isEmpty(captcha)) {
			T.showShort(this, getString(R.string.enter_checking_code));
		} else if (StringUtil.isEmpty(password)) {
			T.showShort(this, getString(R.string.password_input_prompt));
		} else if (password.length() < 6 || password.length() > 16 ) {
			T.showShort(this, getString(R.string.password_wrong));
		} else {
			if (DeviceUtil.isNetworkAvailable(this)) {
				requestRegister();
			} else {
				T.showShort(this, getString(R.string.netFailed));
			}
		}
	}
	
	// judge is a valid phone number
	private boolean isValidPhone(String phone) {
		// Accepts 11 digits: a three-digit prefix then 8 more. "13812345678" matches through
		// 13[0-9]. "15412345678" fails because the 15 class excludes 4 (and comma). After 14 only
		// 7 is allowed, and after 17 only 0 or 7.
		Pattern phonePattern = Pattern.compile("^((13[0-9])|(14[7])|(15[^4,\\D])|(17[0])|(17[7])|(18[0-9]))\\d{8}$");
		Matcher matcher = phonePattern.matcher(phone);
		return matcher.matches();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any click is handled.
		SystemUtils.hideKeyboard(v);
		switch (v.getId()) {
		case R.id.btn_code:
			requestCaptcha();
			break;
		case R.id.ll_register_invite_code:
			// Makes the invite field focusable first so that tapping its row can give it focus and
			// open the keyboard.
			inviteCodeEdit.setFocusable(true);
			inviteCodeEdit.setFocusableInTouchMode(true);
			inviteCodeEdit.requestFocus();
			inviteCodeEdit.requestFocusFromTouch();
			SystemUtils.showKeyboard(inviteCodeEdit);
			break;
		case R.id.btn_next:
			submitRegister();
			break;
		case R.id.tv_agreement:
			IntentUtil.startActivityWithPoints(this, LetoAgreementWebView.class, false, -1, agreementFlag);
			break;
		case R.id.tv_right_ok:
			openActivity(LoginNewActivity.class);
			break;
		}
	}

	/**
	 *  Get the captcha for the entered phone number
	 */
	private void requestCaptcha() {
		phone = phoneEdit.getText().toString().trim();
		if (StringUtil.isEmpty(phone)) {
			T.showShort(this, getString(R.string.qr_input_mobile_num));
		} else if (!isValidPhone(phone)) {
			T.showShort(this, getString(R.string.phone_number_wrong));
		} else {
			if (DeviceUtil.isNetworkAvailable(this)) {
				sendCaptchaRequest();
				// The old timer is cancelled so that its pending ticks do not run alongside the
				// new chain. The countdown itself starts only in onPostExecute, which runs on the
				// main thread after this timer exists.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer(true);
			} else {
				T.showShort(this, getString(R.string.netFailed));
			}

		}
	}
	
	/**
	 *  Send the captcha request
	 */
	private void sendCaptchaRequest() {
		new getCaptChaTask(this).execute();
	}

	String phone;
	String captcha;
	String password;
	String inviteCode;

	
	/**
	 * Verify the captcha with the server, then continue to the next registration step
	 */
	private void requestRegister() {
		// The same loadingDialog is dismissed in both callbacks.
		loadingDialog = DialogUtil.showLoadingDialog(this, getString(R.string.coding));
		new SimpleHelper(this){

			@Override
			public void onSuccess(JSONObject result) throws Exception {
				loadingDialog.dismiss();
				// Expects obj.sts.credentials in the reply. A missing key throws JSONException out
				// of onSuccess, which is declared to throw.
				JSONObject stsJson = result.getJSONObject("obj").getJSONObject("sts").getJSONObject("credentials");
				String accessKeyId = stsJson.getString("accessKeyId");
				String accessKeySecret = stsJson.getString("accessKeySecret");
				String securityToken = stsJson.getString("securityToken");
				// The expiration string is parsed with this pattern into epoch milliseconds for
				// the FederationToken.
				long longDate = TimeUtil.parseDate("yyyy-MM-dd'T'HH:mm:ss'Z'", 
						stsJson.getString("expiration")).getTime();
				OssUtil.initWithToken(activityContext, new FederationToken(accessKeyId, accessKeySecret,
						securityToken, longDate));
				// 跳转到下一个注册界面
				String serverPath = result.getJSONObject("obj").getString("userPhoto");
				Intent intent = new Intent(activityContext,RegisterNew2Activity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("code", captcha);
				intent.putExtra("invite_code", inviteCode);
				intent.putExtra("password", password);
				intent.putExtra("serverPath", serverPath);
				startActivity(intent);
			}

			@Override
			public void onFailure(String msg) {
				DialogUtil.dismissDialogWithMessage(activityContext, loadingDialog, msg);
			}
		}.postRequest("http://app-server.example:8082/user/userService.jws?checkCaptchaByRegister",
				"mobile="+Uri.encode(phone)+"&captcha="+Uri.encode(captcha)+"&invitationCode="+Uri.encode(inviteCode));
	}
	
	/**
	 *  handles the countdown ticks
	 */
	private Handler tickHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case tickWhat:
				tickCountdown();
				break;
			}
		}
	};

	class MyTimerTask extends TimerTask {

		public MyTimerTask() {
			super();
		}

		@Override
		public void run() {
			// Runs on the Timer's background thread, so it posts a message instead of touching the
			// button.
			Message message = new Message();
			message.what = tickWhat;
			tickHandler.sendMessage(message);
		}
	}

	/**
	 * show the countdown on the code button and disable it
	 */
	public void showCountdown() {
		// Shows the value without decrementing. With 60, this shows 60 and the first tick a second
		// later shows 60 again. The tick at about 60 s shows 1 and sets 0, and the next one
		// re-enables the button, about 61 s after success.
		codeButton.setText(getString(R.string.qr_reget_verify_code) + "(" + countdown + ")" + getString(R.string.time_limit_seconds));
		codeButton.setEnabled(false);
	}

	public void tickCountdown() {
		// Reaching 0 stops rescheduling, which ends the chain and readies the counter for the next
		// request.
		if (countdown == 0) {
			codeButton.setText(getString(R.string.free_get));
			codeButton.setEnabled(true);
			countdown = 60;
		} else {
			codeButton.setText(getString(R.string.qr_reget_verify_code) + "(" + countdown + ")" + getString(R.string.time_limit_seconds));
			countdown--;
			scheduleNextTick();
		}
	}

	/**
	 * Schedules a single run one second ahead; ticks repeat only because each tickCountdown calls
	 * this again.
	 */
	public void scheduleNextTick() {
		if (timer != null) {
			timerTask = new MyTimerTask();
			timer.schedule(timerTask, 1000);
		}
	}
	
	/**
	 *  asynctask ; requests a registration captcha for the entered phone number
	 */
	private class getCaptChaTask extends AsyncTask<String, String, String> {

		/**
		 * Holds the activity, used to show and dismiss dialogs and to send the request.
		 */
		private Context context = null;

		public getCaptChaTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = DialogUtil.showLoadingDialog(context,
					getString(R.string.public_account_waiting));
		}

		@Override
		protected String doInBackground(String... arg0) {
			String url = "http://app-server.example:8082/user/userService.jws?sendCaptchaByRegister";
			// Reads the phone field when the request is sent.
			String body = "mobile=" + phone;
			String result;
			result = HttpManage.sendRequest(context, url, body);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result is reported as a network failure.
			if (null != result) {
				try {
					JSONObject resultObject = new JSONObject(result);
					JSONObject error = resultObject.getJSONObject("error");
					int errCode = error.getInt("err_code");
					String errMsg = error.getString("err_msg");
					// Codes 0 and 1 both count as sent and start the countdown. Any other code
					// shows the server's err_msg, and the button stays usable.
					if (errCode == 0
							|| errCode == 1) {
						showCountdown();
						scheduleNextTick();
						DialogUtil.dismissDialogWithMessage(context, loadingDialog, getString(R.string.have_send));
					} else {
						DialogUtil
								.dismissDialogWithMessage(context, loadingDialog, errMsg);
					}
				} catch (JSONException e) {
					// For malformed JSON or missing error fields, the error is logged and the
					// dialog closed with no message and no countdown.
					L.info(e.getMessage());
					DialogUtil.dismissDialog(context, loadingDialog);
				}
			} else {
				DialogUtil.dismissDialogWithMessage(context, loadingDialog, getString(R.string.netFailed));
			}
		}

	}

}
