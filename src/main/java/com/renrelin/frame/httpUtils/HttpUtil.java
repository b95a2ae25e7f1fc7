/*
 * Sends one GET or POST per call through a new DefaultHttpClient with a 15 s connect and 5 s read
 * timeout, and wraps the URL, status code and body bytes in an HttpResponseModel. A static cookie,
 * when non-null, is sent as the Cookie header on GET requests. Both methods return null on a
 * non-200 status or any exception. They run release in finally, which shuts down the client and
 * removes this instance from HttpManage. Request state is kept in instance fields and read back
 * through getResponseModel.
 */
package com.renrelin.frame.httpUtils;

import android.content.Context;

import com.renrelin.frame.models.HttpResponseModel;
import com.renrelin.frame.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * 用HttpClient发POST或GET请求，将返回结果封装成HttpResponseModel
 *
 */
public class HttpUtil {

	/**
	 * 日志TAG
	 */
	private final String logTag = "HttpUtil";
	/**
	 * 超时时间
	 */
	private final int CONNECT_TIMEOUT = 15 * 1000;
	/**
	 * 传输超时时间
	 */
	private final int SOCKET_TIMEOUT = 5 * 1000;
	/**
	 * Static, so every instance shares it; getCookie and clearCookie read and reset it.
	 */
	private static String cookie = null;
	private HttpClient httpClient;
	
	/**
	 * http返回流
	 */
	private InputStream responseStream = null;
	/**
	 * 字节流
	 */
	private ByteArrayOutputStream byteStream = null;
	/**
	 * 返回Model
	 */
	HttpResponseModel responseModel = null;
	
	/**
	 * 判断是否执行过,仅当执行过,才关闭资源
	 */
	private boolean executed = false;
	
	/**
	 * 发送GET请求
	 *
	 * 
	 * @param url
	 *            请求地址
	 * @return 返回Model
	 */
	protected HttpResponseModel doGet(Context content, String url) {
		LogUtil.info(logTag, url);
		// The model is created before the request, so after a non-200 status returns null,
		// getResponseModel still gives it back with the status code set.
		responseModel = new HttpResponseModel();
		responseModel.setUrl(url);
		try {
			httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), SOCKET_TIMEOUT);
			// The timestamp parameter makes each request URL distinct; it starts with &, so it
			// joins a query string already present in url.
			HttpGet httpRequest = new HttpGet(url + "&r=" + System.currentTimeMillis());
			if (cookie != null) {
				httpRequest.setHeader("Cookie", cookie);
			}

			// 发送请求
			HttpResponse response = httpClient.execute(httpRequest);
			// Tells release that a client and streams now exist to clean up.
			executed = true;
			int stateCode = response.getStatusLine().getStatusCode();
			responseModel.setStateCode(stateCode);
			if (stateCode != HttpStatus.SC_OK) {
				LogUtil.warn("HttpUtil", "请求数据失败:" + url + ",stateCode:" + stateCode);
				return null;
			}
			// 读取返回流
			InputStream contentStream = response.getEntity().getContent();
			byteStream = new ByteArrayOutputStream();
			this.copyStream(contentStream, byteStream);
			responseModel.setContent(byteStream.toByteArray());

		} catch (Exception e) {
			LogUtil.debug(logTag, "请求数据失败:" + url);
			LogUtil.warn(logTag, e);
			return null;
		} finally {
			this.release();
		}
		return responseModel;
	}

	/**
	 * 发送POST请求
	 *
	 * 
	 * @param url
	 *            请求地址
	 * @param props
	 *            需提交的参数对 (propName=propValue&propName=propValue&..)
	 * @return responseModel 返回Model
	 */
	protected HttpResponseModel doPost(Context content, String url, String props) {
		LogUtil.info(logTag, url);
		LogUtil.info(logTag, props);
		responseModel = new HttpResponseModel();
		responseModel.setUrl(url);
		try {
			httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), SOCKET_TIMEOUT);
			HttpPost httpRequest = new HttpPost(url);

			// 设置参数
			String[] propParts = props.split("&");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (String aPropParts : propParts) {
				String[] pair = aPropParts.split("=", 2);
				if (pair.length > 1) {
					params.add(new BasicNameValuePair(pair[0], pair[1]));
				}
			}
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			// 发送请求
			HttpResponse response = httpClient.execute(httpRequest);
			executed = true;
			int statsCode = response.getStatusLine().getStatusCode();
			responseModel.setStateCode(statsCode);
			if (statsCode == HttpStatus.SC_OK) {
				InputStream responseContent = response.getEntity().getContent();
				byteStream = new ByteArrayOutputStream();
				this.copyStream(responseContent, byteStream);
				responseModel.setContent(byteStream.toByteArray());
			} else {
				LogUtil.warn(logTag, "请求数据失败:" + url + ",stateCode:" + statsCode);
				return null;
			}

		} catch (Exception e) {
			LogUtil.warn(logTag, "请求数据失败:" + url);
			LogUtil.warn(logTag, e);
			return null;
		} finally {
			this.release();
		}
		return responseModel;
	}

	/**
	 * 拷贝流
	 *
	 * 
	 * @param in
	 *            输入流
	 * @param out
	 *            输出流
	 */
	private void copyStream(InputStream in, ByteArrayOutputStream out) throws Exception {
		int len = -1;
		// Copies in 1 KB chunks until read returns -1 at end of stream; the input stream is not
		// closed here.
		byte[] tmp = new byte[1024];
		while ((len = in.read(tmp)) != -1) {
			out.write(tmp, 0, len);
		}
		out.flush();
	}

	/**
	 * 获取返回结果
	 *
	 * @return result 结果
	 */
	protected HttpResponseModel getResponseModel() {
		return responseModel;
	}

	/**
	 * 获取cookie
	 *
	 * @return
	 */
	public static String getCookie() {
		return cookie;
	}

	/**
	 * 清除cookie
	 */
	public static void clearCookie() {
		HttpUtil.cookie = null;
	}

	/*
	 * 释放资源
	 */
	protected void release() {
		// Cleanup runs only after a request has executed, and the flag is reset afterward so a
		// second call does nothing. An IOException from a close is logged and skips the steps
		// after it.
		if (executed) {
			try {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
				if (byteStream != null) {
					byteStream.close();
				}
				if (responseStream != null) {
					responseStream.close();
				}
				HttpManage.remove(this);
			} catch (IOException e) {
				LogUtil.error(logTag, e.getMessage());
			}
			executed = false;
		}
	}
}
