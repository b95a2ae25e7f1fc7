/*
 * Handles the server reply to the password-change request. The body is parsed as JSON, and the
 * error object's err_code chooses between two paths: a success message followed by a delayed
 * logout, or the server's own err_msg. The shared loading dialog is dismissed on every path.
 */
package com.altavio.activitys.user;

import com.android.volley.Response;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;

import org.json.JSONObject;

class ChangePwdActivity$2 implements Response.Listener
{

	final ChangePwdActivity activity;
	
	ChangePwdActivity$2(ChangePwdActivity changepwdactivity){
		activity = changepwdactivity;
	}
	
            public void handleResponse(String response)
            {
                if(response != null)
                {
                    try
                    {
                        JSONObject resultJson = new JSONObject(response);
                        JSONObject error = resultJson.getJSONObject("error");
                        int errCode = error.getInt("err_code");
                        // Both 0 and 1 count as success.
                        if(errCode == 0 || errCode == 1)
                        {
                            DialogUtil.dismissDialogWithMessage(activity.context, BaseActivity.loadingDialog, "密码修改成功！\n 请重新登录!");
                            // The logout is posted 500 ms later so the success message shows
                            // first; 1000 is only the message's what value, which the logout
                            // handler ignores.
                            activity.logoutHandler.sendEmptyMessageDelayed(1000, 500L);
                        } else
                        {
                            String errMsg = error.getString("err_msg");
                            DialogUtil.dismissDialogWithMessage(activity.context, BaseActivity.loadingDialog, errMsg);
                        }
                    }
                    catch(Exception e)
                    {
                        // Any JSON problem, such as a missing error object, err_code or err_msg,
                        // ends in a generic failure message.
                        DialogUtil.dismissDialogWithMessage(activity.context, BaseActivity.loadingDialog, "密码修改失败！");
                    }
                } else
                {
                    // A null body closes the dialog without any message.
                    DialogUtil.dismissDialog(activity.context, BaseActivity.loadingDialog);
                }
            }

    @Override
    public void onResponse(Object response)
    {
        // The cast requires the delivered body to be a String; any other type throws
        // ClassCastException.
        handleResponse((String) response);
    }
}
