/*
 * Lets the user enter or edit a bank card (cardholder name, card number and issuing bank) and save
 * it to the wallet service. On creation it requests the user's saved cards and, if there is at
 * least one, fills the form from the first. Picking a bank in BankListActivity replaces the logo
 * and the issuing bank. The fields bankLogo and issuingBank are shared by the load callback,
 * onActivityResult and submit, and submit will not send until one of the first two has set
 * issuingBank. When launched with isFromGetCash, a successful save returns the card to the caller
 * with result code 200 instead of showing a toast.
 */
package com.altavio.activitys.user;

import android.content.Intent;
import android.os.Bundle;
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
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.models.wallet.BankCardModel;
import com.altavio.models.wallet.BankModel;
import com.altavio.utils.MyTextCardNumWatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetBankCardActivity extends BaseActivity implements View.OnClickListener {

	private TextView backText;
	EditText nameEdit, cardNumEdit;
	private LinearLayout bankLayout;
	ImageView bankIcon;
	private Button okButton;
	LinearLayout contentLayout, loadingLayout;
	ImageView loadingIcon;
	TextView descText;
	/**
	 * Relative logo path. It is appended to the image host for display and passed back to the
	 * caller after a successful save.
	 */
	String bankLogo;
	/**
	 * Stays null until a saved card is loaded or a bank is picked; submit checks it for null
	 * before sending.
	 */
	String issuingBank;
	BitmapManage bitmapManage;
	private MyTextCardNumWatcher cardNumberWatcher;
	/**
	 * Read from the launch intent. When true, a successful save ends with setResult(200, ...)
	 * carrying the card details rather than a toast.
	 */
	boolean isFromGetCash = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_set);
		bitmapManage = BitmapManage.getInstance(this);

		Intent intent = getIntent();
		if (intent != null) {
			isFromGetCash = intent.getBooleanExtra("isFromGetCash", false);
		}

		initViews();
		initListeners();
		// Starts the fetch at once; the form stays hidden behind loadingLayout until a response
		// arrives.
		loadBankCard();
	}

	private void initViews() {
		backText = (TextView) findViewById(R.id.tv_left_back);
		((TextView) findViewById(R.id.tv_right_ok)).setVisibility(View.GONE);

		TextView titleText = (TextView) findViewById(R.id.tv_logo);
		titleText.setText("设置银行卡");
		titleText.setVisibility(View.VISIBLE);
		backText.setVisibility(View.VISIBLE);

		nameEdit = (EditText) findViewById(R.id.et_name);
		cardNumEdit = (EditText) findViewById(R.id.et_cardNum);
		bankIcon = (ImageView) findViewById(R.id.iv_bank);
		bankLayout = (LinearLayout) findViewById(R.id.ll_bank);
		okButton = (Button) findViewById(R.id.bt_ok);

		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		loadingIcon = (ImageView) findViewById(R.id.iv_loading);
		descText = (TextView) findViewById(R.id.tv_desc);
	}

	private void initListeners() {
		backText.setOnClickListener(this);
		bankLayout.setOnClickListener(this);
		okButton.setOnClickListener(this);
		// loadingLayout takes clicks so that, after a failure or an error state, tapping it calls
		// loadBankCard again.
		loadingLayout.setOnClickListener(this);

		// Kept in a field because submit reads the number through getCardNumber on this watcher,
		// not from cardNumEdit; a prefilled number also contains the spaces that formatCardNumber
		// inserts.
		cardNumberWatcher = new MyTextCardNumWatcher(cardNumEdit);
		cardNumEdit.addTextChangedListener(cardNumberWatcher);

		nameEdit.setSelectAllOnFocus(true);
		nameEdit.requestFocus();
		cardNumEdit.setSelectAllOnFocus(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_loading:
			loadBankCard();
			break;
		case R.id.ll_bank:
			// Request code 100 is matched in onActivityResult together with result code 200.
			startActivityForResult(new Intent(this, BankListActivity.class), 100);
			break;
		case R.id.bt_ok:
			submit();
			break;
		case R.id.tv_left_back:
			finish();
			break;
		}
	}

	/**
	 * The checks run in order and only the first failing one is shown as a toast; nothing is sent
	 * unless every check passes. For example, the name "Li" meets the two-character minimum, a
	 * 15-digit number fails the 16-digit minimum, and a 16-digit numeric number with no bank
	 * picked stops at the issuing-bank check.
	 */
	private void submit() {
		final String cardholderName = nameEdit.getText().toString();
		final String cardNumber = cardNumberWatcher.getCardNumber();
		if (cardholderName.length() < 2) {
			T.showShort(this, "请输入姓名");
		} else if (cardNumber.length() == 0) {
			T.showShort(this, "请输入银行卡号");
		} else if (cardNumber.length() < 16 || !StringUtil.isNumeric(cardNumber)) {
			T.showShort(this, "银行卡号输入有误");
		} else if (issuingBank == null) {
			T.showShort(this, "请选择发卡行");
		} else {
			progressDialog = DialogUtil.showProgressDialog(this, "提交中…");
			// The user's key is sent as l_key, as in the card-list request.
			String key = app.getUserModel().getKey();
			String url = "http://api.example:8082/wallet/walletService.jws?saveBankCard";
			String params = "cardholderName=" + cardholderName + "&cardNumber=" + cardNumber + "&issuingBank=" + issuingBank + "&l_key=" + key;
			Response.Listener<Object> listener = new Response.Listener<Object>() {
				@Override
				public void onResponse(Object response) {
					if (response != null) {
						try {
							JSONObject jsonObject = new JSONObject((String) response);
							JSONObject errorObject = jsonObject.getJSONObject("error");
							int errorCode = errorObject.getInt("err_code");
							String errMsg = errorObject.getString("err_msg");
							// Error codes 0 and 1 both count as success. Any other code replaces
							// the progress dialog with the server's err_msg.
							if (errorCode == 0 || errorCode == 1) {
								progressDialog.dismiss();

								if (isFromGetCash) {
									Intent intent = new Intent();
									intent.putExtra("bankLogoUrl", bankLogo);
									intent.putExtra("cardNumber", cardNumber);
									intent.putExtra("cardholderName", cardholderName);
									intent.putExtra("issuingBank", issuingBank);
									// The new card's id is read from the response's obj field. If
									// obj is missing, the JSONException branch dismisses the
									// dialog and the activity stays open.
									intent.putExtra("bankCardId", jsonObject.getString("obj"));
									setResult(200, intent);
								} else {
									T.showLong(SetBankCardActivity.this, "银行卡设置成功");
								}
								finish();
							} else {
								DialogUtil.dismissDialogWithMessage(context, progressDialog, errMsg);
							}
						} catch (JSONException e) {
							DialogUtil.dismissDialog(context, progressDialog);
						}
					} else {
						DialogUtil.dismissDialog(context, progressDialog);
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					DialogUtil.dismissDialog(context, progressDialog);
				}
			};
			// A return of 1 from sendRequest is handled as an immediate failure, so the dialog is
			// dismissed with an error instead of waiting for a callback.
			if (HttpManage.sendRequest(this, url, params, listener, errorListener) == 1) {
				DialogUtil.dismissDialogWithError(context, progressDialog);
			}
		}
	}

	/**
	 * Fetches the saved cards and fills the form from the first one. Any outcome other than
	 * success keeps the form hidden and shows a state message in loadingLayout, which can be
	 * tapped to run this again.
	 */
	private void loadBankCard() {
		DialogUtil.showLoadingState(loadingLayout, descText, loadingIcon);
		String url = "http://api.example:8082/wallet/walletService.jws?bankCardList";
		String params = "l_key=" + app.getUserModel().getKey();
		Response.Listener<Object> listener = new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) response);
						JSONObject errorObject = jsonObject.getJSONObject("error");
						int errorCode = errorObject.getInt("err_code");
						String errMsg = errorObject.getString("err_msg");
						if (errorCode == 0 || errorCode == 1) {
							JSONArray jsonArray = jsonObject.getJSONArray("list");
							// If the list is empty, the form is shown with blank fields and
							// issuingBank keeps its earlier value, so the user must pick a bank
							// before submitting.
							if (jsonArray.length() > 0) {
								JSONObject itemObject = jsonArray.getJSONObject(0);
								BankCardModel bankCardModel = new BankCardModel();
								bankCardModel.setDatas(itemObject);

								nameEdit.setText(bankCardModel.cardholderName);
								// Puts the cursor after the name, so typing continues at the end.
								nameEdit.setSelection(bankCardModel.cardholderName.length());
								cardNumEdit.setText(formatCardNumber(bankCardModel.cardNumber));

								bankLogo = bankCardModel.bankLogo;
								// The image view is tagged with the same URL that displayImage
								// loads.
								bankIcon.setTag("http://images.example" + bankLogo);
								bitmapManage.displayImage("http://images.example" + bankLogo, bankIcon);
								issuingBank = bankCardModel.issuingBank;
							}
							// Reached on success whether or not a saved card was found.
							contentLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
						} else {
							LogUtil.error(SetBankCardActivity.this.getClass().getName(), errMsg);
							DialogUtil.showStateMessage(loadingLayout, descText, loadingIcon, errMsg);
						}
					} catch (JSONException e) {
						LogUtil.error(SetBankCardActivity.this.getClass().getName(), e.getMessage());
						DialogUtil.showLoadFailedState(loadingLayout, descText, loadingIcon);
					}
				} else {
					DialogUtil.showLoadFailedState(loadingLayout, descText, loadingIcon);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.error("HCVolley", error.toString());
				DialogUtil.showLoadFailedState(loadingLayout, descText, loadingIcon);
			}
		};
		if (HttpManage.sendRequest(this, url, params, listener, errorListener) == 1) {
			DialogUtil.showNetworkErrorState(loadingLayout, descText, loadingIcon);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 from the bank list, which was started with request code 100, is
		// applied. Any other result leaves the earlier bank in place.
		if (requestCode == 100 && resultCode == 200 && data != null) {
			BankModel bankModel = (BankModel) IntentUtil.getModelFromIntent(data);
			bankLogo = bankModel.bankLogo;
			LogUtil.debug("HCDebug", "SetBankCard-------banklogo=" + bankLogo);
			// The bank's short name is the value submit sends as issuingBank.
			issuingBank = bankModel.bankShortName;
			bankIcon.setTag("http://images.example" + bankLogo);
			bitmapManage.displayImage("http://images.example" + bankLogo, bankIcon);
		}
	}

	// Inserts a space after every group of four digits
	private String formatCardNumber(String cardNum) {
		StringBuilder cardNumSb = new StringBuilder(cardNum);
		// The bound is recomputed as spaces are added, so the loop stops after the last full
		// group. With 16 digits the lengths 16, 17 and 18 allow i = 0, 1 and 2, inserting at 4, 9
		// and 14. At length 19 the bound is 3, which gives "1234 5678 9012 3456". Input shorter
		// than five characters comes back unchanged.
		for (int i = 0; i < cardNumSb.length() / 5; ++i) {
			cardNumSb.insert(i * 5 + 4, ' ');
		}
		return cardNumSb.toString();
	}
}
