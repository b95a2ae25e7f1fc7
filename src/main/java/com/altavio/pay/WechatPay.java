/*
 * Turns a JSON payment description into a WeChat SDK payment request and sends it. If the JSON
 * lacks any required field, nothing is sent; instead it broadcasts a completion intent carrying
 * error code -1.
 */
package com.altavio.pay;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPay {
	private static final String LOG_TAG = "HCDebug" ;
	private IWXAPI api;
	private Context context;
	/**
	 * The app ID is registered with the API before any pay call can send a request.
	 */
	public WechatPay(Context context) {
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
	  	api.registerApp("YOUR_WECHAT_APP_ID");
	  	this.context = context;
	}

	public void pay(String payInfo)
	{
		try {
			JSONObject json = new JSONObject(payInfo);
	        PayReq req = new PayReq();
	        req.appId			= json.getString("appId");//公众号id
	        req.partnerId		=  json.getString("partnerId");//(微信支付商户号)
	        req.prepayId		=  json.getString("prepayId");//(返回的预支付id)
	        req.packageValue	=  json.getString("package");
	        req.nonceStr		= json.getString("nonceStr");//(随机数)
	        req.timeStamp		= json.getString("timeStamp");//(时间戳)
	        req.sign			= json.getString("sign");//(签名)
			api.sendReq(req);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "---微信支付---" + e.getMessage());
			Intent intent = new Intent();
	        intent.setAction("com.altavio.wechatPayDone");
			// -1 marks a local parse failure, and receivers pick this intent up by its action
			// name.
			intent.putExtra("errCode", -1);    
			context.sendBroadcast(intent);
		}

	}
}
