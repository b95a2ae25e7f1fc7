/*
 * Shows one web page in a WebView, with a matching title, chosen from intent extras: a help page
 * picked by "pointNum" when "isUserPoint" is set, otherwise the user agreement, and an activity
 * page, which replaces either of them, when "isAc" is set. titles and HELP_PAGE_KEYS are parallel
 * arrays indexed by the same pointNum. A progress dialog is created before the layout and closed
 * when the page finishes loading or fails.
 */
package com.altavio.activitys.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.altavio.R;

public class LetoAgreementWebView extends BaseActivity implements View.OnClickListener{
	private WebView webView=null;
	private TextView backView=null;
	private TextView titleView=null;
	private ProgressDialog loadingDialog=null;
	private String[] titles=null;
	private String url="http://contents.service.example/services/yhxy";
	/**
	 * Position i must match position i of titles; adding a help page means adding an entry to both
	 * arrays at the same place.
	 */
	private static final String[] HELP_PAGE_KEYS = new String[] { "xszn", "czzn", "ckzn", "jfgz", "bxsm", "zfytx", "zcfg", "user_xcc", "role_jf", "role_cancelride", "qa", "banklist","role_zl" };
	private static final String HELP_BASE_URL = "http://contents.service.example/services/help/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// showDialog(0) calls onCreateDialog, which assigns loadingDialog; the LetoClient
		// callbacks depend on that field being set.
		showDialog(0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_agreement);
		initViews();
		initWebView();
	}
	
	private void initViews()
	{
		// For example, pointNum 0 shows the xszn title and loads the help page whose key is
		// "xszn".
		titles=new String[]{
			getString(R.string.xszn),
			getString(R.string.czzn),
			getString(R.string.ckzn),
			getString(R.string.jfgz),
			getString(R.string.bxsm),
			getString(R.string.zftx),
			getString(R.string.zcfg),
			getString(R.string.xcc),
			getString(R.string.score_rules),
			"爽约规则",
			"钱包",
			"银行列表",
			"助力规则",
		};
		backView=(TextView)findViewById(R.id.tv_left_back);
		backView.setVisibility(View.VISIBLE);
		titleView=(TextView)findViewById(R.id.tv_logo);
		titleView.setVisibility(View.VISIBLE);
		webView=(WebView)findViewById(R.id.wv_agreement);
		Intent intent=getIntent();
		boolean isUserPoint=intent.getBooleanExtra("isUserPoint", false);
		int pointNum=intent.getIntExtra("pointNum", -1);
		if(isUserPoint)
		{
			titleView.setText(titles[pointNum]);
			url= HELP_BASE_URL +HELP_PAGE_KEYS[pointNum];
		}else
		{
			url="http://contents.service.example/services/yhxy";
			titleView.setText("用户协议");
		}
		boolean isAc=intent.getBooleanExtra("isAc", false);
		// With no cache, each opening loads the page fresh from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// This check runs after the other two cases, so an activity page replaces their URL and
		// title; activityId goes into the query string.
		if(isAc)
		{
			url="http://contents.service.example/activity/?id="+intent.getStringExtra("activityId");
			titleView.setText("活动详情");
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView()
	{
		backView.setOnClickListener(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new LetoClient());
		webView.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen instead of moving back in the WebView history; returning false
		// passes every key on unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
	private class LetoClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links open in this same WebView rather than in another app; returning true marks the
			// load as handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String URL) {
			super.onPageFinished(view, URL);
			loadingDialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			loadingDialog.dismiss();
		}
	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setMessage("正在加载，请稍候！");
		// Cancelable, so the user can close the dialog before the page has loaded.
		loadingDialog.setCancelable(true);
		return loadingDialog;
	}

	@Override
	public void onClick(View v) {
		if(v==backView)
		{
			finish();
		}
	}
}
