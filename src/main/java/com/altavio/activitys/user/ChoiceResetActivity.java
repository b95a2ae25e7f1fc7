/*
 * Screen that lets the user choose how to reset the payment password. It shows a back button and
 * hides the confirm button in the title bar. Each of the two option rows opens
 * InputPasswordActivity with an integer "type" extra: 0 for the captcha row and 1 for the password
 * row. Back simply finishes the screen.
 */
package com.altavio.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.altavio.R;

/**
 * 重置支付密码
 */
@Deprecated
public class ChoiceResetActivity extends BaseActivity implements View.OnClickListener {

    private TextView backView;
    private TextView byCaptchaView;
    private TextView byPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_reset_password);

        initViews();
        bindListeners();
    }

    private void initViews() {
        TextView tv_logo = (TextView) findViewById(R.id.tv_logo);
        tv_logo.setText("修改支付密码");
        backView = (TextView) findViewById(R.id.tv_left_back);
        TextView tv_right_ok = (TextView)findViewById(R.id.tv_right_ok);
        // The confirm button is hidden because this screen only navigates.
        tv_right_ok.setVisibility(View.GONE);
        tv_logo.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);

        byCaptchaView = (TextView) findViewById(R.id.tv_byCaptcha);
        byPasswordView = (TextView) findViewById(R.id.tv_byPassword);
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        byCaptchaView.setOnClickListener(this);
        byPasswordView.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Stays null for the back case; only the two option cases build an intent.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.tv_left_back://返回
                finish();
                break;
            case R.id.tv_byCaptcha:
                intent = new Intent(this, InputPasswordActivity.class);
                // 0 selects the captcha route in InputPasswordActivity.
                intent.putExtra("type", 0);
                startActivity(intent);
                animateForward();
                break;
            case R.id.tv_byPassword:
                intent = new Intent(this, InputPasswordActivity.class);
                // 1 selects the old-password route.
                intent.putExtra("type", 1);
                startActivity(intent);
                animateForward();
                break;
        }
    }


}
