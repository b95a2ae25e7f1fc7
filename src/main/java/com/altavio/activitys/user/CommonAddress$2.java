/*
 * Handles the reply to submitting one common address. type is fixed when the listener is created:
 * 3 means home, and any other value is treated as company. On err_code 0 it shows a success
 * message for that kind and saves the address locally. Otherwise it shows err_msg; parse errors
 * and a null body only close the dialog.
 */
package com.altavio.activitys.user;

import com.android.volley.Response;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

class CommonAddress$2 implements Response.Listener
{

	final CommonAddress activity;
	final int type;

	CommonAddress$2(CommonAddress commonaddress, int i){
		activity = commonaddress;
		type = i;
	}
	
			public void handleResponse(String response)
			{
				if(response != null)
				{
					try
					{
						JSONObject resultJson = new JSONObject(response); //传过来的
						DebugLog.info((new StringBuilder("提交resultJson=")).append(resultJson).toString());
						JSONObject error = resultJson.getJSONObject("error");
						int errCode = error.getInt("err_code");
						if(errCode == 0)
						{
							String string;
							if(type == 3)
								string = "住宅地址提交成功！";
							else
								string = "公司地址提交成功！";
							DialogUtil.dismissDialogWithMessage(activity.context, BaseActivity.loadingDialog, string);
							// Local preferences are written only after the server accepts, so they
							// follow the server state.
							activity.saveAddress(type);
						} else
						{
							String err_msg = error.getString("err_msg");
							DialogUtil.dismissDialogWithMessage(activity.context, BaseActivity.loadingDialog, err_msg);
						}
					}
					catch (JSONException e)
					{
					
					DebugLog.info(e.getMessage());
					DialogUtil.dismissDialog(activity.context, BaseActivity.loadingDialog);
					}
				} else
				{
					DialogUtil.dismissDialog(activity.context, BaseActivity.loadingDialog);
				}
			}

	@Override
	public void onResponse(Object s){
		handleResponse((String)s);
	}




}
