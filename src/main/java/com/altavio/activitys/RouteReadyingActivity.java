/*
 * Waiting page after a ride is posted. It shows the time and addresses, a grid of nearby users,
 * and for passengers the crowdfunding contributors and total. The ride comes from the intent or,
 * when that has none, from the checkMyRide request. Nearby users come from a cached preference
 * list, or else from a request built with the app's location. The overridden finish first closes
 * an open popup or dialog, and opens the main screen when publishSuccess is set; a successful
 * cancel sets it and finishes.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.activitys.user.ModifyUserNewActivity;
import com.altavio.adapters.UserIconAdapter;
import com.altavio.components.MyGridView;
import com.altavio.components.NetworkHandleView;
import com.altavio.components.UserInfoPop;
import com.altavio.components.dialog.CommonDialog;
import com.altavio.components.myview.SplitLineView;
import com.altavio.models.CrowdfundingModel;
import com.altavio.models.RouteModel;
import com.altavio.models.UserModel;
import com.altavio.utils.NumUtils;
import com.altavio.utils.httphelper.GetListHelper;
import com.altavio.utils.httphelper.GetModelHelper;
import com.altavio.utils.httphelper.SimpleHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单后的预约页面
 */
@Deprecated
public class RouteReadyingActivity extends BaseActivity implements View.OnClickListener,
		UserIconAdapter.OnImgIconClickListener, NetworkHandleView.OnRetryClickListener {
	/**
	 * Caps both the cached entries read and the page_size sent with the near-users request.
	 */
	private static final int NEAR_PAGE_SIZE = 8;

	private ViewFlipper viewFlipper;
	private NetworkHandleView networkHandleView;

	private TextView titleText;
	private TextView timeText;
	private TextView startAddrText;
	private TextView endAddrText;
	/** 分割线 */
	private SplitLineView splitLineView;

	//----------------------------------------------------------

	/** 附近车主显示区 */
	private TextView nearNoDataView;
	private MyGridView nearCarerGrid;

	//----------------------------------------------------------

	/** 参与捐助者列表区 */
	private RelativeLayout fundraiserRootLayout;
	private TextView fundraiserNoDataView;
	private MyGridView fundraiserGrid;

	/** 金额显示区 */
	private LinearLayout moneyRootLayout;
	private TextView moneyText;
	/** 上传头像 */
	private Button uploadIconButton;
	//----------------------------------------------------------

	private UserInfoPop userInfoPop;
	private CommonDialog cancelDialog;

	private RouteModel route;
	private UserIconAdapter nearAdapter;
	private UserIconAdapter fundraiserAdapter;

	/** 是否刚发布成功，为 true 时关闭页面后打开主页面 */
	private boolean publishSuccess = true;

	//---------------------- Http -----------------------------

	private String rideQuery;
	private FreeRideHttpAction freeRideAction;

	/**
	 * Built once and reused, so later requests repeat the coordinates from the first one.
	 */
	private String nearQuery;
	private NearUserHttpAction nearUserAction;

	/**
	 * Cached with the ride id; onNewIntent clears it because the new intent may name another ride.
	 */
	private String cancelQuery;
	private CancelOrderAction cancelOrderAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_make_appoint);
		findViews();

		initData();
		bindClickListeners();
	}

	private void findViews() {
		viewFlipper = (ViewFlipper) this.findView(R.id.vf_make_appoint);
		networkHandleView = (NetworkHandleView) this.findView(R.id.make_appoint_network_handle);
		titleText = (TextView) findView(R.id.tv_make_appoint_title);
		timeText = (TextView) findView(R.id.tv_make_appoint_time);
		startAddrText = (TextView) findView(R.id.tv_make_appoint_start_addr);
		endAddrText = (TextView) findView(R.id.tv_make_appoint_end_addr);

		splitLineView = (SplitLineView) this.findView(R.id.make_appoint_split_line_view);

		nearNoDataView = (TextView) findView(R.id.tv_make_appoint_near_carer_no_data);
		nearCarerGrid = (MyGridView) findView(R.id.gv_make_appoint_near_carer);

		fundraiserRootLayout = (RelativeLayout) findView(R.id.rl_make_appoint_fundraiser_root);
		fundraiserNoDataView = (TextView) findView(R.id.tv_make_appoint_fundraiser_no_data);
		fundraiserGrid = (MyGridView) findView(R.id.gv_make_appoint_fundraiser);

		moneyRootLayout = (LinearLayout) findView(R.id.ll_make_appoint_money_root);
		moneyText = (TextView) findView(R.id.tv_make_appoint_money);

		uploadIconButton = (Button) findView(R.id.btn_make_appoint_upload_icon);
	}

	private void initData() {
		// The flipper stays on the loading child until near users arrive from the cache or the
		// request, even when the ride is already known.
		this.showLoading();
		route = (RouteModel) getIntent().getSerializableExtra("route_model");
		// Replaces the field's default; a missing extra gives false.
		publishSuccess = getIntent().getBooleanExtra("is_success_publish", false);
		refreshRide();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent without a route leaves route null, so refreshRide asks the server again.
		route = (RouteModel) intent.getSerializableExtra("route_model");
		cancelQuery = null;
		refreshRide();
	}

	private void refreshRide() {
		// A known route is shown directly; otherwise the current ride is requested with a query
		// holding only the user key.
		if (route == null) {
			if (freeRideAction == null) {
				freeRideAction = new FreeRideHttpAction(this, RouteModel.class);
			}
			if (TextUtils.isEmpty(rideQuery)) {
				rideQuery = "l_key=" + app.getUserModel().getKey();
			}
			freeRideAction.postRequest("http://api.carpool.example:8082/ride/rideService.jws?checkMyRide", rideQuery);
		} else {
			showRideInfo();
		}
	}

	private void showRideInfo() {
		// Role 1 is the driver's view; any other value gets the passenger's texts and the
		// contributor section.
		boolean isCarer = this.route.currentRole == 1;

		titleText.setText(isCarer ? "正在通知附近的乘客" : "正在为你预约顺风车");
		splitLineView.setSplitTitle(isCarer ? "正在通知乘客" : "正在通知车主");

		((TextView) findView(R.id.tv_update_icon_tips)).setText(String.format("上传真实头像，被%s可能性更大", isCarer ? "乘客抢单" : "车主接单"));

		timeText.setText(route.timeDistance);
		startAddrText.setText(route.startAddress);
		endAddrText.setText(route.endAddress);

		// Near users load only the first time; later calls from onNewIntent keep the existing
		// grid.
		if (nearAdapter == null) {
			nearAdapter = new UserIconAdapter(this);
			nearCarerGrid.setAdapter(nearAdapter);
			loadNearUserData();
		}

		// Drivers hide the contributor section entirely; passengers redraw it on each call.
		if (isCarer) {
			((View) this.findView(R.id.ll_make_appoint_fundraiser_all_root)).setVisibility(View.GONE);
		} else {
			if (fundraiserAdapter == null) {
				fundraiserAdapter = new UserIconAdapter(this);
				fundraiserGrid.setAdapter(fundraiserAdapter);
			}
			showFundraisers();
		}
	}

	private void bindClickListeners() {
		((View) this.findView(R.id.tv_make_appoint_back)).setOnClickListener(this);
		moneyRootLayout.setOnClickListener(this);
		uploadIconButton.setOnClickListener(this);
		((View) this.findView(R.id.tv_make_appoint_cancel)).setOnClickListener(this);
	}

	//---------------------- Profile Image Click ------------------------------

	@Override
	public void onIconClick(UserModel user, View view) { showUserInfo(user, view); }

	@Override
	public void onClick(View v) {
		Intent i = null;

		switch (v.getId()) {
		case R.id.tv_make_appoint_back:
			// Goes through the overridden finish, which may only close an open popup or dialog.
			finish();
			break;
		case R.id.tv_make_appoint_cancel:	// 取消下单
			showCancelDialog();
			break;
		case R.id.ll_make_appoint_money_root:
			// Needs a loaded route, since the list and total are read from it.
			i = new Intent(this, FundingUserActivity.class);
			i.putExtra("list", this.route.crowdfundingList);
			i.putExtra("fee", NumUtils.formatFloat(route.crowdfundingTotalAmount));
			break;
		case R.id.btn_make_appoint_upload_icon:
			i = new Intent(this, ModifyUserNewActivity.class);
			break;
		}

		if (i != null) {
			startActivity(i);
		}
	}

	// ************************* UI Handling Methods *****************************************

	private void showNearContent() {
		if (viewFlipper.getDisplayedChild() != 0) {
			viewFlipper.setDisplayedChild(0);
		}
		networkHandleView.stopIconAnimation();
	}

	private void showLoading() {
		if (viewFlipper.getDisplayedChild() != 1) {
			viewFlipper.setDisplayedChild(1);
		}
		networkHandleView.setState(4);
	}

	/** 显示乘客或车主信息 */
	private void showUserInfo(UserModel user, final View view) {
		// Highlights the tapped icon; the dismiss listener, replaced on each call to capture this
		// view, clears it again.
		view.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));

		if (userInfoPop == null) {
			userInfoPop = new UserInfoPop(this);
		}

		userInfoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		});

		userInfoPop.bindUser(user);
		userInfoPop.showAtLocation(viewFlipper, Gravity.CENTER, 0, 0);
	}

	/**
	 * 显示取消订单弹框
	 */
	private void showCancelDialog() {
		if (cancelDialog == null) {
			// Built once, so the wording follows route.type at the first open: type 1 names
			// passengers, anything else drivers.
			String dialogTips = (route.type == 1 ? "乘客" : "车主") + "也是上班族，可能在忙，再给他们些时间吧！";
			cancelDialog = new CommonDialog(this, dialogTips, "确认取消", "再等等吧");

			// The "确认取消" side gets no handler; cancelOrder runs from the other button's listener.
			cancelDialog.setOkClickListener((View.OnClickListener) null);
			cancelDialog.setCancelClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelOrder();
				}
			});
		}
		cancelDialog.show();
	}

	/** 显示参与捐助的乘客 */
	private void showFundraisers() {
		ArrayList<CrowdfundingModel> latest = route.crowdfundingList;

		// A null or empty list shows the no-data view and leaves the grid and total unchanged.
		if (latest == null || latest.isEmpty()) {
			fundraiserRootLayout.setVisibility(View.GONE);
			fundraiserNoDataView.setVisibility(View.VISIBLE);
		} else {
			fundraiserRootLayout.setVisibility(View.VISIBLE);
			fundraiserNoDataView.setVisibility(View.GONE);

			moneyText.setText(NumUtils.formatFloat(route.crowdfundingTotalAmount));

			// Contributions without an owner are skipped, e.g. three contributions with one
			// missing owner give two icons.
			ArrayList<UserModel> fundraisers = new ArrayList<UserModel>(latest.size());
			for (CrowdfundingModel fundraiser : latest) {
				if (fundraiser.owner != null) {
					fundraisers.add(fundraiser.owner);
				}
			}
			fundraiserAdapter.setItems(fundraisers);
		}
	}

	//**************************** Http Helper Methods **********************************

	private void loadNearUserData() {
		// The request is sent only when the cache is empty or cannot be parsed.
		if (!loadNearUsersFromCache()) {
			requestNearUsers();
		}
	}

	/**
	 * 尝试从缓存获取附近车主/乘客数据
	 * @return false 未能获取有效的数据
	 */
	private boolean loadNearUsersFromCache() {
		boolean result = false;
		String cacheStr = PreferenceUtils.getString2(this, "nearList_main", "");

		if (!TextUtils.isEmpty(cacheStr)) {
			try {
				JSONArray array = new JSONArray(cacheStr);

				// At most the first NEAR_PAGE_SIZE entries are used, and non-object entries are
				// skipped; even an empty array counts as success, so no request follows.
				int length = Math.min(NEAR_PAGE_SIZE, array.length());
				ArrayList<UserModel> models = new ArrayList<UserModel>(length);
				UserModel model;
				for (int i = 0; i < length; i++) {
					if (array.optJSONObject(i) != null) {
						model = new UserModel();
						model.setDatas(array.optJSONObject(i));
						models.add(model);
					}
				}
				nearAdapter.setItems(models);
				result = true;
				showNearContent();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void requestNearUsers() {
		if (TextUtils.isEmpty(nearQuery)) {
			// Needs both a location and a logged-in user from the app.
			double lat = app.getLocation().getLatitude();
			double lng = app.getLocation().getLongitude();

			StringBuilder sb = new StringBuilder();
			sb.append("longitude=").append(lng);
			sb.append("&latitude=").append(lat);
			// Only the first page is requested.
			sb.append("&page_size=" + NEAR_PAGE_SIZE + "&page_no=0");
			sb.append("&l_key=" + app.getUserModel().getKey());

			nearQuery = sb.toString();
		}
		if (nearUserAction == null) {
			nearUserAction = new NearUserHttpAction(context, UserModel.class);
		}

		nearUserAction.postRequest("http://api.carpool.example:8082/user/userService.jws?near", nearQuery);
	}

	@Override
	public void onRetryClick() {
		showLoading();
		// Re-sends the ride check with the query built in refreshRide.
		freeRideAction.postRequest("http://api.carpool.example:8082/ride/rideService.jws?checkMyRide", rideQuery);
	}

	// ---------------------------------- Cancel Order ---------------------------------

	final void cancelOrder() {
		// Built once per ride id; onNewIntent clears it when the ride may change.
		if (cancelQuery == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("l_key=").append(app.getUserModel().getKey());
			sb.append("&rideId=").append(route.id);

			cancelQuery = sb.toString();
		}

		if (cancelOrderAction == null) {
			cancelOrderAction = new CancelOrderAction(this);
		}

		cancelOrderAction.postRequest("http://api.carpool.example:8082/ride/rideService.jws?cancel", cancelQuery);
	}

	@Override
	public void finish() {
		// Each call closes at most one layer: the popup, then the dialog, and only then the page
		// itself.
		if (userInfoPop != null && userInfoPop.isShowing()) {
			userInfoPop.dismiss();
		} else if (cancelDialog != null && cancelDialog.isShowing()){
			cancelDialog.dismiss();
		} else {
			// Set when the page was opened right after publishing, or after a successful cancel.
			if (publishSuccess) {
				this.startActivity(new Intent(this, MainFragmentActivity.class));
			}
			super.finish();
		}
	}

	// *********************************** Http Actions ********************************************

	/**
	 * 获取发单后的信息或已有的订单
	 */
	class FreeRideHttpAction extends GetModelHelper<RouteModel> {
		public FreeRideHttpAction(Context context, Class<RouteModel> modelClass) {
			super(context, modelClass);
		}

		@Override
		public void onModelLoaded(RouteModel model, JSONObject orginData) {
			// A null model means there is no active ride, so the page closes through the
			// overridden finish.
			if (model == null) {
				T.showShortToast(RouteReadyingActivity.this, "没有正在预约中的订单");
				finish();
			} else {
				route = model;
				showRideInfo();
			}
		}

		@Override
		public void onError(String errorMsg) {
			if (!TextUtils.isEmpty(errorMsg)) {
				T.showShortToast(getApplicationContext(), errorMsg);
			} else {
				Toast.makeText(getApplicationContext(), "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			// Switches the network view to its error state.
			networkHandleView.setState(NetworkHandleView.STATE_NETWORK_ERROR);
		}
	};


	/** 附近车主位置（乘客位置） */
	class NearUserHttpAction extends GetListHelper<UserModel> {
		public NearUserHttpAction(Context context, Class<UserModel> modelClass) {
			super(context, modelClass);
		}

		@Override
		public void onListLoaded(ArrayList<UserModel> users, JSONObject orginData) {
			// Leaves the loading child whether or not users came back.
			showNearContent();

			// An empty result hides the grid and shows the no-data text.
			if (users == null || users.isEmpty()) {
				nearCarerGrid.setVisibility(View.GONE);
				nearNoDataView.setVisibility(View.VISIBLE);
			} else {
				nearAdapter.setItems(users);
			}
		}

		@Override
		public void onError(final String errorMsg) {
			showNearContent();
			// Clears the grid before the error message is shown.
			nearAdapter.setItems(null);
			Toast.makeText(RouteReadyingActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	};

	/** 获取响应乘客者的信息（暂时没用到）*/
	class FundraiserUserAction extends GetModelHelper<UserModel> {
		public FundraiserUserAction(Context context, Class<UserModel> modelClass) {
			super(context, modelClass);
		}

		@Override
		public void onError(String errorMsg) {

		}

		@Override
		public void onModelLoaded(UserModel resultObj, JSONObject orginData) {

		}
	}

	class CancelOrderAction extends SimpleHelper {
		public CancelOrderAction(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(JSONObject obj) throws Exception {
			T.showShortToast(RouteReadyingActivity.this, "取消顺风车成功");
			// The dialog is closed first so finish gets past its dialog check, and publishSuccess
			// makes it open the main screen.
			cancelDialog.dismiss();
			publishSuccess = true;
			finish();
		}

		@Override
		public void onError(String errorMsg) {
			// An empty message falls back to a fixed network hint.
			if (!TextUtils.isEmpty(errorMsg)) {
				T.showShortToast(RouteReadyingActivity.this, errorMsg);
			} else {
				Toast.makeText(RouteReadyingActivity.this, "数据获取失败，请检查网络后刷新", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
