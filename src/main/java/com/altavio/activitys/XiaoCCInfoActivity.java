/*
 * Fetches one profile over HTTP when the screen opens, and while waiting shows a loading layout in
 * place of a scrolling content area. A non-null response is parsed, its "obj" object is loaded
 * into a model, and the photo, name, sign and advertisement views are filled. A null response, a
 * parse error or a Volley error switches the loading layout to a failed state. A return value of 1
 * from sendRequest shows a network-error state. Tapping the loading layout calls loadData again as
 * a retry.
 */
package com.altavio.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.DebugLog;
import com.altavio.R;
import com.altavio.models.XiaoCCModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小超超的信息
 * 		不再使用
 */
@Deprecated
public class XiaoCCInfoActivity extends BaseActivity implements View.OnClickListener {
	private BitmapManage bitmapManager = null;

	//标题栏
	private TextView titleView = null;
	private TextView backView = null;

	ScrollView contentScroll;

	//小超超的信息
	private ImageView userPhotoView = null;
	private TextView fullNameView = null;
	private TextView signView = null;
	private TextView advertisementView = null;
	private XiaoCCModel model = null;

	LinearLayout loadingLayout;
	ImageView loadingImage;
	TextView descView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_xcc);
		// The image loader is obtained before loadData so showData can use it once the response
		// arrives.
		bitmapManager = BitmapManage.getInstance(this);

		initViews();
		bindListeners();

		loadData();
	}

	private void loadData(){
		// Every call, including a retry, puts the layout back into its loading state before the
		// request goes out.
		DialogUtil.showLoadingState(loadingLayout, descView, loadingImage);

		// result reports whether the request could be sent at all; the listeners below report the
		// server's answer.
		int result = HttpManage.sendRequest(this, "http://api.example/services/u/", "user=demo_user",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response){
						try {
							if(response != null) {
								JSONObject json = new JSONObject(response);
	                            showData(json);
								//关闭加载动画布局，打开小超超信息的内容布局
								contentScroll.setVisibility(View.VISIBLE);
								loadingLayout.setVisibility(View.GONE);
							} else {
	                            DialogUtil.showLoadFailedState(loadingLayout, descView, loadingImage);
							}
						} catch (Exception e) {
							DebugLog.info(e.getMessage());
							DialogUtil.showLoadFailedState(loadingLayout, descView, loadingImage);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						DialogUtil.showLoadFailedState(loadingLayout, descView, loadingImage);
					}
				});

		//请求返回1时，显示网络异常的状态
		if(result == 1) {
            // A value of 1 means the request was not started, so neither listener will change this
            // state.
            DialogUtil.showNetworkErrorState(loadingLayout, descView, loadingImage);
		}
	}

	private void initViews() {
		//标题栏
		titleView = (TextView) findViewById(R.id.tv_logo);
		backView = (TextView) findViewById(R.id.tv_left_back);
		backView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);

		contentScroll = (ScrollView) findViewById(R.id.sc_content);

		//小超超的信息
		signView = (TextView) findViewById(R.id.tv_sign);
		userPhotoView = (ImageView) findViewById(R.id.iv_userPhoto);
		fullNameView = (TextView) findViewById(R.id.tv_fullName);
		advertisementView = (TextView) findViewById(R.id.tv_advertisement);

		//加载动画
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		descView = (TextView) findViewById(R.id.tv_desc);
	}

	private void bindListeners() {
		backView.setOnClickListener(this);
		//加载动画失败时，可以重试
		loadingLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_left_back:
				finish();
				break;
            case R.id.ll_loading:
                loadData();
				break;
			default:
				break;
		}
	}

	private void showData(JSONObject json) throws JSONException {
		// getJSONObject throws if "obj" is missing, which the caller in onResponse turns into the
		// failed state.
		JSONObject obj=json.getJSONObject("obj");
		model=new XiaoCCModel();
		model.setDatas(obj);
		String userPhoto = model.getUserPhoto();
		bitmapManager.loadImage(userPhoto, userPhotoView);

		// The full name fills both the title bar and the name field.
		titleView.setText(model.getFullName());
		fullNameView.setText(model.getFullName());
		signView.setText(model.getSign());
		advertisementView.setText(model.getAdvertisement());
	}

}
