/*
 * Base class for requests whose reply carries a list of models. The constructor registers the
 * instance as the callback of the `HttpManage` object returned by `getInstance()`. The post
 * methods forward requests with the stored context. On success, the `"list"` entry is parsed into
 * `modelClass` instances and passed with the full response to `onListLoaded`.
 */
package com.altavio.utils.httphelper;

import android.content.Context;

import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.models.AbsModel;
import com.altavio.utils.JSONUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public abstract class GetListHelper<E extends AbsModel> implements HttpManage.CallBack {

	private HttpManage httpManage;

	protected Context context;

	private Class<E> modelClass;

	public GetListHelper(Context context, Class<E> modelClass) {
		this.context = context;
		this.modelClass = modelClass;
		this.httpManage = HttpManage.getInstance();
		this.httpManage.setCallBack(this);
	}

	@Override
	public void onSuccess(JSONObject json) throws Exception {
		String key = "list";
		// Parsing is left to `JSONUtil`, which gets the whole response and the key. The subclass
		// still receives the untouched response `json`, so it can read fields beside the list.
		ArrayList<E> list = JSONUtil.parseModelList(json, modelClass, key);
		onListLoaded(list, json);
	}

	public void postRequest(String requestUrl, String paramsStr) {
		httpManage.postRequest(context, requestUrl, paramsStr);
	}

	public void postRequestWithParams(String requestUrl, Map<String, String> params) {
		httpManage.postRequestWithParams(context, requestUrl, params);
	}

	public abstract void onListLoaded(ArrayList<E> list, JSONObject json);

}
