/*
 * Shows the device's phone contacts split into people the server reports as registered users and
 * people it does not, and lets the user follow a registered one. On creation a background task
 * reads each contact phone row that has a number, posts the name/number pairs as JSON with the
 * login key, and on the UI thread sorts the reply into two lists. Those lists feed a sticky-header
 * adapter. The adapter reports a follow tap to the handler with message code 111, which sends a
 * follow request; on success the whole read-and-match task runs again so the list reflects the
 * change.
 */
package com.altavio.activitys;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.L;
import com.google.gson.Gson;
import com.altavio.R;
import com.altavio.adapters.PhoneContactStickyAdapter;
import com.altavio.models.ContactRegisteredPeople;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 手机联系人
 */
@Deprecated
public class PhoneContactActivity extends BaseActivity {
	private StickyListHeadersListView contactListView;
	private TextView titleText;
	private TextView hintText;
	/**手机联系人的列表**/
	List<Map> contactEntries;
	/**存储经服务器匹配的已注册的联系人**/
	List<ContactRegisteredPeople> registeredPeople;
	/**查询手机联系人时取的列**/
	private final String[] projection = {
	         ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,  //内容提供者中联系人的显示名
	         ContactsContract.CommonDataKinds.Phone.NUMBER,  //内容提供者中联系人的手机号
	};
	/**服务器匹配后未注册的联系人**/
	List<ContactRegisteredPeople> unregisteredPeople;  //经服务器匹配后未注册的联系人
	private PhoneContactStickyAdapter adapter;
	ContentResolver contentResolver;
	/**
	 * Reassigned to a fresh map for every contact row; only the list holds the earlier rows.
	 */
	Map<String, Object> contactRow;  //每一个手机联系人的信息

	/**
	 * Stays empty until onCreate reads the current user's key; both the follow request and the
	 * contact upload send it as l_key.
	 */
	private String loginKey = "";
	
	private final int firstType = 0;
	private final int secondType = 1;
	private LinkedList<String> displayNames = new LinkedList<String>();
	private LinkedList<String> phoneNumbers = new LinkedList<String>();
	@SuppressWarnings("unused")
	private LinkedList<Bitmap> photos = new LinkedList<Bitmap>();
	private HashMap<String, Object> cache = new HashMap<String, Object>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_contact);
		setTitleText(R.string.addFriend_phone);
		((TextView) this.findViewById(R.id.tv_right_ok)).setVisibility(View.GONE);
		contactEntries = new LinkedList<Map>();
		registeredPeople = new ArrayList<ContactRegisteredPeople>();
		unregisteredPeople = new ArrayList<ContactRegisteredPeople>();
		
		contentResolver = getContentResolver();
		contactListView = (StickyListHeadersListView)findViewById(R.id.lv_contact_list);
		// Must be set before the task starts, because the task's background step puts it into the
		// request.
		loginKey = appSession.getCurrentUser().getKey();
		// The string argument is passed through to fetchContacts but never read there.
		new LoadFilterContactTask(this).execute("");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	/**
	 * Shows a loading dialog and asks the server to follow userId; every path through the
	 * listeners, and a return value of 1 from sendRequest, ends by dismissing that dialog.
	 */
	protected void care(String userId) {
		loadingDialog = DialogUtil.showLoadingDialog(this, "提交中…");
		String params = "userId=" + userId + "&l_key=" + loginKey;
		if (HttpManage.sendRequest(this,
				"http://api.example:8082/user/favoriteService.jws?add", params,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						String result = (String) response;
						if (result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								JSONObject errorJSONObject = jsonObject.getJSONObject("error");
								int errCode = errorJSONObject.getInt("err_code");
								String errMsg = errorJSONObject.getString("err_msg");
								// Both 0 and 1 count as success here, the same rule showResult
								// uses for the contact list.
								if(errCode == 0 || errCode == 1){
								 	// A fresh load task re-reads contacts and re-queries the
								 	// server, so the followed person's state comes from the server
								 	// rather than being patched locally.
								 	DialogUtil.dismissDialogWithMessage(context, loadingDialog, "关注成功");
								 	//重新加载--请求服务器
								 	new LoadFilterContactTask(PhoneContactActivity.this).execute("");
								} else {
									DialogUtil.dismissDialogWithMessage(context, loadingDialog, errMsg);
								}
							} catch (JSONException e) {
								DialogUtil.dismissDialog(context, loadingDialog);
							}
						} else {
							DialogUtil.dismissDialog(context, loadingDialog);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.dismissDialog(context, loadingDialog);
					}
				}) == 1) {
			DialogUtil.dismissDialogWithError(context, loadingDialog);
		}
	}
	
	private void loadPhoneContacts() {
		// Cleared first so a reload after a follow does not append a second copy of every contact.
		contactEntries.clear();
		// No selection or sort is given, so every phone data row is returned; a contact with two
		// numbers gives two entries.
		Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
		if(cursor != null){
			while(cursor.moveToNext()){
				// Column indexes follow the projection order: 0 is the display name, 1 is the
				// number; rows with a null or empty number are skipped.
				String phoneNumber = cursor.getString(1);
				if(!TextUtils.isEmpty(phoneNumber)){
					String name = cursor.getString(0);
					contactRow = new HashMap<String, Object>();
					// These two keys become the JSON field names, and showResult reads the same
					// names back from each item of the server's list.
					contactRow.put("phoneContact", phoneNumber);
					contactRow.put("phoneContactName", name);
					contactEntries.add(contactRow);
				}
			}
			cursor.close();
		}
	}
	
	/**
	 * Holds the Context it is given and uses it for the request and for toasts; result handling
	 * writes the activity's two people lists and replaces its adapter.
	 */
	class LoadFilterContactTask extends AsyncTask<String, Integer, String>{
		private Context context = null;
		public LoadFilterContactTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			return fetchContacts(params);
		}
		
		/**
		 * Runs on the background thread: reads contacts, serializes the list of maps to a JSON
		 * array of objects, and returns the raw response text, or whatever syncRequest yields on
		 * failure.
		 */
		protected String fetchContacts(String... params){
			loadPhoneContacts();
			Gson gson = new Gson();
			String phoneContacts = gson.toJson(contactEntries);
			L.verbose("contact", phoneContacts);
			// Uri.encode escapes characters such as & and = inside the JSON so the whole array
			// stays one form value.
			String param = "l_key=" + loginKey + "&contacts=" + Uri.encode(phoneContacts);
			return HttpManage.syncRequest(context, "http://api.example:8082/user/userService.jws?phoneContactList", param);
		}
		
		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}
		
		/**
		 * Runs on the UI thread through onPostExecute, so it may touch views and show toasts.
		 */
		protected void showResult(String result){
			super.onPostExecute(result);
			// Both lists are emptied before parsing; if a JSONException stops the loop midway,
			// entries parsed before it stay in the lists.
			registeredPeople.clear();
			unregisteredPeople.clear();
			if(result != null){
				try{
					JSONObject resultJson = new JSONObject(result);
					L.verbose("contact", "resultJson: " + resultJson.toString());
					JSONObject errorJson = resultJson.getJSONObject("error");
					int errCode = errorJson.getInt("err_code");
					
					if(errCode == 0 || errCode == 1){
						JSONArray personList = resultJson.getJSONArray("list");
						int size = personList.length();
						for(int i = 0; i < size; i++){
							JSONObject person = personList.getJSONObject(i);
							// An item counts as registered only when isRegister is the string "1";
							// any other value puts it in the unregistered list. A missing key
							// throws and lands in the catch below.
							if(person.getString("isRegister").equals("1")){
								L.verbose("contact", "phoneContact: " + person.getString("phoneContact"));
								ContactRegisteredPeople contactRegisteredPeople = new ContactRegisteredPeople();
								contactRegisteredPeople.setPhone(person.getString("phoneContact"));
								contactRegisteredPeople.setRemark(person.getString("phoneContactName"));
								// Only registered items carry a nested user object, which supplies
								// the login name, full name, id and photo.
								JSONObject user = person.getJSONObject("user");
								contactRegisteredPeople.setLoginName(user.getString("loginName"));
								contactRegisteredPeople.setNickname(user.getString("fullName"));
								contactRegisteredPeople.setId(user.getString("id"));
								contactRegisteredPeople.setPhoto(user.getString("userPhoto"));
								registeredPeople.add(contactRegisteredPeople);
							}else{
								L.verbose("contact", "es phoneContact: " + person.getString("phoneContact"));
								// Unregistered entries keep just the phone number and the contact
								// name as remark.
								ContactRegisteredPeople contactRegisteredPeople = new ContactRegisteredPeople();
								contactRegisteredPeople.setPhone(person.getString("phoneContact"));
								contactRegisteredPeople.setRemark(person.getString("phoneContactName"));
								unregisteredPeople.add(contactRegisteredPeople);
							}
							
						}
					}else{
						// Any other err_code shows the server's err_msg as a toast and leaves both
						// lists empty.
						String errMsg = errorJson.getString("err_msg");
						Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
				    	L.error("contact", "errCode: " + errMsg);
				    }
				}catch(JSONException e){
					Toast.makeText(context, "加载失败！", Toast.LENGTH_SHORT).show();
			    	L.error("contact", e.getMessage());
				}
			}else{
				// A null response is treated as no network connection.
				Toast.makeText(context, "网络连接不可用，请稍后重试！", Toast.LENGTH_SHORT).show();
				L.error("contact", "网络连接不可用，,,,,,,,,,,,,,,,");
			}
			//填充数据
			adapter = new PhoneContactStickyAdapter(registeredPeople, unregisteredPeople, PhoneContactActivity.this, huitui);
			// Runs on every path, so after an error the list is still reset to whatever the two
			// lists hold, possibly nothing.
			contactListView.setAdapter(adapter);
		}
		
	}
	
	/** 列表中点击关注时发来的消息，obj 为用户 id **/
	@SuppressLint("HandlerLeak")
	private Handler huitui = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 111 is the only message handled; its obj must be the user id String, else the
			// cast throws.
			case 111:
				String userId = (String)msg.obj;
				care(userId);
				break;
			}
		}
	};
}
