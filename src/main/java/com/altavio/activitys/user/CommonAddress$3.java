/*
 * Handles a failed address submission by closing the shared loading dialog. The picked address
 * stays on screen, but saveAddress is not called, so preferences are unchanged.
 */
package com.altavio.activitys.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;

class CommonAddress$3 implements Response.ErrorListener
{
	final CommonAddress activity;
	
	CommonAddress$3(CommonAddress commonaddress){
		activity = commonaddress;
	}

    @Override
    public void onErrorResponse(VolleyError error)
    {
        DialogUtil.dismissDialog(activity.context, BaseActivity.loadingDialog);
    }
}
