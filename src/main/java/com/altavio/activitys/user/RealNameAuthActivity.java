/*
 * Takes a real name and an ID number, checks them on the device and posts them to the server. On
 * success it finishes with RESULT_OK. When it is started with an IDCardModel, it shows that
 * model's status and disables the submit button once the user is verified.
 */
package com.altavio.activitys.user;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.models.wallet.IDCardModel;
import com.altavio.utils.httphelper.HttpRequestUrlUtils;
import com.altavio.utils.httphelper.SimpleHelper;

import org.json.JSONObject;

/**
 * 实名认证: 真实姓名 + 身份证号, 成功后 RESULT_OK 返回钱包
 */
public class RealNameAuthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Example: "11010119900101123X" matches (17 digits, then X); 17 digits alone, or 18 characters
     * ending in another letter, fail. Only the shape is checked.
     */
    private static final String ID_NUMBER_REGEX = "\\d{17}[0-9Xx]";

    EditText nameEdit, idEdit;
    TextView statusText;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_auth);
        statusText = (TextView) findViewById(R.id.tv_auth_status);
        nameEdit = (EditText) findViewById(R.id.et_auth_name);
        idEdit = (EditText) findViewById(R.id.et_auth_id_card);
        submitButton = (Button) findViewById(R.id.btn_auth_submit);
        submitButton.setOnClickListener(this);
        findViewById(R.id.btn_auth_back).setOnClickListener(this);

        IDCardModel model = (IDCardModel) getIntent().getSerializableExtra("idCard_model");
        if (model != null) {
            nameEdit.setText(model.name);
            // Status 1 is verified and -1 is failed; any other value is shown as pending.
            statusText.setText(model.status == 1 ? "已认证" : model.status == -1 ? "认证失败，请重新提交" : "认证中");
            // Resubmission is blocked only for status 1, so a failed or pending user can submit
            // again.
            submitButton.setEnabled(model.status != 1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_auth_back) {
            finish();
            return;
        }
        String name = nameEdit.getText().toString().trim();
        String idNumber = idEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            T.showShort(this, "请输入真实姓名");
        } else if (!idNumber.matches(ID_NUMBER_REGEX)) {
            T.showShort(this, "请输入正确的身份证号码");
        } else {
            submit(name, idNumber);
        }
    }

    private void submit(String name, String idNumber) {
        // The loadingDialog field is closed by onSuccess, or by dismissDialogWithMessage on
        // failure, so the dialog does not stay open on either path.
        loadingDialog = DialogUtil.showLoadingDialog(this, "提交中…");
        // The body is form-encoded. The name goes through Uri.encode because it may contain
        // Chinese characters, & or =; the ID needs no encoding because the regex allows only
        // digits and X.
        new SimpleHelper(this) {
            @Override
            public void onSuccess(JSONObject json) {
                loadingDialog.dismiss();
                T.showShort(RealNameAuthActivity.this, "认证成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String message) {
                // An empty server message is replaced by a generic failure text.
                DialogUtil.dismissDialogWithMessage(context, loadingDialog, TextUtils.isEmpty(message) ? "认证失败" : message);
            }
        }.postRequest(HttpRequestUrlUtils.User.realNameAuthentication,
                "l_key=" + app.getUserModel().getKey() + "&name=" + Uri.encode(name) + "&idCard=" + idNumber);
    }
}
