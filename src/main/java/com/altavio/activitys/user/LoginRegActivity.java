/*
 * Sends each of three controls to its own screen with a plain startActivity, so this screen stays
 * underneath it on the back stack.
 */
package com.altavio.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrelin.frame.components.BaseActivity;
import com.altavio.R;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.activitys.VisitorActivity;

/**
 * Entry screen while nobody is logged in: log in, register, or look at the rides as a guest.
 */
public class LoginRegActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_reg);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_reg).setOnClickListener(this);
		findViewById(R.id.tv_visitor).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The handler matches on view id; a view it does not list does nothing.
		if (v.getId() == R.id.btn_login) {
			startActivity(new Intent(this, LoginNewActivity.class));
		} else if (v.getId() == R.id.btn_reg) {
			startActivity(new Intent(this, RegisterNew1Activity.class));
		} else if (v.getId() == R.id.tv_visitor) {
			// The guest screen is told type 4; the other two screens get no extras.
			startActivity(new Intent(this, VisitorActivity.class).putExtra("type", 4));
		}
	}
}
