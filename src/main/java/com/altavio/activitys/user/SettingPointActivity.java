/*
 * Shows a help screen with seven guide rows. Each row opens LetoAgreementWebView through
 * IntentUtil.startActivityWithPoints, passing the true flag, fromSetting and an index of its own
 * from 0 to 6. The back label finishes the activity.
 */
package com.altavio.activitys.user;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.IntentUtil;
import com.altavio.R;

/**
 * 使用帮助
 */
public class SettingPointActivity extends BaseActivity implements View.OnClickListener {

	private TextView backText, titleText, tvSpare;
	private LinearLayout xsznLayout,czznLayout, ckznLayout, jfgzLayout, bxsmLayout, zftxLayout, zcfgLayout;
	/**
	 * Set to false in every onResume and passed unchanged with each launch.
	 */
	private boolean fromSetting=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_use_point);
		initViews();
		bindListeners();
	}

	/**
	 * Registers this activity as the click handler for the back label and all seven rows; any
	 * other view id reaches the default case.
	 */
	private void bindListeners() {
		backText.setOnClickListener(this);
		xsznLayout.setOnClickListener(this);
		czznLayout.setOnClickListener(this);
		ckznLayout.setOnClickListener(this);
		jfgzLayout.setOnClickListener(this);
		bxsmLayout.setOnClickListener(this);
		zftxLayout.setOnClickListener(this);
		zcfgLayout.setOnClickListener(this);

	}

	private void initViews() {
		backText=(TextView)findViewById(R.id.tv_left_back);
		titleText=(TextView)findViewById(R.id.tv_logo);
		backText.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(getString(R.string.use_point));
		xsznLayout = (LinearLayout) findViewById(R.id.ll_xszn);
		czznLayout=(LinearLayout)findViewById(R.id.ll_czzn);
		ckznLayout=(LinearLayout)findViewById(R.id.ll_ckzn);
		jfgzLayout = (LinearLayout) findViewById(R.id.ll_jfgz);
		bxsmLayout = (LinearLayout) findViewById(R.id.ll_bxsm);
		zftxLayout = (LinearLayout) findViewById(R.id.ll_zftx);
		zcfgLayout = (LinearLayout) findViewById(R.id.ll_zcfg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns to the foreground, so a launch made after coming back
		// from a guide passes false.
		fromSetting=false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_back:
			finish();
			break;
		// Indices by row: ll_xszn 0, ll_czzn 1, ll_ckzn 2, ll_jfgz 3, ll_bxsm 4, ll_zftx 5,
		// ll_zcfg 6.
		case R.id.ll_xszn:
			IntentUtil.startActivityWithPoints(SettingPointActivity.this, LetoAgreementWebView.class, true, 0,fromSetting);
			break;
		case R.id.ll_czzn:
			IntentUtil.startActivityWithPoints(SettingPointActivity.this, LetoAgreementWebView.class, true, 1,fromSetting);
			break;
		case R.id.ll_ckzn:
			IntentUtil.startActivityWithPoints(SettingPointActivity.this, LetoAgreementWebView.class, true, 2,fromSetting);
			break;
		case R.id.ll_jfgz:
			IntentUtil.startActivityWithPoints(SettingPointActivity.this, LetoAgreementWebView.class, true, 3,fromSetting);
			break;
		case R.id.ll_bxsm:
			IntentUtil.startActivityWithPoints(SettingPointActivity.this, LetoAgreementWebView.class, true, 4,fromSetting);
			break;
		case R.id.ll_zftx:
			IntentUtil.startActivityWithPoints(SettingPointActivity.this, LetoAgreementWebView.class, true, 5,fromSetting);
			break;
		case R.id.ll_zcfg:
			IntentUtil.startActivityWithPoints(SettingPointActivity.this, LetoAgreementWebView.class, true, 6,fromSetting);
			break;
		default:
			break;
		}
	}
}
