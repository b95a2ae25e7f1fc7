/*
 * Builds each asynchronous call as a string request whose body is the form-encoded params, and
 * runs each synchronous call through an HttpUtil that is registered before and removed in finally.
 * The many public names are aliases that end in enqueue or in the two sync methods. For the
 * instance face, postRequest feeds a Volley answer, a Volley error or a no-network result into one
 * CallBack, and handleAnswer chooses between onSuccess and onFailure. uploadImages writes its own
 * multipart body over HttpURLConnection.
 */
package com.renrelin.frame.httpUtils;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.renrelin.frame.models.HttpResponseModel;
import com.renrelin.frame.utils.LogUtil;
import com.zalnovia.utils.CommonUtils;
import com.altavio.handle.VolleyHandler;
import com.altavio.models.ErrorModel;
import com.altavio.utils.JSONUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The app's network helper. Static calls post a "k=v&k=v" form on the app's Volley queue (tagged
 * with the caller's class name, so BaseActivity.finish cancels them) and return 1 when there is no
 * network, 0 when queued; the synchronous forms go through HttpUtil. An instance posts for one
 * CallBack and hands it the answer's JSON when its error code says success.
 */
public class HttpManage {

	private static final String TAG = "HttpManage";
	/**
	 * This message goes to onFailure for no network, Volley errors, and answers that cannot be
	 * parsed or handled.
	 */
	public static final String FAILED = "数据获取失败，请检查网络后刷新";
	/**
	 * Matches text that is already an escape: a percent sign with two hex digits, or a plus sign.
	 */
	private static final Pattern ENCODED = Pattern.compile("%[0-9A-Fa-f]{2}|\\+");
	/**
	 * Holds the HttpUtil objects of synchronous calls in flight; add and remove lock on the list
	 * itself.
	 */
	private static final List<HttpUtil> running = new ArrayList<HttpUtil>();

	/**
	 * When this is null, answers and failures are dropped.
	 */
	private CallBack callBack;

	public interface CallBack {
		void onSuccess(JSONObject json) throws Exception;

		/**
		 * By default the failure fans out, so a CallBack can override onError, onLoadFailed or
		 * both, and both are reached unless onFailure itself is overridden.
		 */
		default void onFailure(String message) {
			onError(message);
			onLoadFailed(message);
		}

		default void onError(String message) {
		}

		default void onLoadFailed(String message) {
		}
	}

	public static HttpManage getInstance() {
		// Each call returns a fresh object, so the callbacks of separate requests never share
		// state.
		return new HttpManage();
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	// ---------------- asynchronous (Volley) ----------------

	public static int request(Context context, String url, String params, Response.Listener<? super String> listener,
			Response.ErrorListener errorListener) {
		// Null params still make a POST with an empty body. The GET form below passes null
		// instead, which leaves getBody returning null.
		return enqueue(context, Request.Method.POST, url, params == null ? "" : params, listener, errorListener);
	}

	public static int request(Context context, String url, Response.Listener<? super String> listener,
			Response.ErrorListener errorListener) {
		return enqueue(context, Request.Method.GET, url, null, listener, errorListener);
	}

	public static int sendRequest(Context context, String url, String params, Response.Listener<? super String> listener,
			Response.ErrorListener errorListener) {
		return request(context, url, params, listener, errorListener);
	}

	public static int sendRequest(Context context, String url, Response.Listener<? super String> listener,
			Response.ErrorListener errorListener) {
		return request(context, url, listener, errorListener);
	}

	public static int post(Context context, String url, String params, Response.Listener<? super String> listener,
			Response.ErrorListener errorListener) {
		return request(context, url, params, listener, errorListener);
	}

	public static int postRequest(Context context, String url, String params, Response.Listener<? super String> listener,
			Response.ErrorListener errorListener) {
		return request(context, url, params, listener, errorListener);
	}

	public static int sendPostRequest(Context context, String url, String params,
			Response.Listener<? super String> listener, Response.ErrorListener errorListener) {
		return request(context, url, params, listener, errorListener);
	}

	public static int sendRequestWithParams(Context context, String url, String params,
			Response.Listener<? super String> listener, Response.ErrorListener errorListener) {
		return request(context, url, params, listener, errorListener);
	}

	private static int enqueue(Context context, int method, String url, final String params,
			final Response.Listener<? super String> listener, Response.ErrorListener errorListener) {
		if (!CommonUtils.isNetworkAvailable(context)) {
			// No request is made and no listener runs, so the caller must act on the 1 itself, as
			// postRequest does.
			return 1;
		}
		LogUtil.info(TAG, url + (params == null ? "" : " <- " + params));
		Request<String> request = new Request<String>(method, url, errorListener) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// The body is read as UTF-8 whatever charset the answer declares.
				return Response.success(new String(response.data, StandardCharsets.UTF_8),
						HttpHeaderParser.parseCacheHeaders(response));
			}

			@Override
			protected void deliverResponse(String response) {
				if (listener != null) {
					listener.onResponse(response);
				}
			}

			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

			@Override
			public byte[] getBody() {
				// Volley calls getBody when it sends the request, so formEncode runs then rather
				// than at enqueue time.
				return params == null ? null : formEncode(params).getBytes(StandardCharsets.UTF_8);
			}
		};
		request.setShouldCache(false);
		// The tag is the calling class's name, the key by which the queued requests of one screen
		// can be cancelled together.
		request.setTag(context.getClass().getName());
		// The first attempt times out after 10 s, with one retry; with backoff multiplier 1,
		// Volley doubles the timeout to 20 s for that retry.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		VolleyHandler.getRequestQueue().add(request);
		return 0;
	}

	/** Encodes each key and value; "%xx" escapes and '+' a caller already wrote stay as they are. */
	static String formEncode(String params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String pair : params.split("&")) {
				// Empty pieces are dropped, so "a=1&&b=2" becomes "a=1&b=2".
				if (pair.length() == 0) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Only the first '=' splits key from value, so "k=a=b" sends the value "a%3Db"; a
				// piece without '=' is escaped whole.
				int eq = pair.indexOf('=');
				if (eq < 0) {
					sb.append(escape(pair));
				} else {
					sb.append(escape(pair.substring(0, eq))).append('=').append(escape(pair.substring(eq + 1)));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported in Java, so this wrap only satisfies the checked
			// exception.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static String escape(String s) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// Example: "a b%20c" keeps "%20" and encodes the runs around it, giving "a+b%20c". A
		// literal '+' is kept too, and form decoding reads it as a space.
		Matcher m = ENCODED.matcher(s);
		int last = 0;
		while (m.find()) {
			sb.append(URLEncoder.encode(s.substring(last, m.start()), "UTF-8")).append(m.group());
			last = m.end();
		}
		return sb.append(URLEncoder.encode(s.substring(last), "UTF-8")).toString();
	}

	// ---------------- synchronous (HttpUtil) ----------------

	/** Synchronous GET: the body, or null on failure. */
	public static String request(Context context, String url) {
		// Registering before the call and removing in finally means the list holds only calls
		// still running, even when doGet throws.
		HttpUtil util = register();
		try {
			return text(util.doGet(context, url));
		} finally {
			remove(util);
		}
	}

	public static String requestSync(Context context, String url) {
		return request(context, url);
	}

	/** Synchronous POST: the body, or null on failure. */
	public static String sendRequest(Context context, String url, String params) {
		HttpUtil util = register();
		try {
			return text(util.doPost(context, url, params));
		} finally {
			remove(util);
		}
	}

	public static String syncRequest(Context context, String url, String params) {
		return sendRequest(context, url, params);
	}

	private static HttpUtil register() {
		HttpUtil util = new HttpUtil();
		synchronized (running) {
			running.add(util);
		}
		return util;
	}

	public static void remove(HttpUtil util) {
		synchronized (running) {
			running.remove(util);
		}
	}

	private static String text(HttpResponseModel model) {
		// A missing answer or body gives null rather than an empty string.
		if (model == null || model.getContent() == null) {
			return null;
		}
		return new String(model.getContent(), StandardCharsets.UTF_8);
	}

	/**
	 * Synchronous multipart POST of text fields and JPEG images; 1 when the server answers success,
	 * else 0.
	 */
	public static int uploadImages(String url, Map<String, String> fields, Map<String, Bitmap> images) {
		return uploadImages(url, fields, images, null);
	}

	/** As above, with the file at audioPath (when there is one) as the part "audio". */
	public static int uploadImages(String url, Map<String, String> fields, Map<String, Bitmap> images, String audioPath) {
		// The boundary separates the parts: each part starts with "--" plus the boundary, and the
		// body ends with the boundary followed by "--".
		String boundary = "----HttpManage" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> e : fields.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
						+ e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
			}
			for (Map.Entry<String, Bitmap> e : images.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
						+ e.getKey() + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				// Bitmaps are compressed straight into the request stream at quality 90, and each
				// part's filename is its key plus ".jpg".
				e.getValue().compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			// A null path, or one that is not a plain file, leaves the audio part out; otherwise
			// the file is read wholly into memory.
			if (audioPath != null && new File(audioPath).isFile()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"audio\"; filename=\"audio.amr\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(Files.readAllBytes(new File(audioPath).toPath()));
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			out.close();
			// Any status other than 200 counts as failure, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return 0;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			// Success follows the JSON answer's error part, not the status alone; a body that is
			// not JSON throws and ends as 0 below.
			ErrorModel error = JSONUtil.parseErrorModel(new JSONObject(body.toString("UTF-8")));
			return error.success ? 1 : 0;
		} catch (Exception e) {
			LogUtil.warn(TAG, e);
			return 0;
		} finally {
			// Disconnect runs on every path, including the early return for a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// ---------------- instance face (one CallBack) ----------------

	public void postRequest(Context context, String url, String params) {
		int code = request(context, url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String body) {
				handleAnswer(body);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.warn(TAG, "" + error);
				fail(FAILED);
			}
		});
		// With no network, enqueue returned 1 before any request existed, so the failure is
		// reported before postRequest returns. Otherwise the CallBack hears back later through
		// Volley's delivery.
		if (code == 1) {
			fail(FAILED);
		}
	}

	public void postRequestWithParams(Context context, String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			try {
				// Keys and values are fully URL-encoded here, with a null value sent as empty.
				// formEncode later sees their %xx escapes and '+' as already escaped and leaves
				// them, so nothing is encoded twice. An '&' inside a value ("a&b" gives "a%26b")
				// therefore cannot split a pair.
				sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				throw new IllegalStateException(ex);
			}
		}
		postRequest(context, url, sb.toString());
	}

	public void postRequestNoParams(Context context, String url) {
		// An empty string rather than null, so the call is still a POST.
		postRequest(context, url, "");
	}

	private void handleAnswer(String body) {
		if (callBack == null) {
			return;
		}
		String message;
		try {
			// An exception from onSuccess is caught together with the parse errors, so a throwing
			// success handler turns into onFailure with FAILED.
			JSONObject json = new JSONObject(body);
			ErrorModel error = JSONUtil.parseErrorModel(json);
			if (error.success) {
				callBack.onSuccess(json);
				return;
			}
			// A server-side failure passes the server's own message on.
			message = error.message;
		} catch (Exception e) {
			LogUtil.warn(TAG, e);
			message = FAILED;
		}
		callBack.onFailure(message);
	}

	private void fail(String message) {
		if (callBack != null) {
			callBack.onFailure(message);
		}
	}
}
