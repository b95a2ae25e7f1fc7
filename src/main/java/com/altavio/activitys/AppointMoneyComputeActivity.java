/*
 * Shows a fare estimate web page built from the distance, city and distance type in the launching
 * intent, and copies each page title into the header. Links open inside the same WebView, and
 * finish steps back through its history before closing the screen.
 */
package com.altavio.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.altavio.R;
import com.altavio.fragment.PublishFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @see 运费计算
 */
public class AppointMoneyComputeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 标题文字
	 */
	TextView titleText;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint_money_compute_1);

		initViews();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		titleText = findView(R.id.tv_money_compute_title);
		webView = findView(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleText.setText(title);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			// Every link loads in this WebView instead of being handed to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		// A missing distance extra defaults to 0 km, and a missing type defaults to 1.
		float funnysTotalDistance = getIntent().getFloatExtra("total_km", 0);
		String cityDistance = getIntent().getStringExtra("city");
		int type = getIntent().getIntExtra("distance_type", 1);
		//中文转换
		try {
			// The city is URL-encoded as UTF-8 so that non-ASCII names survive in the query
			// string.
			cityDistance	= URLEncoder.encode(cityDistance, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder builde = new StringBuilder();
		builde .append("http://contents.example" + "/services/help/passenger_cost_detail/").append("?city=").
			   append(cityDistance).append("&" + "distance=").append(funnysTotalDistance);
		// Only type 2 adds distanceType; any other type is left out of the query.
		if (type == 2) {

			builde.append("&distanceType=").append(type);
		}
		webView.loadUrl(builde.toString());
		findViewById(R.id.tv_money_compute_back).setOnClickListener(this);
	}

	/* 如果要用webview的话,要加下面这句 */
	@Override
	protected void onDestroy() {
		// Removes the WebView's child views and destroys it before the activity itself is torn
		// down.
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_money_compute_back:
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		// Both the back button and any other finish call walk back through the WebView history
		// first, resetting the title. Only when no history is left does it set
		// PublishFragment.skipNextResume and close.
		if (webView.canGoBack()) {
			titleText.setText("价格预估");
			webView.goBack();
		} else {
			PublishFragment.skipNextResume = true;
			super.finish();
		}
	}
}
