/*
 * Intent action strings that senders and receivers of these broadcasts must use exactly as
 * written.
 */
package com.altavio.broadcast;

public interface BroadAction {
	
	//退出群组
	String ACTION_EXIT_GROUP = "com.altavio.action.exitGroup";
	
	//返回登陆界面
	String ACTION_BACK_LOGIN = "com.altavio.backLogin";
	
	//微信支付完成
	String ACTION_WECHAT_PAY_DONE = "com.altavio.wechatPayDone";
	
	//发布成功刷新
	String ACTION_REFRESH_PUBLISH = "com.altavio.refresh_publish";

}
