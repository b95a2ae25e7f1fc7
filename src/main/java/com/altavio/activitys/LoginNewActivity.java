/*
 * Logs in with phone and password. It validates the inputs and posts them URL-encoded to the login
 * service. On success it stores the key, token and entered credentials and hands the user model to
 * the app. It then logs in to the Easemob chat server with the same password. Only after chat
 * login succeeds does it save the chat account, load groups and conversations, clear the
 * logged-out flag and open the main screen; a failure at either stage just closes the loading
 * dialog with a message. The phone and password fields hold the submitted values for these async
 * callbacks.
 */
package com.altavio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.activitys.user.ForgetPwdActivity;
import com.altavio.activitys.user.RegisterNew1Activity;
import com.altavio.models.UserModel;
import com.altavio.utils.httphelper.SimpleHelper;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 登录：手机号 + 密码，成功后保存用户、登录聊天服务器并进入主界面
 */
public class LoginNewActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit, passwordEdit;
    private String phone, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        phoneEdit = (EditText) findViewById(R.id.et_login_phone);
        passwordEdit = (EditText) findViewById(R.id.et_login_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);

        Intent intent = getIntent();
        // Prefills the last saved login name; the extras checked below can override it.
        phoneEdit.setText(PreferenceUtils.getString2(this, "loginname", ""));
        // After registration the saved password is read back, the same key onSuccess writes.
        if (intent.getBooleanExtra("isFromRegist", false)) {
            passwordEdit.setText(PreferenceUtils.getString2(this, "loginPassword", ""));
        }
        // An explicit phone extra wins over the saved name and also replaces the password with the
        // "passWord" extra.
        if (intent.getStringExtra("phone") != null) {
            phoneEdit.setText(intent.getStringExtra("phone"));
            passwordEdit.setText(intent.getStringExtra("passWord"));
        }
        // This flag only produces the toast; the form is filled the same way as any other entry.
        if (intent.getBooleanExtra("toLogin", false)) {
            showToast("登录已失效，请重新登录");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                submitLogin();
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterNew1Activity.class));
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
        }
    }

    private void submitLogin() {
        // Trimmed, so input of only spaces counts as empty and surrounding spaces never reach the
        // server.
        phone = phoneEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        // Checks run in order and stop at the first problem, with no request sent.
        if (TextUtils.isEmpty(phone)) {
            T.showShort(this, getString(R.string.qr_input_mobile_num));
        } else if (TextUtils.isEmpty(password)) {
            T.showShort(this, getString(R.string.password_input_prompt));
        } else if (!DeviceUtil.isNetworkAvailable(this)) {
            T.showShort(this, getString(R.string.netFailed));
        } else {
            loadingDialog = DialogUtil.showLoadingDialog(this, "登录中…");
            new SimpleHelper(this) {
                @Override
                public void onSuccess(JSONObject json) throws Exception {
                    JSONObject obj = json.getJSONObject("obj");
                    UserModel model = new UserModel();
                    model.setDatas(obj);
                    // Written before the chat login, so these values and app.setUser stay in place
                    // even if the chat login then fails.
                    PreferenceUtils.putString2(context, "LKEY", model.getKey());
                    PreferenceUtils.putString2(context, "TOKEN", obj.optString("token"));
                    PreferenceUtils.putString2(context, "loginname", phone);
                    PreferenceUtils.putString2(context, "loginPassword", password);
                    app.setUser(model);
                    // The loading dialog stays open here; loginChat closes it on either outcome.
                    loginChat(model);
                }

                @Override
                public void onFailure(String msg) {
                    DialogUtil.dismissDialogWithMessage(context, loadingDialog, msg);
                }
            }.postRequest("http://api.example:8082/user/userService.jws?login",
                    "loginName=" + encodeParam(phone) + "&password=" + encodeParam(password));
        }
    }

    /**
     * URLEncoder uses form encoding: "a b+c" becomes "a+b%2Bc". UTF-8 is always available on Java,
     * so the wrapped exception is not expected in practice.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** 登录聊天服务器，成功后保存聊天用户并进入主界面 */
    private void loginChat(final UserModel model) {
        // The chat account is the server model's login name, not the typed phone, paired with the
        // typed password.
        EMChatManager.getInstance().login(model.getLoginName(), password, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Views are touched and activities started only after moving onto the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        app.saveHxAccount(model.getLoginName());
                        app.saveHxPassword(password);
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                        // Chat data and the logged-out flag are saved before the dialog closes and
                        // the main screen opens, so the next screen sees them.
                        FlashScreenActivity.saveHxUser(app, context, model);
                        PreferenceUtils.putBoolean2(context, "isLoginOut", false);
                        DialogUtil.dismissDialog(context, loadingDialog);
                        startActivity(new Intent(context, MainFragmentActivity.class));
                        finish();
                    }
                });
            }

            @Override
            public void onError(int code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.dismissDialogWithMessage(context, loadingDialog, "登录聊天服务器失败：" + message);
                    }
                });
            }

            // Progress is not shown.
            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
