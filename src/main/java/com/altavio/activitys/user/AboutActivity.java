/*
 * Shows the app name as the title, "V" followed by the installed version name, and opens the
 * agreement page when the agreement text is tapped.
 */
package com.altavio.activitys.user;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.IntentUtil;
import com.altavio.R;

/**
 * 关于：应用名、版本号和用户协议
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitle(R.string.app_name);
		// If the package lookup fails, the version text keeps its layout value and only the stack
		// trace is printed.
		try {
			((TextView) findViewById(R.id.tv_version)).setText("V" + DeviceUtil.getVersionName(this));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.tv_agreement).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only tv_agreement has this listener, so every click opens the agreement page.
		IntentUtil.startActivityWithPoints(this, LetoAgreementWebView.class, false, -1, false);
	}
}
