/*
 * Runs an older withdrawal screen. On start it fetches the user's bank cards from the wallet
 * service and shows the first one, and it lets the user replace that card with one returned by
 * SetBankCardActivity. On confirm it checks the typed amount and hands the card id and amount on
 * to InputPasswordActivity. The fields cardNumber, cardholderName, bankCardId and issuingBank are
 * filled either by the network load or by the card-picker result. The confirm button treats a
 * non-null issuingBank as "a card is set". A result of 200 from the password screen is passed back
 * to this screen's caller before it closes.
 */
package com.altavio.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.models.wallet.BankCardModel;
import com.altavio.utils.MyTextTwoDigitsWatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */
@Deprecated
public class GetCashActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton;
    LinearLayout loadingLayout;
    ImageView loadingImage;
    TextView loadingDescText;
    LinearLayout contentLayout;
    ImageView bankLogoImage;
    TextView lastFourNumberText;
    private LinearLayout bankLayout;
    private EditText cardNumberEdit;
    private Button okButton;
    String cardNumber;
    String cardholderName;
    String bankCardId;
    String issuingBank;

    BitmapManage bitmapManage;
    /**
     * Available balance, which the caller passes as a string extra named "balance". It is the
     * upper bound checked before submitting and is forwarded to the password screen as a float.
     */
    private float balance;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getcash);
        bitmapManage = BitmapManage.getInstance(this);
        balance = Float.parseFloat(getIntent().getStringExtra("balance"));
        initViews();
        initListeners();
        // loadBankCard comes last because its callbacks write to views that initViews looks up.
        loadBankCard();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        backButton = (TextView) findViewById(R.id.tv_left_back);
        ((TextView) findViewById(R.id.tv_right_ok)).setVisibility(View.GONE);
        TextView tv_logo = (TextView) findViewById(R.id.tv_logo);
        tv_logo.setText("提现");
        tv_logo.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        bankLogoImage = (ImageView) findViewById(R.id.iv_bank);
        lastFourNumberText = (TextView) findViewById(R.id.tv_last4number);
        bankLayout = (LinearLayout) findViewById(R.id.ll_bank);
        cardNumberEdit = (EditText) findViewById(R.id.et_money);
        okButton = (Button) findViewById(R.id.bt_ok);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        loadingDescText = (TextView) findViewById(R.id.tv_desc);
    }


    /**
     * 监听事件
     */
    private void initListeners() {
        cardNumberEdit.requestFocus();
        backButton.setOnClickListener(this);
        bankLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // Tapping the loading area runs loadBankCard again, so a failed or error state also works
        // as a retry.
        loadingLayout.setOnClickListener(this);
        MyTextTwoDigitsWatcher textWatcher = new MyTextTwoDigitsWatcher(cardNumberEdit);
        cardNumberEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_back:
                finish();
                break;
            case R.id.ll_bank:
                Intent setIntent = new Intent(GetCashActivity.this, SetBankCardActivity.class);
                setIntent.putExtra("isFromGetCash", true);
                // Request code 100 is matched in onActivityResult to read the chosen card back;
                // isFromGetCash=true travels with the intent.
                startActivityForResult(setIntent, 100);
                break;
            case R.id.bt_ok:
                // Checks stop at the first failure, in this order: a card must be set, the amount
                // must be non-empty and non-zero, then no more than balance, then no more than
                // 1000. With balance 1500, an entry of 1200 passes the balance check but fails the
                // 1000 cap. Exactly 1000 is accepted because both comparisons are strict.
                if (issuingBank == null) {
                    T.showLong(GetCashActivity.this, "请设置提现银行卡");
                    break;
                }

                String moneyStr = cardNumberEdit.getText().toString();
                if (TextUtils.isEmpty(moneyStr) || Float.parseFloat(moneyStr) == 0) {
                    T.showLong(GetCashActivity.this, "请设置提现金额");
                    break;
                }
                if (Float.parseFloat(moneyStr) > balance) {
                    T.showLong(GetCashActivity.this, "余额不足");
                    break;
                }
                if (Float.parseFloat(moneyStr) > 1000.0f) {
                    T.showLong(GetCashActivity.this, "提现金额不能超过1000元");
                    break;
                }
                // Request code 101 lets onActivityResult recognise the password screen's outcome;
                // type 2 goes along with the amount, card id and balance.
                Intent inputIntent = new Intent(GetCashActivity.this, InputPasswordActivity.class);
                inputIntent.putExtra("type", 2);
                inputIntent.putExtra("money", Float.parseFloat(moneyStr));
                inputIntent.putExtra("bankCardId", bankCardId);
                inputIntent.putExtra("balance", balance);
                startActivityForResult(inputIntent, 101);
                break;
            case R.id.ll_loading:
                loadBankCard();
                break;
            default:
                break;
        }
    }

    /**
     * 加载银行卡数据
     */
    private void loadBankCard() {
        // Puts the shared loading views into their loading look. Each callback below replaces it
        // with the content, a server message or a failure state.
        DialogUtil.showLoadingState(loadingLayout, loadingDescText, loadingImage);
        String url = "http://app.example:8082/wallet/walletService.jws?bankCardList";
        String entiry = "l_key=" + app.getUserModel().getKey();
        // The return value tells whether the request could be sent, and a value of 1 is handled
        // after the call by showing the network error state. Replies arrive later through the two
        // listeners.
        int error_code = HttpManage.sendRequest(this, url, entiry, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONObject errorObj = object.getJSONObject("error");
                        int err_code = errorObj.getInt("err_code");
                        String err_msg = errorObj.getString("err_msg");
                        // Both 0 and 1 count as success. Any other code shows err_msg in the
                        // loading area and leaves the content hidden.
                        if(err_code==0 || err_code==1){
                            JSONArray arr = object.getJSONArray("list");
                            // Only the first card in the list is used. With an empty list the
                            // content is still shown, but the card fields stay unset, so the
                            // confirm button asks the user to set a card.
                            if (arr.length() > 0) {
                                JSONObject jshonOBj = arr.getJSONObject(0);
                                BankCardModel model = new BankCardModel();
                                model.setDatas(jshonOBj);

                                cardNumber = model.cardNumber;
                                cardholderName = model.cardholderName;
                                bankCardId = model.id;
                                // The last four characters of cardNumber fill the last4number
                                // string resource; a number ending in 1234 passes "1234".
                                lastFourNumberText.setText(getResources().getString(R.string.last4number, cardNumber.substring(cardNumber.length() - 4)));
                                bankLogoImage.setTag("http://images.example" + model.bankLogo);
                                bitmapManage.displayImage("http://images.example" + model.bankLogo, bankLogoImage);

                                issuingBank = model.issuingBank;
                            }
                            contentLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                        }else{
                            LogUtil.error(GetCashActivity.this.getClass().getName(), err_msg);
                            DialogUtil.showStateMessage(loadingLayout, loadingDescText, loadingImage, err_msg);
                        }
                    } catch (JSONException e) {
                        LogUtil.error(GetCashActivity.this.getClass().getName(), e.getMessage());
                        DialogUtil.showLoadFailedState(loadingLayout, loadingDescText, loadingImage);
                    }
                } else {
                    DialogUtil.showLoadFailedState(loadingLayout, loadingDescText, loadingImage);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.error("HCVolley", error.toString());
                DialogUtil.showLoadFailedState(loadingLayout, loadingDescText, loadingImage);
            }
        });

        if (error_code == 1) {
            DialogUtil.showNetworkErrorState(loadingLayout, loadingDescText, loadingImage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug("HCDebug", "GetCash-----requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
        // 200 is this app's own success code, not RESULT_OK. A picked card overwrites all four
        // card fields set by loadBankCard and refreshes the logo and last four digits.
        if (requestCode == 100 && resultCode == 200 && data != null) {
            String logoStr = data.getStringExtra("bankLogoUrl");
            cardNumber = data.getStringExtra("cardNumber");
            cardholderName = data.getStringExtra("cardholderName");
            issuingBank = data.getStringExtra("issuingBank");
            bankCardId = data.getStringExtra("bankCardId");

            bankLogoImage.setTag("http://images.example" + logoStr);
            bitmapManage.displayImage("http://images.example" + logoStr, bankLogoImage);
            lastFourNumberText.setText(getResources().getString(R.string.last4number, cardNumber.substring(cardNumber.length() - 4)));
        } else if (requestCode == 101 && resultCode == 200) {
            setResult(200);
            finish();
        }
    }

}
