/*
 * Sends form parameters, with an optional local audio file, and reports the outcome to an
 * `OnUploadFileListener` on the main thread. `uploadFile` first stores the file through `OssUtil`
 * and posts the remaining parameters with the stored object key added. `uploadInBackground`
 * instead streams the parameters and file bytes as one multipart body on a new thread. Results
 * travel as a `Message` to `handler`: `what` is 1 for success and 0 for failure, with optional
 * `"error_message"` and `"id"` strings.
 */
package com.altavio.utils.httphelper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.renrelin.frame.utils.LogUtil;
import com.altavio.ossserver.OssUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class UploadFileAction {

	/**
	 * Bound to the context's main looper, so `onUploadResult` runs on the UI thread even when the
	 * message is sent from the upload thread.
	 */
	Handler handler;

	/**
	 * Taken from the context when it implements the interface, or set later through `setListener`.
	 * Results that arrive while it is null are dropped.
	 */
	OnUploadFileListener listener;

	public interface OnUploadFileListener {
		void onUploadResult(int resultCode, String errorMsg, String id);
	}

	private Context context;
	private SimpleHelper helper;

	public UploadFileAction(Context context) {
		this.context = context;
		if (context instanceof OnUploadFileListener) {
			this.listener = (OnUploadFileListener) context;
		}

		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// `Bundle.getString` returns null for an absent key. So an empty message, or one
				// carrying a single entry, reaches the listener with null in place of the missing
				// string rather than the `""` default.
				String errorMsg = "";
				String id = "";
				Bundle data = msg.getData();
				if (data != null) {
					errorMsg = data.getString("error_message");
					id = data.getString("id");
				}

				if (listener != null) {
					listener.onUploadResult(msg.what, errorMsg, id);
				}
			}
		};
	}

	public void uploadFile(final String url, HashMap<String, String> params) {
		// Removing `"url"` mutates the caller's map, so the local file path is never sent as a
		// form field.
		String filePath = params.remove("url");
		if (!TextUtils.isEmpty(filePath)) {
			try {
				// The store is asynchronous. The form request goes out only from `onSuccess`, with
				// the stored object key added as `"audioPath"`.
				OssUtil.uploadByPathType(context, filePath, ".amr", OssUtil.PathType.RIDE, new SaveCallback() {

					@Override
					public void onSuccess(String objectKey) {
						params.put("audioPath", objectKey);
						sendUploadRequest(url, params);
					}

					// Progress is ignored, so the listener hears only the final result.
					@Override
					public void onProgress(String objectKey, int byteCount, int totalSize) {

					}

					@Override
					public void onFailure(String errorInfo, OSSException e) {
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.getData().putString("error_message", errorInfo);
						handler.sendMessage(msg);
					}
				});
			} catch (FileNotFoundException e) {
				// A missing file ends with an empty failure message, so the listener gets `what` 0
				// with null strings.
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		} else {
			// With no file path, the parameters are posted at once.
			sendUploadRequest(url, params);
		}
	}

	/**
	 * Each call creates a fresh `SimpleHelper`, which registers itself as the `HttpManage`
	 * callback before posting.
	 */
	final void sendUploadRequest(String url, HashMap<String, String> params) {
		new SimpleHelper(context) {

			@Override
			public void onSuccess(JSONObject json) throws Exception {
				// `optJSONObject` yields null instead of throwing. A reply without `"obj"` still
				// counts as success, just without an `"id"`.
				JSONObject obj = json.optJSONObject("obj");
				if (obj != null) {
					String id = obj.optString("id");
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.getData().putString("id", id);
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(String errorCode) {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.getData().putString("error_message", errorCode);
				handler.sendMessage(msg);
			}
		}.postRequestWithParams(url, params);
	}

	/**
	 * Does blocking network and file I/O, so it runs on its own thread and reports back only
	 * through `handler`.
	 */
	public void uploadInBackground(final String requestUrl, final HashMap<String, String> params) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection con = null;
				String prefix = "--";
				String boundary = "******";
				// Closing delimiter of the multipart body: the boundary wrapped in `"--"` on both
				// sides, then CRLF.
				String endline = prefix + boundary + prefix + "\r\n";
				String twoHyphens = "--";
				String lineEnd = "\r\n";
				int result = 0;
				String errMsg = "";
				String id = "";

				String filePath = params.remove("url");

				try {
					URL url = new URL(requestUrl);

					// This is a process-wide system property, so it affects every later
					// `HttpURLConnection` in the app, not just this one.
					System.setProperty("http.keepAlive", "false");

					con = (HttpURLConnection) url.openConnection();
					con.setDoInput(true);
					con.setDoOutput(true);
					// Only the connect timeout is set, to 100 seconds. Reads use the default.
					con.setConnectTimeout(100000);
					con.setUseCaches(false);
					con.setRequestMethod("POST");
					con.setRequestProperty("Connection", "Keep-Alive");
					con.setRequestProperty("Charset", "UTF-8");
					con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
					con.connect();

					BufferedOutputStream requestStream = new BufferedOutputStream(con.getOutputStream(), 8192);

					// Each field becomes its own part. For key `"a"` and value `"1"` the bytes are
					// `--******`, CRLF, `Content-Disposition: form-data;name="a"`, a blank line,
					// `1`, CRLF. `getBytes()` uses the default charset.
					Iterator<String> iterator = params.keySet().iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append(prefix).append(boundary).append(lineEnd);
						stringBuilder.append("Content-Disposition: form-data;name=\"").append(key).append("\"").append(lineEnd).append(lineEnd);
						stringBuilder.append(params.get(key)).append(lineEnd);
						requestStream.write(stringBuilder.toString().getBytes());
					}

					// shares the iterator above, which is already exhausted, so nothing is written here
					while (iterator.hasNext()) {
						String key = iterator.next();
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append(";").append(key).append("=").append(params.get(key));
						requestStream.write(stringBuilder.toString().getBytes());
					}

					// The file part is named `"audio"` with filename `audio.amr`. Its bytes are
					// copied in 512-byte chunks and followed by CRLF so the closing delimiter
					// starts on its own line.
					if (filePath != null) {
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append(twoHyphens).append(boundary).append(lineEnd);
						stringBuilder.append("Content-Disposition: form-data; name=\"audio\"; filename=\"audio.amr\"").append(lineEnd);
						stringBuilder.append("Content-Type: application/octet-stream").append(lineEnd).append(lineEnd);
						requestStream.write(stringBuilder.toString().getBytes());
						BufferedInputStream fis = new BufferedInputStream(new FileInputStream(filePath));
						try {
							byte[] buffer = new byte[512];

							int nRead;
							while ((nRead = fis.read(buffer)) != -1) {
								requestStream.write(buffer, 0, nRead);
							}

							requestStream.write(lineEnd.getBytes());
						} finally {
							fis.close();
						}
					}

					// The body must be closed before reading the reply, because the response is
					// requested only after the whole request has been written.
					requestStream.write(endline.getBytes());
					requestStream.flush();
					requestStream.close();

					StringBuffer sb = new StringBuffer();
					LogUtil.info("status", con.getResponseCode() + "");
					// `getInputStream` throws `IOException` for error statuses. That lands in the
					// catch block, so `result` stays 0.
					BufferedReader serverResponeStream = new BufferedReader(new InputStreamReader(con.getInputStream()));

					String line;
					while ((line = serverResponeStream.readLine()) != null) {
						sb.append(line);
					}

					serverResponeStream.close();
					LogUtil.info("result", "==" + sb.toString());
					JSONObject json = new JSONObject(sb.toString());
					// The reply must hold an `"error"` object with `"err_code"`, or an exception
					// leaves `result` at 0 with an empty message. `id` may already be filled by
					// then.
					JSONObject errorJson = json.getJSONObject("error");
					JSONObject objJson = json.optJSONObject("obj");
					if (objJson != null)
						id = objJson.optString("id");

					int errCode = errorJson.getInt("err_code");
					// Codes 0 and 1 both count as success. Any other code, for example 2, sends
					// `what` 0 carrying `err_msg`.
					switch (errCode) {
						case 0:
						case 1:
							result = 1;
							break;
						default:
							errMsg = errorJson.getString("err_msg");
							LogUtil.e("HCDebug", "发布顺风车错误：" + errMsg);
					}
				} catch (Exception e) {
					// Exceptions are only logged, so the listener gets `what` 0 with an empty
					// message.
					LogUtil.e("LogUtil", e.getMessage());
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}

				// Runs after the `try` block for every outcome, and always puts both keys, so this
				// path never delivers null strings.
				Message msg = handler.obtainMessage();
				msg.what = result;
				Bundle data = msg.getData();
				data.putString("error_message", errMsg);
				data.putString("id", id);
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Replaces any listener taken from the context. The handler reads this field when a message is
	 * handled, so a listener set before delivery still gets the result.
	 */
	public void setListener(OnUploadFileListener listener) {
		this.listener = listener;
	}

}
