/*
 * Base class for requests whose reply carries one model under `"obj"`. It registers itself as the
 * `HttpManage` callback when constructed and forwards POST requests with its context. It hands the
 * parsed model to `onModelLoaded`.
 */
package com.altavio.utils.httphelper;

import android.content.Context;

import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.models.AbsModel;
import com.altavio.utils.JSONUtil;

import java.io.FileNotFoundException;
import java.util.Map;

import org.json.JSONObject;

public abstract class GetModelHelper<E extends AbsModel> implements HttpManage.CallBack {

	private HttpManage httpManage;

	public Context context;

	protected Class<E> modelClass;

	public GetModelHelper(Context context, Class<E> modelClass) {
		this.context = context;
		this.modelClass = modelClass;
		this.httpManage = HttpManage.getInstance();
		this.httpManage.setCallBack(this);
	}

	@Override
	public void onSuccess(JSONObject json) throws Exception {
		String key = "obj";
		// `getJSONObject` throws `JSONException` when `"obj"` is absent or not an object. In that
		// case `onSuccess` fails before any parsing and `onModelLoaded` is not called.
		JSONObject dataJson = json.getJSONObject(key);
		E model = JSONUtil.parseModel(json, modelClass, key);
		onModelLoaded(model, dataJson);
	}

	public void postRequest(String requestUrl, String paramsStr) {
		httpManage.postRequest(context, requestUrl, paramsStr);
	}

	public void postRequestWithParams(String requestUrl, Map<String, String> params) {
		httpManage.postRequestWithParams(context, requestUrl, params);
	}

	public void postRequestNoParams(String requestUrl) {
		httpManage.postRequestNoParams(context, requestUrl);
	}

	/**
	 * The second argument is the `"obj"` object, not the whole response as in the list helper.
	 */
	public abstract void onModelLoaded(E model, JSONObject json) throws FileNotFoundException;

}
