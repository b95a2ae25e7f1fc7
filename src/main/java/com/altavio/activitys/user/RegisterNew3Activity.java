/*
 * Final step of a sign-up flow: it takes the phone, password, captcha, name, gender, photo, invite
 * code and birthday passed in the starting Intent, lets the user pick up to five labels in a grid,
 * and posts everything as a multipart form when the finish button is tapped. submit joins the
 * chosen labels into labelsCsv before starting RegistTask, because the background request reads
 * that field. The task shows a loading dialog, runs uploadMultipart off the main thread, and on
 * success stores the credentials and opens the login screen. selectedLabels is shared by the grid
 * adapter and submit.
 */
package com.altavio.activitys.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.activitys.LoginNewActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class RegisterNew3Activity extends BaseActivity implements OnClickListener {

	private Button finishButton;
	/**
	 * Comma-separated labels that initViews copies into selectedLabels; an empty value leaves
	 * every label unchecked at start.
	 */
	private String initialLabels = "";
	/**
	 * 手机号
	 */
	String phone;
	/**
	 * 验证码
	 */
	private String captchaCode;
	/**
	 * 用户名
	 */
	String userName;
	/**
	 * 性别
	 */
	int gender;
	/**
	 * 头像
	 */
	Bitmap photo;
	/**
	 * The labels the user has checked; LabelAdapter adds and removes entries and caps the list at
	 * five, and submit reads it in insertion order.
	 */
	List<String> selectedLabels;
	/**
	 * Built by submit just before the task starts and sent as the "label" parameter.
	 */
	String labelsCsv;
	/**
	 * 密码
	 */
	String password;
	/**
	 * 邀约码
	 */
	String inviteCode;

	String birthday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_new_3);

		// initViews must run first because bindListeners uses finishButton, which initViews looks
		// up.
		initViews();
		bindListeners();

	}

	private void bindListeners() {
		finishButton.setOnClickListener(this);
	}

	private void initViews() {
		setTitleText(R.string.register_new_3);
		finishButton = (Button) findViewById(R.id.btn_finish);
		finishButton.setVisibility(View.VISIBLE);
		// Created before the adapter is attached, since getView reads it to set each button's
		// checked state.
		selectedLabels = new ArrayList<>();
		if (!TextUtils.isEmpty(initialLabels)) {
			String[] initialLabelsArray = initialLabels.split(",");
			Collections.addAll(selectedLabels, initialLabelsArray);
		}
		((GridView) findViewById(R.id.gv_labels)).setAdapter(new LabelAdapter());

		// 获取从上一个页面传来的注册信息
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		password = intent.getStringExtra("password");
		captchaCode = intent.getStringExtra("code");
		// If no photo extra is present this is null; compressToLimit then catches the failure and
		// the file part is sent with no bytes.
		photo = intent.getParcelableExtra("photo");

		// Gender falls back to 1 when the extra is missing.
		gender = intent.getIntExtra("gender", 1);
		userName = intent.getStringExtra("name");
		inviteCode = intent.getStringExtra("invite_code");
		birthday = intent.getStringExtra("birthday");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			// 上传用户资料到服务器，包括手机号、密码、用户名、性别、年龄、头像、标签等信息
			// 拼接已选中的标签
			submit();
			break;
		case R.id.tv_right_ok:
			openActivity(LoginNewActivity.class);
			break;
		}
	}

	private void submit() {
		int size = selectedLabels.size();
		StringBuilder labelsCsvBuilder = new StringBuilder();
		// Example: ["a","b","c"] gives "a,b,c", since the comma is skipped after the last item; no
		// selection gives an empty string.
		for (int i = 0; i < size; i++) {
			String label = selectedLabels.get(i);
			labelsCsvBuilder.append(label);
			if (i != size - 1)
				labelsCsvBuilder.append(",");
		}
		labelsCsv = labelsCsvBuilder.toString();
		// 提交注册之前先禁用按钮，防止重复提交
		finishButton.setEnabled(false);
		new RegistTask().execute();
	}

	private class RegistTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... args) {
			// 请求接口
			HashMap<String, String> requestParams = new HashMap<>();
			requestParams.put("mobile", phone);
			// The name is trimmed of surrounding spaces; age is always sent blank and the channel
			// is fixed, the same value reported to analytics on success.
			requestParams.put("fullName", userName.trim());
			requestParams.put("gender", gender + "");
			requestParams.put("age", "");
			requestParams.put("password", password);
			requestParams.put("captcha", captchaCode);
			requestParams.put("label", labelsCsv);
			requestParams.put("invitationCode", inviteCode);
			requestParams.put("birthday", birthday);
			requestParams.put("promoteChannel", "114_01");
			// A null result means the request or the JSON parsing failed, which onPostExecute
			// shows as a failure.
			JSONObject reponse = uploadMultipart(
					"http://api.example:8082/user/userService.jws?register", requestParams,
					photo);
			return reponse;
		}

		@Override
		protected void onPreExecute() {
			// 显示对话框
			super.onPreExecute();
			// The dialog is kept in a field so that onPostExecute can dismiss it on every outcome.
			loadingDialog = DialogUtil.showLoadingDialog(context, "提交中…");
			loadingDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			// 对注册结果进行处理，失败时显示错误信息
			super.onPostExecute(jsonObject);
			if (jsonObject == null) {
				DialogUtil
						.dismissDialogWithMessage(context, loadingDialog, "注册失败");
				finishButton.setEnabled(true);
				return;
			}
			try {
				// A response without "error" or its keys throws JSONException, handled below as
				// bad data. Codes 0 and 1 both count as success; any other code shows err_msg and
				// re-enables the button.
				JSONObject errorObject = jsonObject.getJSONObject("error");
				int errorCode = errorObject.getInt("err_code");
				if (errorCode != 0 && errorCode != 1) {
					String error = errorObject.getString("err_msg");
					DialogUtil.dismissDialogWithMessage(context, loadingDialog, error);
					finishButton.setEnabled(true);
					return;
				}
				// 保存用户登录信息到配置文件
				PreferenceUtils.putString2(context, "loginname", phone);
				PreferenceUtils.putString2(context, "loginPassword", password);

				DialogUtil.dismissDialogWithMessage(context, loadingDialog,
						"注册成功，请登录");
				// 友盟统计注册成功的用户
				MobclickAgent.onEvent(RegisterNew3Activity.this, "registed", "114_01");
				// 成功即打开登陆页面
				Intent intent = new Intent(context, LoginNewActivity.class);
				startActivity(intent);
				finishOthers();
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.dismissDialogWithMessage(context, loadingDialog,
						"数据有误");
				finishButton.setEnabled(true);
			}
		}

	}

	/**
	 * When a message arrives, opens the login screen with all registration fields as extras and
	 * closes this activity; the message content is not read.
	 */
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent intent = null;

			// 跳转至登录页面
			intent = new Intent(context, LoginNewActivity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("passWord", password);
			intent.putExtra("userNickName", userName);
			intent.putExtra("gender", gender);
			intent.putExtra("userPhoto", photo);
			intent.putExtra("label", labelsCsv);
			intent.putExtra("invite_code", inviteCode);
			intent.putExtra("birthday", birthday);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Writes each entry of params as its own form-data part, then the photo as the part
	 * "userPhoto", then reads the whole response and parses it as JSON. Any exception is logged
	 * and null is returned; the connection is disconnected in finally on every path.
	 */
	@SuppressWarnings("deprecation")
	private JSONObject uploadMultipart(final String url,
			final HashMap<String, String> params, final Bitmap photo) {
		HttpURLConnection conn = null;
		try {
			URL uri = new URL(url);
			// This system property applies to every HttpURLConnection in the process, not only
			// this one.
			System.setProperty("http.keepAlive", "false");
			conn = (HttpURLConnection) uri.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(100000);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// The boundary "******" must match the delimiter written before each part and the
			// closing "--******--".
			conn.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + "******");
			conn.connect();

			final BufferedOutputStream bos = new BufferedOutputStream(
					conn.getOutputStream(), 8192);
			// 传文字
			// 参数键值对形式
			Iterator<String> it = params.keySet().iterator();
			// 绑定参数数据流
			while (it.hasNext()) {
				String key = it.next();
				String value = params.get(key);
				// Each part is "--******", a header naming the field, a blank line, then the
				// value. HashMap order makes the part order unspecified, and a null value is
				// written as the text "null" by string concatenation.
				bos.write(("--" + "******" + "\r\n"
						+ "Content-Disposition: form-data;" + "name=\""
						+ key + "\"" + "\r\n" + "\r\n" + value + "\r\n")
						.getBytes());
			}
			// 参数值形式
			// 绑定参数数据流
			while (it.hasNext()) {
				String key = it.next();
				String value = params.get(key);
				bos.write((";" + key + "=" + value).getBytes());
			}
			// This delimiter opens the photo part written next.
			bos.write(("--" + "******" + "\r\n").getBytes());
			// 传图
			bos.write(("Content-Disposition: form-data;"
					+ " name=\"userPhoto\"; filename=\"imgFile.jpeg\""
					+ "\r\n").getBytes());
			bos.write(("Content-Type: application/octet-stream" + "\r\n" + "\r\n")
					.getBytes());

			// 压缩到1兆之内
			ByteArrayInputStream is = compressToLimit(photo, 1024);
			byte[] buf = new byte[512];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			// The CRLF ends the file data; the trailing "--" marks the final boundary.
			bos.write("\r\n".getBytes());
			bos.write(("--" + "******" + "--" + "\r\n").getBytes());
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 缓冲输出流
			bos.flush();

			try {
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 读取返回数据
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			StringBuffer strBuf = new StringBuffer();
			String line = null;

			// readLine drops line terminators, so the lines are joined with no separator before
			// parsing.
			while ((line = reader.readLine()) != null) {
				strBuf.append(line);
			}

			reader.close();
			JSONObject result = new JSONObject(strBuf.toString());
			return result;
		} catch (Exception e) {
			LogUtil.error("HCDebug", e.getMessage());
		} finally {
			// 释放资源
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * Compresses at quality 100, then while the size in whole kilobytes is above maxSize,
	 * recompresses at options and lowers it by 10; the first pass uses 100 again, then 90, 80 and
	 * so on. Integer division means 1024.9 KB counts as 1024 and passes a 1024 limit. On an
	 * exception it returns whatever bytes the stream holds, which may be none.
	 */
	private ByteArrayInputStream compressToLimit(Bitmap image, int maxSize) {
		int options = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			while (baos.toByteArray().length / 1024 > maxSize) {
				baos.reset(); // 重置baos即清空baos
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);
				options -= 10;// 每次都减少10
			}
			LogUtil.error("System.out", "===" + baos.toByteArray().length / 1024);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * Shows the labels from R.array.label as toggle buttons in the grid; item ids are the
	 * positions.
	 */
	class LabelAdapter extends BaseAdapter {
		private String[] labels;

		public LabelAdapter() {
			labels = getResources().getStringArray(R.array.label);
		}

		@Override
		public int getCount() {
			return labels.length;
		}

		@Override
		public Object getItem(int position) {
			return labels[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New cells cache their RadioButton in a ViewHolder tag so recycled cells skip
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_grid_labels, null);
				holder = new ViewHolder();
				holder.button = (RadioButton) convertView
						.findViewById(R.id.rb_label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String label = labels[position];
			holder.button.setText(label);
			// The checked state is reset from selectedLabels on every bind, because a recycled
			// cell keeps the state of the label it showed before.
			if (selectedLabels.contains(label)) {
				holder.button.setChecked(true);
			} else {
				holder.button.setChecked(false);
			}
			// Taps on the cell toggle the button by hand and keep selectedLabels in step, matching
			// by label text. When five labels are already checked, a further tap only shows a
			// toast and leaves the button unchecked.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RadioButton cb = (RadioButton) v
							.findViewById(R.id.rb_label);
					if (cb.isChecked()) {
						cb.setChecked(false);
						selectedLabels.remove(cb.getText().toString());
					} else {
						if (selectedLabels.size() < 5) {
							cb.setChecked(true);
							selectedLabels.add(cb.getText().toString());
							LogUtil.debug("HCDebug",
									"-----size=" + selectedLabels.size());
						} else {
							T.showLong(context, "最多选择5个标签哦~~");
						}
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			RadioButton button;
		}
	}
}
