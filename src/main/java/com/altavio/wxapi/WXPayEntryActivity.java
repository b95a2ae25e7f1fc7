/*
 * Receives WeChat payment results and passes them on to the rest of the app as a broadcast. The
 * IWXAPI built in onCreate handles both the launching intent and any later one, and calls back
 * onResp. A pay-type response is rebroadcast with the "com.altavio.wechatPayDone" action and its
 * errCode extra, and then the activity finishes.
 */
package com.altavio.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renrelin.frame.components.BaseActivity;
import com.altavio.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pay_result);
		isCallbackActivity = true;
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        
        api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent() pointing at the newest result.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("HCDebug", "onPayFinish, errCode = " + resp.errCode +",errMsg = " + resp.errStr);
		
		// Responses of any other type are not broadcast; the activity just closes.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intentBro = new Intent();
			intentBro.setAction("com.altavio.wechatPayDone");
			intentBro.putExtra("errCode", resp.errCode);
			sendBroadcast(intentBro);
		}
		
		finish();
	}
	

}
