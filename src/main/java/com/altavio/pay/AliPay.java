/*
 * Runs a payment order through the payment SDK's PayTask on a new background thread, then hands
 * the raw result string back to the caller as a Handler message tagged with the caller's chosen
 * what code.
 */
package com.altavio.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

public class AliPay {
	Context context;
	Handler handler;
	int messageWhat;

	/**
	 * context must be an Activity, because pay casts it when it builds the PayTask.
	 */
	public AliPay(Context context, Handler handler, int messageWhat) {
		this.context = context;
		this.handler = handler;
		this.messageWhat = messageWhat;
	}

	// RSA 公钥
	public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5MfNPXp5MGV2XpZ+6s/MGWVgVwMqpkpKWvQcu/aQUfRrDBsuMO0H1ARGrT7S9cAW3MiQRvT4VZNupAGi89USKIr+iABkcApqrsl3wlWbB8H9Q3N5kDozRRhEVFZ10VLASk+SEJS38RiUlFTnSqSlKxucJLKJQY3p32oTP2SIG6QIDAQAB";

	/**
	 * 支付功能
	 */
	public void pay(final String payOrder) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) context);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payOrder);
				// 返回结果给调用页面
				Message message = new Message();
				// The caller tells this reply apart from its other messages by messageWhat, and
				// obj carries the raw result string unparsed.
				message.what = messageWhat;
				message.obj = result;
				handler.sendMessage(message);
			}
		}).start();
	}
	
}
