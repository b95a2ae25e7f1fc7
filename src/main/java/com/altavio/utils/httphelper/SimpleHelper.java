/*
 * Minimal callback base that binds to `HttpManage.getInstance()` when constructed and forwards
 * POST requests with its context. Unlike the list and model helpers, it does no parsing and leaves
 * every callback method to subclasses.
 */
package com.altavio.utils.httphelper;

import android.content.Context;

import com.renrelin.frame.httpUtils.HttpManage;

import java.util.Map;

public abstract class SimpleHelper implements HttpManage.CallBack {

	Context context;
	private HttpManage httpManage;

	public SimpleHelper(Context context) {
		this.context = context;
		this.httpManage = HttpManage.getInstance();
		this.httpManage.setCallBack(this);
	}

	public void postRequest(String requestUrl, String paramsStr) {
		httpManage.postRequest(context, requestUrl, paramsStr);
	}

	public void postRequestWithParams(String requestUrl, Map<String, String> params) {
		httpManage.postRequestWithParams(context, requestUrl, params);
	}

}
