/*
 * Turns org.json objects into models: a status model from an "error" object, and AbsModel
 * subclasses created by reflection and filled by setDatas, either a single one from a named key or
 * a list from an array. Each model class needs a public no-argument constructor.
 */
package com.altavio.utils;

import com.renrelin.frame.models.AbsModel;
import com.altavio.models.ErrorModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	public static ErrorModel parseErrorModel(JSONObject json) throws Exception{
		ErrorModel model = new ErrorModel();
		JSONObject errorJson = json.getJSONObject("error");
		int error_code = errorJson.getInt("err_code");
		model.setMessage(errorJson.getString("err_msg"));
		// Codes 0 and 1 both count as success, and any other code, for example 2, is a failure; a
		// missing "error", "err_code" or "err_msg" key throws.
		if(error_code == 0 || error_code == 1){
			model.setSuccess(true);
		}else{
			model.setSuccess(false);
		}
		return model;
	}
	
	public static <E extends AbsModel> E parseModel(JSONObject json, Class<E> cls, String key)throws Exception{
		E model = cls.newInstance();
		JSONObject dataJson = json.getJSONObject(key);
		model.setDatas(dataJson);
		return model;
	}
	public static <E extends AbsModel> ArrayList<E> parseModelList(JSONObject json, Class<E> cls, String key)throws JSONException{
		ArrayList<E> modelList = new ArrayList<E>();
		JSONArray jsonArray = null;
		// A missing key throws JSONException to the caller, while a failing element is only
		// printed and skipped, so the list can be shorter than the array.
		jsonArray = json.getJSONArray(key);
		for(int i = 0; i < jsonArray.length(); i++){
			try {
				E model = cls.newInstance();
				JSONObject dataJson = jsonArray.getJSONObject(i);
				model.setDatas(dataJson);
				modelList.add(model);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return modelList;
	}
	
	public static <E extends AbsModel> ArrayList<E> parseModelArray(String json, Class<E> cls){
		ArrayList<E> modelList = null;
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonArray = null;
		}
		// Returns null rather than an empty list when the text is not a JSON array or is "[]";
		// failing elements are skipped.
		if(jsonArray != null && jsonArray.length() > 0){
			int size = jsonArray.length();
			modelList = new ArrayList<E>(size);
			for(int i = 0; i < size; i++){
				try {
					E model = cls.newInstance();
					JSONObject dataJson;
					dataJson = jsonArray.getJSONObject(i);
					model.setDatas(dataJson);
					modelList.add(model);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return modelList;
	}
		
}
