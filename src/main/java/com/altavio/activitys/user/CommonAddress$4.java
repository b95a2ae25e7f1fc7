/*
 * Parses the server's common-address list, mirrors it into preferences, then refreshes the screen
 * through loadLocalAddresses. Each entry becomes a CommonAddressModel. Entries of type "1" with a
 * name fill the home keys, type "2" fills the company keys, and all others are skipped. Values use
 * the name#lat,lng layout that loadLocalAddresses splits.
 */
package com.altavio.activitys.user;

import android.text.TextUtils;

import com.android.volley.Response;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.altavio.models.CommonAddressModel;

import org.json.JSONArray;
import org.json.JSONObject;

class CommonAddress$4 implements Response.Listener
{
	final CommonAddress activity;

	CommonAddress$4(CommonAddress commonaddress){
		activity = commonaddress;
	}
	
	public void parseAddressList(String response){
		if(response != null){
			try{
			LogUtil.debug("HCDebug", (new StringBuilder()).append("---MainActivity---addressResult:").append(response).toString());
			JSONObject resultJson = new JSONObject(response);
			JSONObject error = resultJson.getJSONObject("error");
			int errcode = error.getInt("err_code");
			// Codes 0 and 1 both accept the list; any other code leaves preferences and views
			// untouched.
			if(errcode == 0 || errcode == 1){
			JSONArray addressList = resultJson.getJSONArray("list");
			for(int i = 0; i < addressList.length();i++){
			CommonAddressModel commonAddressModel = new CommonAddressModel();
			commonAddressModel.setDatas(addressList.getJSONObject(i));
			// Example: name "A,B", latitude 31.2 and longitude 121.5 give "A,B#31.2,121.5". If
			// several entries share a type, the last one overwrites the others.
			if("1".equals(commonAddressModel.getAddressType()) && !(TextUtils.isEmpty(commonAddressModel.getAddressName()))){
			String str = (new StringBuilder()).append(commonAddressModel.getAddressName()).append("#").append(commonAddressModel.getLatitude()).append(",").append(commonAddressModel.getLongitude()).toString();
			LogUtil.debug("HCDebug", (new StringBuilder()).append("---MainActivity---addressResult---home:").append(str).toString());
			PreferenceUtils.putString2(activity, "home", str);
			PreferenceUtils.putString2(activity, "home_detail_add", commonAddressModel.getAddressDetail());
			}else if("2".equals(commonAddressModel.getAddressType()) && !(TextUtils.isEmpty(commonAddressModel.getAddressName()))){
			String str = (new StringBuilder()).append(commonAddressModel.getAddressName()).append("#").append(commonAddressModel.getLatitude()).append(",").append(commonAddressModel.getLongitude()).toString();
			LogUtil.debug("HCDebug", (new StringBuilder()).append("---MainActivity---addressResult---company:").append(str).toString());
			PreferenceUtils.putString2(activity, "company", str);
			PreferenceUtils.putString2(activity, "company_detail_add", commonAddressModel.getAddressDetail());
			}
			
			}
			// Runs after the loop, so the views also show records already stored locally when the
			// list has no usable entries.
			activity.loadLocalAddresses();
			
			}
			
			}catch(Exception e){
			LogUtil.error("HCDebug", e.getMessage());
			// A parse error still shows whatever is already in preferences.
			activity.loadLocalAddresses();
			}
		}
		
	}

	@Override
	public void onResponse(Object response) {
		this.parseAddressList((String) response);

	}
}
