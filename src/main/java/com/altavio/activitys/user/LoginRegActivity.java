package com.altavio.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrelin.frame.components.BaseActivity;
import com.altavio.R;
import com.altavio.activitys.LoginNewActivity;

/**
 * Entry screen while nobody is logged in: log in or register.
 */
public class LoginRegActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_visitor);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_reg).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			startActivity(new Intent(this, LoginNewActivity.class));
		} else if (v.getId() == R.id.btn_reg) {
			startActivity(new Intent(this, RegisterNew1Activity.class));
		}
	}
}
