/*
 * Handles a failed password-change request by closing the shared loading dialog without any
 * message; the form fields keep their input.
 */
package com.altavio.activitys.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;

class ChangePwdActivity$3
  implements Response.ErrorListener
{

	final ChangePwdActivity activity;
	
	ChangePwdActivity$3(ChangePwdActivity changepwdactivity){
		activity = changepwdactivity;
	}
    
    @Override
    public void onErrorResponse(VolleyError error)
    {
        DialogUtil.dismissDialog(activity.context, BaseActivity.loadingDialog);
    }
}
