/*
 * Screen where the signed-in user changes the login password. The save button in the title bar
 * triggers onClick, which trims and checks the three fields. When the network is up,
 * submitPasswordChange posts the old and new password with the user key. ChangePwdActivity$2
 * handles the reply and on success posts to logoutHandler, whose handler reads newPassword; the
 * field therefore must still hold the submitted value when logout runs.
 */
package com.altavio.activitys.user;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.ToastUtil;
import com.altavio.R;
import com.altavio.utils.SystemUtils;

/**
 * 修改登陆密码
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    private TextView saveView;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private String oldPassword;
    /**
     * Package-private so ChangePwdActivity$1 can store it; overwritten on every save click.
     */
    String newPassword;
    private String confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initViews();
        // Must follow initViews, which assigns saveView.
        bindListeners();
    }

    private void bindListeners() {

        saveView.setOnClickListener(this);

    }

    private void initViews() {

        setTitleText(R.string.change_pwd);

        saveView = (TextView) findViewById(R.id.tv_right_ok);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(getString(R.string.save));

        oldPasswordEdit = (EditText) findViewById(R.id.et_pwd1);
        newPasswordEdit = (EditText) findViewById(R.id.et_pwd2);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_pwd3);

        oldPasswordEdit.setCursorVisible(true);
        SystemUtils.showSoftInput(oldPasswordEdit);
    }

    @Override
    public void onClick(View v) {
        SystemUtils.hideSoftInput(v);
        switch (v.getId()) {
            case R.id.tv_right_ok:
                oldPassword = oldPasswordEdit.getText().toString().trim();
                newPassword = newPasswordEdit.getText().toString().trim();
                confirmPassword = confirmPasswordEdit.getText().toString().trim();

                // Checks stop at the first failure: empty old password, then either new field
                // shorter than 6 characters after trimming, then a mismatch. For example, "abc123"
                // and "abc124" pass the length check and fail on equality.
                if (TextUtils.isEmpty(oldPassword)) {
                    showToast("旧密码不能为空");
                } else if (!(newPassword.length() >= 6 && confirmPassword.length() >= 6)) {
                    showToast("请输入6-16位密码");
                } else if (!(newPassword.equals(confirmPassword))) {
                    showToast("两次密码不相同");
                } else {
                    if (DeviceUtil.isNetworkAvailable(context)) {
                        submitPasswordChange();
                    } else {
                        ToastUtil.showShort(this, "数据获取失败，请检查网络后刷新");
                    }
                }
                break;
        }
    }

    private void submitPasswordChange() {
        // Kept in the static loadingDialog field that both listeners dismiss through
        // BaseActivity.loadingDialog.
        loadingDialog = DialogUtil.showLoadingDialog(this, "提交中…");

        String l_key = app.getUserModel().getKey();
        String url = "http://api.example:8082/user/userService.jws?changePassword";
        // Each value is URI-encoded so a password containing & or = cannot split the form body.
        String requestBody = "oldPassword=" + Uri.encode(oldPassword) + "&newPassword=" +
                Uri.encode(newPassword) + "&l_key=" + Uri.encode(l_key);
        int result = HttpManage.sendRequest(
                this,
                url,
                requestBody,
                new ChangePwdActivity$2(this),
                new ChangePwdActivity$3(this));

        // A return of 1 is treated as the request not being sent, so the dialog is closed here
        // with an error instead of by a listener.
        if (result == 1) {
            DialogUtil.dismissDialogWithError(context, loadingDialog);
        }
    }

    /**
     * Created during construction on the main thread, so the handler is bound to the main looper.
     */
    Handler logoutHandler = new ChangePwdActivity$1(this);

}
