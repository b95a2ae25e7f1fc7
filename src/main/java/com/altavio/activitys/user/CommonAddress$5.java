/*
 * Ignores failures of the address-list request. loadLocalAddresses is not reached on this path, so
 * stored addresses are not shown.
 */
package com.altavio.activitys.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class CommonAddress$5 implements Response.ErrorListener
{
	final CommonAddress activity;

	CommonAddress$5(CommonAddress commonaddress){
		activity = commonaddress;
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

}
