/*
 * A Volley request that passes the response body through unchanged as a byte array, and subclasses
 * handle it in onDataLoaded. On success Volley calls deliverResponse, which goes through
 * notifyListener and the internal listener to onDataLoaded. Callers build the request and then
 * call enqueue or enqueueWithTag, which set the tag and the retry policy before adding the request
 * to the queue.
 */
package com.altavio.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.renrelin.frame.utils.LogUtil;
import com.altavio.handle.VolleyHandler;

/**
 * 下载图片的基类，可根据不同的需求进行改写
 */
public abstract class DownloadRequest extends Request<byte[]> {
	private RequestQueue requestQueue;
	public Context context;
	private final Response.Listener<byte[]> listener;
	
	
	public DownloadRequest(Context context, int method, String url, Response.ErrorListener arg2) {
		super(method, url, arg2);
		this.context = context;
		// The queue is fetched when the request is built, so VolleyHandler must already provide
		// one at that point.
		requestQueue = VolleyHandler.getRequestQueue();
		listener = new Response.Listener<byte[]>() {
			public void onResponse(byte[] datas) {
				deliverData(datas);
			}
			public void deliverData(byte[] datas) {
				onDataLoaded(datas);
			}
		};
		LogUtil.debug("HCVolley", "---BitmapManage---LoadDownloadRequest---url="+url);
	}
	
	/**
	 * 基类的构造方法
	 * @param context
	 * @param url
	 * 		下载的URL
	 * @param errorListener
	 * 		失败时的回调
	 */
	public DownloadRequest(Context context, String url,
			Response.ErrorListener errorListener) {
		this(context, Method.GET, url, errorListener);
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse arg0) {
		Response<byte[]> response = null;
		try {
			// The body bytes are kept as they are, and the cache entry comes from the response
			// headers; any exception becomes an error response, which reaches the error listener.
			response = Response.success(arg0.data, HttpHeaderParser.parseCacheHeaders(arg0));
		} catch(Exception e) {
			response = Response.error(new VolleyError(e.getMessage()));
		}
		return response;
	}

	protected void deliverResponse(byte[] responseBytes) {
		notifyListener(responseBytes);
	}

	protected void notifyListener(byte[] responseBytes) {
		this.listener.onResponse(responseBytes);
	}

	/**
	 * 接受到数据后的回调,数据为byte[]形式
	 * @param datas
	 */
	public abstract void onDataLoaded(byte[] datas);

	/**
	 * 加入请求队列中，tag为context
	 */
	public void enqueue() {
		// The tag is the class name of the stored context, so every request from the same activity
		// class shares one tag and can be cancelled as a group.
		this.setTag(context.getClass().getName());
		// The first attempt gets 10 s and there is one retry; Volley adds the timeout times the
		// 1.0 multiplier, so the retry gets 20 s.
		this.setRetryPolicy(new DefaultRetryPolicy(10000,
				1,
				1.0f));
		requestQueue.add(this);
	}


	/**
	 * 加入请求队列中，tag为建立的标签
	 * @param tag
	 */
	public void enqueueWithTag(String tag) {
		this.setTag(tag);
		// Same policy with 8 s, so the single retry waits up to 16 s.
		this.setRetryPolicy(new DefaultRetryPolicy(8000,
				1,
				1.0f));
		requestQueue.add(this);
	}
}
