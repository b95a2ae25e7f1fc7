/*
 * Lets the user pick one of seven car colors, each row marked by its own check icon, and send the
 * choice to a server. onCreate takes the current color from the incoming intent, and initViews
 * checks the matching row. Row taps in onClick set selectedColor and show only that row's icon,
 * and the submit button calls submitColor when the chosen color differs from the initial one.
 * submitColor posts the color with the user's session key and, on a success code, stores the color
 * in shared preferences. Then handler, 1.5 seconds later, returns the color in the result intent
 * with code -2 and closes the screen.
 */
package com.altavio.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.T;
import com.altavio.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改车的颜色
 * 
 */
public class UpdateCarColorActivity extends BaseActivity implements View.OnClickListener {
	/** 表示返回结果码, (-1,0,1)是系统自动定义的，所以只能返回-2 **/
	private static final int RESULT_COLOR_CHANGED = -2;

	/** 面板部分 **/
	private RelativeLayout colorItem1;
	private RelativeLayout colorItem2;
	private RelativeLayout colorItem3;
	private RelativeLayout colorItem4;
	private RelativeLayout colorItem5;
	private RelativeLayout colorItem6;
	private RelativeLayout colorItem7;

	/**
	 * Check icons, one per row in the same order; after any row tap only the tapped row's icon is
	 * visible.
	 */
	private ImageButton checkIcon1;
	private ImageButton checkIcon2;
	private ImageButton checkIcon3;
	private ImageButton checkIcon4;
	private ImageButton checkIcon5;
	private ImageButton checkIcon6;
	private ImageButton checkIcon7;

	/** 确定车辆颜色----黑色，白色，红色，蓝色，黄色，其他 **/
	String selectedColor;
	/** 导航栏返回按钮 **/
	private LinearLayout leftButton;
	/** 导航栏上提交 **/
	private Button submitButton;
	/**
	 * Holds the intent that started this screen; the handler reuses it as the result intent, so
	 * the result also carries the incoming extras, with carColor overwritten.
	 */
	Intent intent;

	/**
	 * Created during construction on the main thread, so the delayed message runs there; any
	 * message, whatever its what value, sets the result and finishes.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			/* 将选择的颜色设置到一个intent中去 */
			intent.putExtra("carColor", selectedColor);
			setResult(RESULT_COLOR_CHANGED, intent);
			finish();
		}
	};
	
	/** 初始化颜色 **/
	private String initialColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_carcolor);
		
		/* 获取从上个Activity传过来的用于初始化颜色的值 */
		intent = getIntent();
		// May be null when the caller passes no color, in which case no row starts checked.
		initialColor = intent.getStringExtra("carColor");
		
		// initialColor must be read before initViews, which uses it to check the starting row.
		initViews();
		bindListeners();		
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		leftButton = (LinearLayout) findViewById(R.id.btnLeft9);
		submitButton = (Button) findViewById(R.id.btnRight9);
		colorItem1 = (RelativeLayout) findViewById(R.id.coloritem_1);
		colorItem2 = (RelativeLayout) findViewById(R.id.coloritem_2);
		colorItem3 = (RelativeLayout) findViewById(R.id.coloritem_3);
		colorItem4 = (RelativeLayout) findViewById(R.id.coloritem_4);
		colorItem5 = (RelativeLayout) findViewById(R.id.coloritem_5);
		colorItem6 = (RelativeLayout) findViewById(R.id.coloritem_6);
		colorItem7 = (RelativeLayout) findViewById(R.id.coloritem_7);

		checkIcon1 = (ImageButton) findViewById(R.id.im_color_check1);
		checkIcon2 = (ImageButton) findViewById(R.id.im_color_check2);
		checkIcon3 = (ImageButton) findViewById(R.id.im_color_check3);
		checkIcon4 = (ImageButton) findViewById(R.id.im_color_check4);
		checkIcon5 = (ImageButton) findViewById(R.id.im_color_check5);
		checkIcon6 = (ImageButton) findViewById(R.id.im_color_check6);
		checkIcon7 = (ImageButton) findViewById(R.id.im_color_check7);
		
		/*when we get into updat carcolor ,we write the color initialization*/
		if(null!=initialColor){
			// Each known name checks its own row; any other non-null value falls through to the
			// seventh row.
			if(initialColor.equals("黑色")){
				checkIcon1.setVisibility(View.VISIBLE);
			}else if(initialColor.equals("白色")){
				checkIcon2.setVisibility(View.VISIBLE);
			}else if(initialColor.equals("银灰色")){
				checkIcon3.setVisibility(View.VISIBLE);
			}else if(initialColor.equals("红色")){
				checkIcon4.setVisibility(View.VISIBLE);
			}else if(initialColor.equals("蓝色")){
				checkIcon5.setVisibility(View.VISIBLE);
			}else if(initialColor.equals("黄色")){
				checkIcon6.setVisibility(View.VISIBLE);
			}else{
				checkIcon7.setVisibility(View.VISIBLE);
			}
			
		}
	}

	/**
	 * 绑定事件监听
	 */
	private void bindListeners() {
		// The back and submit buttons share this activity as listener, and onClick tells all nine
		// views apart by view id.
		colorItem1.setOnClickListener(this);
		colorItem2.setOnClickListener(this);
		colorItem3.setOnClickListener(this);
		colorItem4.setOnClickListener(this);
		colorItem5.setOnClickListener(this);
		colorItem6.setOnClickListener(this);
		colorItem7.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnLeft9:
			finish();
			break;
		case R.id.btnRight9:
			// Submission needs a tapped row whose color differs from the initial one; opening with
			// the second row's color and tapping row 2 again shows the prompt instead of sending.
			// A null initialColor never equals a chosen color, so any tap allows submission.
			if (null != selectedColor&&!selectedColor.equals(initialColor)) {
				/* 将选择的颜色提交到服务器 */
				submitColor();
			} else {
				T.showToast(this, "请先选择一种颜色再提交！", 1);
			}
			break;

		// Each row case sets selectedColor to its name and shows only its own icon, so the visible
		// icon matches the pending selection.
		case R.id.coloritem_1:
			selectedColor = "黑色";
			checkIcon1.setVisibility(View.VISIBLE);
			checkIcon2.setVisibility(View.GONE);
			checkIcon3.setVisibility(View.GONE);
			checkIcon4.setVisibility(View.GONE);
			checkIcon5.setVisibility(View.GONE);
			checkIcon6.setVisibility(View.GONE);
			checkIcon7.setVisibility(View.GONE);
			break;

		case R.id.coloritem_2:
			selectedColor = "白色";
			checkIcon1.setVisibility(View.GONE);
			checkIcon2.setVisibility(View.VISIBLE);
			checkIcon3.setVisibility(View.GONE);
			checkIcon4.setVisibility(View.GONE);
			checkIcon5.setVisibility(View.GONE);
			checkIcon6.setVisibility(View.GONE);
			checkIcon7.setVisibility(View.GONE);
			break;

		case R.id.coloritem_3:
			selectedColor = "银灰色";
			checkIcon1.setVisibility(View.GONE);
			checkIcon2.setVisibility(View.GONE);
			checkIcon3.setVisibility(View.VISIBLE);
			checkIcon4.setVisibility(View.GONE);
			checkIcon5.setVisibility(View.GONE);
			checkIcon6.setVisibility(View.GONE);
			checkIcon7.setVisibility(View.GONE);
			break;

		case R.id.coloritem_4:
			selectedColor = "红色";
			checkIcon1.setVisibility(View.GONE);
			checkIcon2.setVisibility(View.GONE);
			checkIcon3.setVisibility(View.GONE);
			checkIcon4.setVisibility(View.VISIBLE);
			checkIcon5.setVisibility(View.GONE);
			checkIcon6.setVisibility(View.GONE);
			checkIcon7.setVisibility(View.GONE);
			break;

		case R.id.coloritem_5:
			selectedColor = "蓝色";
			checkIcon1.setVisibility(View.GONE);
			checkIcon2.setVisibility(View.GONE);
			checkIcon3.setVisibility(View.GONE);
			checkIcon4.setVisibility(View.GONE);
			checkIcon5.setVisibility(View.VISIBLE);
			checkIcon6.setVisibility(View.GONE);
			checkIcon7.setVisibility(View.GONE);
			break;

		case R.id.coloritem_6:
			selectedColor = "黄色";
			checkIcon1.setVisibility(View.GONE);
			checkIcon2.setVisibility(View.GONE);
			checkIcon3.setVisibility(View.GONE);
			checkIcon4.setVisibility(View.GONE);
			checkIcon5.setVisibility(View.GONE);
			checkIcon6.setVisibility(View.VISIBLE);
			checkIcon7.setVisibility(View.GONE);
			break;

		case R.id.coloritem_7:
			// This value matches none of the names tested in initViews, so a color saved from this
			// row reopens with the seventh row checked through the else branch.
			selectedColor = "其他色";
			checkIcon1.setVisibility(View.GONE);
			checkIcon2.setVisibility(View.GONE);
			checkIcon3.setVisibility(View.GONE);
			checkIcon4.setVisibility(View.GONE);
			checkIcon5.setVisibility(View.GONE);
			checkIcon6.setVisibility(View.GONE);
			checkIcon7.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * 提交车的颜色
	 */
	private void submitColor() {
		/* 显示加载提示框 */
		dialog = DialogUtil.showLoadingDialog(this, "提交中…");

		/* 获取Session */
		String session = app.getUserModel().getKey();

		String url = "http://api.carservice.example:8082/myCar2/myCarService.jws?changeMyCar";
		// Builds form parameters from the chosen color and the session key taken from the user
		// model, in the form carColor=<color>&l_key=<key>.
		String param = "carColor=" + selectedColor + "&l_key=" + session;
		Response.Listener<String> successListener = new Response.Listener<String>() {

			public void onResponse(String result) {
				handleResponse(result);
			}

			public void handleResponse(String result) {
				if (null != result) {
					try {
						L.info("result=" + result);
						JSONObject jsonObject = new JSONObject(result);
						// The response must contain an error object with err_code; a missing key
						// throws JSONException, which closes the dialog without a message.
						JSONObject error = jsonObject.getJSONObject("error");
						int err_code = error.getInt("err_code");
						/** 代码0或1表示提交成功 **/
						if (err_code == 0||err_code == 1) {
							// The dialog closes with a success message first, and the screen
							// itself stays open until the handler fires.
							DialogUtil.dismissDialogWithMessage(context, dialog, "更新成功！");
							
							/* 将颜色更新的缓存 */
							SharedPreferences preferences = getSharedPreferences("letu", MODE_PRIVATE);
							// Saves the color under carColor in the "letu" preferences; commit
							// writes synchronously on the calling thread.
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("carColor", selectedColor);
							editor.commit();
							
							/* 延迟1.5秒再关闭 */
							handler.sendEmptyMessageDelayed(1, 1500);

							/* 显示错误提示框 */
						} else {
							// Any other code shows the server's err_msg in place of the loading
							// dialog and leaves the screen open for another attempt.
							String msg = error.getString("err_msg");
							DialogUtil.dismissDialogWithMessage(context, dialog, msg);
						}
					} catch (JSONException e) {
						L.info(e.getMessage());
						DialogUtil.dismissDialog(context, dialog);
					}
				} else {
					// A null body closes the dialog without a message.
					DialogUtil.dismissDialog(context, dialog);
				}
			}
		};

		int connIndex = HttpManage.sendRequest(this, url,
				param, successListener, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley network or server errors close the dialog without a message.
						DialogUtil.dismissDialog(context, dialog);
					}
				});

		// A return of 1 from sendRequest is handled as a request that was not sent, closing the
		// dialog with an error.
		if (connIndex == 1) {
			DialogUtil.dismissDialogWithError(context, dialog);
		}
	}

}
