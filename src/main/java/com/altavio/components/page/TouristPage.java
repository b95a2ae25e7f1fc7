/*
 * Visitor page with register and login buttons, each opening its screen with startActivity and no
 * result expected. bindListeners, called from the constructor, uses button fields that only
 * initViews assigns, and createView runs initViews.
 */
package com.altavio.components.page;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.altavio.R;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.activitys.user.RegisterNew1Activity;

public class TouristPage extends BasePage implements View.OnClickListener {
    private Button registerButton;
    private Button loginButton;

    public TouristPage(Activity activity) {
        super(activity);
        bindListeners();
    }

    private void bindListeners() {
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.view_visitor, null);
        initViews(view);
        return view;
    }

    @Override
    public void loadData(boolean refresh) {

    }

    private void initViews(View view) {
        registerButton = (Button) view.findViewById(R.id.btn_reg);
        loginButton = (Button) view.findViewById(R.id.btn_login);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reg:
                Intent it = new Intent(activity, RegisterNew1Activity.class);
                activity.startActivity(it);
                break;
            case R.id.btn_login:
                Intent it2 = new Intent(activity, LoginNewActivity.class);
                activity.startActivity(it2);
                break;
            default:
                break;
        }
    }
}
