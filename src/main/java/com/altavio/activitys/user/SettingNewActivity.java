/*
 * Acts as a settings hub: it opens the message, security, blacklist, feedback and about screens,
 * shows the combined size of the app's files and cache directories, clears both after
 * confirmation, and logs the user out. The size is computed once in onCreate, after initViews has
 * found cacheSizeText. After a clear the label is set straight to "0KB" without being computed
 * again.
 */
package com.altavio.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.FileUtil;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.easemob.EMCallBack;
import com.altavio.R;
import com.altavio.activitys.SettingMsgActivity;

import java.io.File;

public class SettingNewActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout safeLayout, aboutLayout,
	blackLayout, cleanLayout, feedbackLayout,logoutLayout, messageLayout;
	TextView cacheSizeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_new);

		initViews();
		initListeners();

		updateCacheSize();
	}

	/**
	 * Adds the sizes of getFilesDir and getCacheDir. A total of zero, for example when both are
	 * empty, shows "0KB" directly instead of going through formatFileSize.
	 */
	private void updateCacheSize() {
		File cacheFile = getFilesDir();
		File faceFile = getCacheDir();
		long cacheSize = 0;
		cacheSize += FileUtil.getFileSize(cacheFile);
		cacheSize += FileUtil.getFileSize(faceFile);
		if (cacheSize > 0) {
			String fileSizeString = FileUtil.formatFileSize(cacheSize);
			cacheSizeText.setText(fileSizeString);
		} else {
			cacheSizeText.setText("0KB");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initViews() {
		setTitleText(R.string.setting_help);

		safeLayout = (LinearLayout) findViewById(R.id.ll_safe);
		aboutLayout = (LinearLayout) findViewById(R.id.ll_about);
		blackLayout = (LinearLayout) findViewById(R.id.ll_black);
		cleanLayout = (LinearLayout) findViewById(R.id.ll_clean);
		feedbackLayout = (LinearLayout) findViewById(R.id.ll_feedback);
		logoutLayout = (LinearLayout) findViewById(R.id.ll_logout);
		cacheSizeText = (TextView) findViewById(R.id.tv_save);
		messageLayout = (LinearLayout) findViewById(R.id.ll_message);
	}

	private void initListeners() {
		feedbackLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		blackLayout.setOnClickListener(this);
		cleanLayout.setOnClickListener(this);
		safeLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_message:
			startActivity(new Intent(this,SettingMsgActivity.class));
			break;
		case R.id.ll_safe:
			IntentUtil.startActivityOf(this, NumSafeActivity.class);
			break;
		case R.id.ll_black:
			IntentUtil.startActivityOf(this, BlackListActivity.class);
			break;
		case R.id.ll_clean:
			showClearCacheDialog();
			break;
		case R.id.ll_feedback:
			IntentUtil.startActivityOf(this, FeedBackActivity.class);
			break;
		case R.id.ll_about:
			IntentUtil.startActivityOf(this, AboutActivity.class);
			break;
		// Logout stores isLoginOut, runs prepareLogout, opens the login screen, logs out through
		// app with no callback and then finishes this screen.
		case R.id.ll_logout:
			PreferenceUtils.putBoolean2(context, "isLoginOut", true);
			prepareLogout();
			startActivity(new Intent(this, LoginRegActivity.class));
			app.logout((EMCallBack) null);
			finish();
			break;
		}
	}

	private void showClearCacheDialog() {
		showConfirmDialog(R.string.near_appoint, R.string.sure_clean_save, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the same two directories that updateCacheSize adds up, which is why the
				// label can be reset to "0KB" directly.
				FileUtil.deleteRecursively(getCacheDir());
				FileUtil.deleteRecursively(getFilesDir());
				cacheSizeText.setText("0KB");
			}
		}, false);
	}
}
