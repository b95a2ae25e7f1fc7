/*
 * Shows the account and security screen: the user's phone number, masked when it is long, and a
 * row that opens the change-password screen.
 */
package com.altavio.activitys.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.altavio.R;

public class NumSafeActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout changePwdLayout;
	
	private TextView numView;

	private String mobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_num_safe);
		initViews();
		setListeners();
	}

	private void setListeners() {
		changePwdLayout.setOnClickListener(this);
	}

	private void initViews() {
		
		setTitleText(R.string.num_and_safe);
		
		numView = (TextView) findViewById(R.id.tv_num);
		changePwdLayout = (LinearLayout) findViewById(R.id.ll_change_pwd);
		
		mobile = app.getUserModel().getMobile();
		mobile = TextUtils.isEmpty(mobile) ? "暂无" : mobile;
		
		// Values longer than 10 characters keep the first three and everything from index 7, so
		// "abcdefghijk" becomes "abc****hijk". Shorter values, including the placeholder used for
		// an empty number, appear unchanged.
		if (mobile.length() > 10) {
			numView.setText(mobile.substring(0, 3) + "****" + mobile.substring(7));
		} else {
			numView.setText(mobile);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.ll_change_pwd: // 修改密码
			
			openActivity(ChangePwdActivity.class);
			
			break;

		default:
			break;
		}
		
	}

}
