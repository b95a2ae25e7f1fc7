/*
 * Collects a problem summary, a feedback body and optional contact details, then posts them
 * URL-encoded together with the logged-in user's key. Tapping a row layout opens the keyboard on
 * that row's field. Submit requires non-empty problem and content and a network connection. It
 * hides the keyboards and calls submit 150 ms later; on a success code, finishHandler closes the
 * screen 1500 ms later. Back also hides the keyboards and waits 150 ms, then confirmExit closes
 * the screen at once only when all three fields are empty, otherwise it asks for confirmation.
 */
package com.altavio.activitys.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.utils.SystemUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity implements OnClickListener {

	EditText problemEdit;
	
	EditText contentEdit;
	
	EditText findYouEdit;
	
	private LinearLayout problemLayout;
	
	private LinearLayout contentLayout;
	
	private LinearLayout findYouLayout;
	
	private TextView submitText;
	
	/**
	 * Trimmed copies of the edits, refreshed in onClick and confirmExit; submit reads these fields
	 * rather than the edits, so they must be captured just before it runs.
	 */
	private String problem, content;
	/**
	 * Optional: no check reads it, so an empty value is still sent as an empty contactInfo
	 * parameter.
	 */
	private String contactInfo="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
		bindListeners();
	}

	private void initViews() {
		setTitleText(R.string.feed_back);
		submitText = (TextView) findViewById(R.id.tv_right_ok);
		submitText.setVisibility(View.VISIBLE);
		submitText.setText(getString(R.string.submit));
		problemEdit = (EditText) findViewById(R.id.et_problem);
		contentEdit = (EditText) findViewById(R.id.et_content);
		findYouEdit = (EditText) findViewById(R.id.et_find_you);
		problemLayout = (LinearLayout) findViewById(R.id.ll_problem);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		findYouLayout = (LinearLayout) findViewById(R.id.ll_find_you);
	}

	private void bindListeners() {
		submitText.setOnClickListener(this);
		findYouLayout.setOnClickListener(this);
		contentLayout.setOnClickListener(this);
		problemLayout.setOnClickListener(this);
		// Replaces the base back behaviour so a half-filled form is not dropped without the check
		// in confirmExit.
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtils.hideKeyboard(contentEdit);
				SystemUtils.hideKeyboard(problemEdit);
				SystemUtils.hideKeyboard(findYouEdit);
				// confirmExit runs 150 ms after the keyboards are asked to hide, not in the same
				// click.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						confirmExit();
					}
				}, 150);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		// Each row layout forwards taps to its own edit, so a tap anywhere in the row opens the
		// keyboard on that field.
		case R.id.ll_content:
			SystemUtils.showKeyboard(contentEdit);
			break;
		
		case R.id.ll_problem:
			SystemUtils.showKeyboard(problemEdit);
			break;
		
		case R.id.ll_find_you:
			SystemUtils.showKeyboard(findYouEdit);
			break;

		case R.id.tv_right_ok:
			// Values are trimmed, so whitespace-only input such as "   " counts as empty below.
			problem = problemEdit.getText().toString().trim();
			content = contentEdit.getText().toString().trim();
			contactInfo = findYouEdit.getText().toString().trim();
			// Problem is checked before content, so only the first missing field is reported.
			if (TextUtils.isEmpty(problem)) {
				showMessage("问题描述不能为空");
			} else if (TextUtils.isEmpty(content)) {
				showMessage("意见反馈不能为空");
			} else {
				// Offline, nothing is sent and the keyboards stay open.
				if (DeviceUtil.isNetworkAvailable(context)) {
					SystemUtils.hideKeyboard(contentEdit);
					SystemUtils.hideKeyboard(problemEdit);
					SystemUtils.hideKeyboard(findYouEdit);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							submit();
						}
					}, 150);
				} else {
					T
							.showShort(this, "数据获取失败，请检查网络后刷新");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Any message finishes the activity; the -1 that submit sends is never read.
	 */
	Handler finishHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 提交反馈内容
	 */
	final void submit() {
		// The shared loadingDialog stays open until a callback or the code check below dismisses
		// it.
		loadingDialog = DialogUtil.showLoadingDialog(FeedBackActivity.this,"提交中…");
		// The key is appended as it is, while the three text values go through encodeParam.
		String key = loginSession.getUserModel().getKey();
		int code = HttpManage.request(
				FeedBackActivity.this,
				"http://app.backend.example:8082/suggestion/suggestionService.jws?create2",
				"description=" + encodeParam(problem) + "&" +
				"content=" + encodeParam(content) + "&" +
				"l_key=" + key + "&"+
				"contactInfo=" + encodeParam(contactInfo),
				new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						// A null body only closes the dialog, with no message.
						if (arg0 != null) {
							try {
								JSONObject json = new JSONObject(arg0);
								JSONObject baseBean = json
										.getJSONObject("error");
								int err_code = baseBean.getInt("err_code");
								// Codes 0 and 1 both count as success; any other code shows the
								// server's err_msg. A missing "error" object or field throws into
								// the catch and shows the generic failure.
								if (err_code == 0 || err_code == 1) {
									DialogUtil.dismissDialogWithMessage(context, loadingDialog,"提交成功");
									// The screen closes 1500 ms after the success message, not at
									// once.
									finishHandler.sendEmptyMessageDelayed(-1, 1500);
								}else{
									String err_msg = baseBean
											.getString("err_msg");
									DialogUtil.dismissDialogWithMessage(context, loadingDialog,err_msg);
								}
							} catch (Exception e) {
								DialogUtil.dismissDialogWithMessage(context, loadingDialog,"提交失败！");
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
		// The return value is checked right after the request call; 1 dismisses the dialog through
		// the error variant.
		if(code==1){
			DialogUtil.dismissDialogWithError(context, loadingDialog);
		}

	}

	/**
	 * UTF-8 form encoding, e.g. "a b&c" becomes "a+b%26c"; on UnsupportedEncodingException the raw
	 * value is returned.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 判断是否需要退出
	 */
	final void confirmExit() {
		// Re-reads all three fields so the emptiness check sees the current text.
		problem = problemEdit.getText().toString().trim();
		content = contentEdit.getText().toString().trim();
		contactInfo = findYouEdit.getText().toString().trim();
		// Any text in any field leads to the confirm dialog, whose listener finishes the activity;
		// with all three empty it finishes with no prompt.
		if (TextUtils.isEmpty(problem) && TextUtils.isEmpty(content) && TextUtils.isEmpty(contactInfo)) {
			finish();
		} else {
			showConfirmDialog(R.string.near_appoint, R.string.cancel_publish,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}, false);
		}
	}
}
