/*
 * Defers address submission: each message's what value, 3 for home or 4 for company, is passed to
 * submitAddress.
 */
package com.altavio.activitys.user;

import android.os.Handler;
import android.os.Message;

class CommonAddress$1 extends Handler{
	final CommonAddress activity;
	
	CommonAddress$1(CommonAddress commonaddress){
		activity =  commonaddress;
	}
	
	 @Override
	 public void handleMessage(Message message)
	    {
	    	int i = message.what;
	        activity.submitAddress(i);
	    }
}
