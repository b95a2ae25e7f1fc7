/*
 * Runs a form for publishing a shared ride. It locates the user to prefill the start point and
 * shows it on a map. The user picks start and end points from a POI search on the flipper's second
 * page, and a driving route between them gives the distance and the fare. The user also sets a
 * departure time, a gender limit, an optional voice note and a subject, and the form passes
 * everything to an upload action. Click and radio callbacks call step methods that switch layout
 * visibility and record flowStep. Picking a result starts a reverse geocode, whose callback plans
 * the route, whose callback sets distanceKm and fee.
 */
package com.altavio.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.renrelin.frame.utils.TimeUtil;
import com.easemob.util.VoiceRecorder;
import com.zalnovia.utils.CommonUtils;
import com.altavio.R;
import com.altavio.activitys.user.CarInfoActivity;
import com.altavio.adapters.AppointSubjectAdapter;
import com.altavio.adapters.PointSearchResultAdapter;
import com.altavio.components.ListViewForScrollView;
import com.altavio.components.SelectPublishTimePop;
import com.altavio.components.listeners.MyOnGetRoutePlanResultListener;
import com.altavio.components.listeners.MyTextWatcher;
import com.altavio.components.listeners.VoicePlayListener;
import com.altavio.models.RouteModel;
import com.altavio.models.SearchPointModel;
import com.altavio.utils.Bimp;
import com.altavio.utils.SystemUtils;
import com.altavio.utils.httphelper.UploadFileAction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 顺风车发布
 * @FileName: com.altavio.activitys.AppointPublishActivity.java
 */
@Deprecated
public class AppointPublishActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OnGetGeoCoderResultListener,
		AppointSubjectAdapter.OnSubjectClickListener, PointSearchResultAdapter.OnResultClickListener, SelectPublishTimePop.OnWheelViewOkClickListener, UploadFileAction.OnUploadFileListener {

	/**
	 * What code the handler treats as "location ready"; any other what value is used directly as
	 * an index into voiceResIds, so this code must not fall inside that index range.
	 */
	private static final int MSG_LOCATE_DONE = 0x123;
	/**
	 * If showTimePicker is called again within 60000 ms of building a popup, it shows the existing
	 * popup instead of building a new one.
	 */
	private static final int TIME_PICK_INTERVAL_MS = 1000 * 60;

	/**
	 * Fare is BASE_FARE plus one unit per km beyond BASE_DISTANCE_KM, rounded up: 7.4 km gives 5 +
	 * 4.4 = 9.4, shown as 10; 2 km gives 5.
	 */
	public static final int BASE_FARE = 5;
	public static final int BASE_DISTANCE_KM = 3;

	private LinearLayout otherRoot;
	private RelativeLayout bodyRoot;

	private View subjectRoot;
	private MapView mapView;

	private RadioGroup carRadioGroup;
	private LinearLayout carRoot;
	private TextView carerAuthText;

	private RelativeLayout timeLayout;
	private TextView timeText, startText, endText;

	private RadioGroup sexRadioGroup;

	Button voiceStartButton;

	RelativeLayout voiceRoot;
	private TextView voiceTimeText;
	private ImageButton voiceDelButton;

	private RelativeLayout moneyRoot;
	TextView moneyText;

	private Button submitButton;

	private ImageButton closeButton;

	private ListViewForScrollView subjectList;

	private SelectPublishTimePop timePop;
	View shadeView;

	private String selectedTime;

	private TextView addrTypeText;
	private EditText addrEdit;
	private LatLng startLatLng;
	private LatLng endLatLng;
	private SearchPointModel endPoint;
	private SearchPointModel startPoint;

	private String searchRecord;
	private ArrayList<SearchPointModel> searchHistory;

	private AlertDialog loadingDialog;
	/**
	 * Whole-unit fare from the last successful route plan; sent as "fee" and copied into the
	 * published RouteModel.
	 */
	int fee;
	/**
	 * Route length in km, 0 until a route is planned; submit refuses values above 100.
	 */
	double distanceKm;
    private RoutePlanSearch routeSearch;

	private UploadFileAction uploadAction;

	private Button searchCancelButton;
	ImageButton searchClearButton;

	LinearLayout noDataLayout;
	ListView searchResultList;

	PointSearchResultAdapter searchAdapter;

	private PoiSearch poiSearch;
	private GeoCoder geoCoder;
	private String city;

	/**
	 * Which field the open search panel fills; the reverse-geocode and route callbacks read it
	 * later to decide which point to update.
	 */
	boolean isStartPoint;


	ImageButton locationButton;
	/**
	 * Single marker bitmap reused for every showPoint call and recycled in onDestroy.
	 */
	private BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_icon_point);;
    private BaiduMap baiduMap;

	/**
	 * Last known fix; submitRide builds the start fields from it when no start result was picked.
	 */
	BDLocation currentLocation;

	private AppointSubjectAdapter subjectAdapter;
	private String subject;

	private View recordingContainer;
	ImageView micImage;
	private TextView recordingHint;
	private ImageView voicePlayIcon;
	private LinearLayout voicePlayLayout;
	private VoiceRecorder voiceRecorder;
	private PowerManager.WakeLock wakeLock;
	VoicePlayListener voicePlayListener;
	int[] voiceResIds;

	int audioLength;
	private String timeDisplay;
	/**
	 * Form step: 0 initial, 1 end selection, 2 route shown, 3 subject list; onCheckedChanged uses
	 * it to restore the right view when switching back to riding.
	 */
	private int flowStep;
	/**
	 * Kept after submitRide so that onUploadResult can rebuild the published route from the same
	 * values.
	 */
	HashMap<String, String> params;
	private ViewFlipper flipper;

	/**
	 * Built on the main thread, so its messages run there; both the locate thread and the voice
	 * recorder post to it.
	 */
	Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_LOCATE_DONE:
					showLocation(currentLocation);
					break;

				default:
					micImage.setImageResource(voiceResIds[msg.what]);
					break;
			}
		}
	};

	/**
	 * Order matters: views must be bound before resetView touches them; resetView obtains baiduMap
	 * before bindListeners sets its touch listener; initVoiceRecorder needs voicePlayIcon and
	 * voicePlayLayout from bindViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint_public);
		bindViews();
		resetView();
		bindListeners();
		initVoiceRecorder();
	}

	/**
	 * The recorder posts level messages to the shared handler. The dim wake lock keeps the screen
	 * on while the button is held. Any failure here is only printed.
	 */
	private void initVoiceRecorder() {
		try {
			voiceRecorder = new VoiceRecorder(handler);
			wakeLock = ((PowerManager) getSystemService(
					Context.POWER_SERVICE))
					.newWakeLock(
							PowerManager.SCREEN_DIM_WAKE_LOCK,
							"demo");

			// Copies the level drawables into plain ids so the handler can pick one per message; a
			// missing entry yields 0.
			TypedArray voiceArray = getResources().obtainTypedArray(
					R.array.voice_resource);
			if (voiceArray != null) {
				int len = voiceArray.length();
				voiceResIds = new int[len];
				for (int i = 0; i < len; i++) {
					voiceResIds[i] = voiceArray.getResourceId(i, 0);
				}
				voiceArray.recycle();
			}

			voicePlayListener = new VoicePlayListener(this, voicePlayIcon, null);
			voicePlayLayout.setOnClickListener(voicePlayListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up every view and sets the hidden initial states (recenter button, car panel, shade,
	 * clear button, recording overlay).
	 */
	private void bindViews() {
		flipper = findView(R.id.vf_appoint_public);

		locationButton = findView(R.id.btn_appoint_publish_location);
		locationButton.setVisibility(View.GONE);

		mapView = findView(R.id.mv_appoint_public);

		carRadioGroup = findView(R.id.rg_appoint_public_car);

		carRoot = findView(R.id.ll_appoint_publish_car_root);
		carerAuthText = findView(R.id.tv_appoint_publish_carer_auth);
		carRoot.setVisibility(View.GONE);

		timeLayout = findView(R.id.rl_appoint_publish_time);
		timeText = findView(R.id.tv_appoint_publish_time);
		startText = findView(R.id.tv_appoint_publish_start);
		endText = findView(R.id.tv_appoint_publish_end);
		shadeView = findView(R.id.view_appoint_publish_shade);
		shadeView.setVisibility(View.GONE);

		bodyRoot = findView(R.id.rl_appoint_publish_body_root);
		otherRoot = findView(R.id.rl_appoint_publish_other_root);
		sexRadioGroup = findView(R.id.rg_appoint_publish_sex_selector);

		voiceStartButton = findView(R.id.btn_appoint_publish_voice_start);
		voiceRoot = findView(R.id.rl_appoint_publish_voice_root);
		voiceTimeText = findView(R.id.tv_appoint_publish_voice_time);
		voiceDelButton = findView(R.id.btn_activity_voice_del);

		moneyRoot = findView(R.id.rl_appoint_publish_money_root);
		moneyText = findView(R.id.tv_appoint_publish_money);

		submitButton = findView(R.id.btn_appoint_publish_submit);
		closeButton = findView(R.id.btn_appoint_publish_close);

		/*********** search location ***********/
		addrTypeText = findView(R.id.tv_addr_type);
		addrEdit = findView(R.id.et_addr_content);
		searchCancelButton = findView(R.id.btn_search_cancel);
		searchResultList = findView(R.id.lv_search_result);
		noDataLayout = findView(R.id.ll_search_no_data);
		searchClearButton = findView(R.id.btn_search_clear_content);
		searchClearButton.setVisibility(View.GONE);
		/*********** search location ***********/

		subjectRoot = findView(R.id.layout_subject_root);
		subjectList = findView(R.id.lv_appoint_subject);

		/*************** voice ********************/
		recordingContainer = findView(R.id.recording_container);
		recordingContainer.setVisibility(View.GONE);

		micImage = findView(R.id.mic_image);
		recordingHint = findView(R.id.recording_hint);

		voicePlayIcon = findView(R.id.iv_voice);
		voicePlayLayout = findView(R.id.ll_appoint_publish_voice_play);
		/*************** voice ********************/

		View zoomControl = mapView.getChildAt(1);
		if (zoomControl != null && zoomControl instanceof ImageView) {
			ImageView img = (ImageView) zoomControl;
			img.setAlpha(50);
		}
	}

	/**
	 * Returns the form to step 0 with placeholder texts, riding selected, any gender, and the
	 * bottom bar hidden, then re-centres on the location and closes the search page.
	 */
	private void resetView() {
		flowStep = 0;

		timeText.setText("什么时候出发？");
		endText.setText("你要去哪里？");
		// The start text is blanked only before the first fix; later resets keep the located
		// address.
		if (firstLocate) {
			startText.setText("");
		}

		// RadioGroup.check fires onCheckedChanged only when the selection changes, so this does
		// not re-enter resetView when riding is already checked.
		carRadioGroup.check(R.id.rb_appoint_public_no_car);
		sexRadioGroup.check(R.id.rb_appoint_public_normal);

		bodyRoot.setVisibility(View.VISIBLE);
		carRoot.setVisibility(View.GONE);

		setBottomVisible(View.GONE);
		initMapAndLocation();
		closeSearch();
	}

	private void bindListeners() {
		((View) findView(R.id.tv_appoint_publish_back)).setOnClickListener(this);

        carRadioGroup.setOnCheckedChangeListener(this);
		sexRadioGroup.setOnCheckedChangeListener(this);

		timeLayout.setOnClickListener(this);
		startText.setOnClickListener(this);
		endText.setOnClickListener(this);
		searchCancelButton.setOnClickListener(this);
		searchClearButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		carerAuthText.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		voiceDelButton.setOnClickListener(this);
		moneyRoot.setOnClickListener(this);
		locationButton.setOnClickListener(this);

		// Only a drag (down, move, then up) reveals the recenter button; a plain tap leaves it
		// hidden.
		baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override public void onTouch(MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mapMoved = false;
						break;

					case MotionEvent.ACTION_MOVE:
						mapMoved = true;
						break;

					case MotionEvent.ACTION_UP:
						if (mapMoved) {
							locationButton.setVisibility(View.VISIBLE);
						}
						break;
				}
			}
		});

		voiceStartButton.setOnTouchListener(new PressToSpeakListen());

		/*********** search location ***********/
		addrEdit.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChange(String editable) {
				if (TextUtils.isEmpty(editable)) {
					searchClearButton.setVisibility(View.GONE);
					clearSearchResults();
				} else {
					searchClearButton.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					searchResultList.setVisibility(View.VISIBLE);
					searchPoi(editable);
				}
			}
		});
		/*********** search location ***********/
	}

	boolean mapMoved = false;
	/**
	 * The first call obtains the map, sets the normal type and hides map child 2. It then uses the
	 * cached fix if it has an address, otherwise it polls for one.
	 */
	private void initMapAndLocation() {
		if (firstLocate) {
			baiduMap = mapView.getMap();
			baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			mapView.getChildAt(2).setVisibility(View.GONE);
			firstLocate = false;
		}

		currentLocation = app.getLocation();
		if (currentLocation == null || !currentLocation.hasAddr()) {
			retryLocate();
		} else {
			showLocation(currentLocation);
		}
	}

	/**
	 * Besides the start point and text, this sets city, without which searchPoi does nothing. It
	 * then draws the location dot and the start marker.
	 */
	private void showLocation(BDLocation bdLocation) {
		city = bdLocation.getCity();
		double lat = bdLocation.getLatitude();
		double lng = bdLocation.getLongitude();
		startLatLng = new LatLng(lat, lng);
		startText.setText(String.format("%s%s", bdLocation.getStreet(), bdLocation.getStreetNumber()));

		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(bdLocation.getRadius())
				.direction(0)
				.latitude(lat)
				.longitude(lng).build();
		baiduMap.setMyLocationData(locData);
		showPoint(startLatLng);

		firstLocate = false;
	}

	/**
	 * Clears all overlays first, so at most one marker is on the map; centres at zoom 15 and hides
	 * the recenter button because the view is centred again.
	 */
	private void showPoint(LatLng latLng) {
		if (latLng != null) {
			baiduMap.clear();

			MarkerOptions options = new MarkerOptions().position(latLng).icon(markerIcon);
			baiduMap.addOverlay(options);

			MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom(15).build();
			MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mapStatus);
			baiduMap.animateMapStatus(update);
			locationButton.setVisibility(View.GONE);
		}
	}

	/** 开始百度定位 */
	private void retryLocate() {
		// Polls the app's fix on a worker thread, once a second before each check, for at most
		// about 30 s. On success it hands the fix to the main thread through MSG_LOCATE_DONE.
		app.getLocationService().resumeRequestLocation(false);
		Toast.makeText(this, "正在重新定位...", Toast.LENGTH_SHORT).show();
		try {
			new Thread() {
				@Override public void run() {
					super.run();
					int count = 30;
					while (true) {
						// give up silently after 30 attempts
						if (count-- <= 0) {
							return;
						}
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (app.getLocation() != null && app.getLocation().hasAddr()) {
							break;
						}
					}

					app.getLocationService().setLocating(false);
					// Written on the worker thread and read by showLocation on the main thread
					// after the message arrives.
					currentLocation = app.getLocation();
					handler.sendEmptyMessage(MSG_LOCATE_DONE);
				}
			}.start();
		} catch (Exception e) {
			// Reached only if creating or starting the thread throws, not when polling times out.
			AlertDialogUtil.showAlert(AppointPublishActivity.this
					, "温馨提示"
					, "定位当前位置失败，请手动添加起点 ^_^");
		}
	}

	/**
	 * POI hits take priority, then suggested cities; with neither, the list is emptied and the
	 * no-data view replaces it.
	 */
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		@Override public void onGetPoiResult(PoiResult poiResult) {
			if (poiResult != null && poiResult.getAllPoi() != null && !poiResult.getAllPoi().isEmpty()) {
				showPoiResults(poiResult.getAllPoi());
			} else if (poiResult != null && poiResult.getSuggestCityList() != null && !poiResult.getSuggestCityList().isEmpty()) {
				showCityResults(poiResult.getSuggestCityList());
			} else {
				clearSearchResults();
				noDataLayout.setVisibility(View.VISIBLE);
				searchResultList.setVisibility(View.GONE);
			}
		}

		@Override public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
		}
	};

	final void searchPoi(String s) {
		if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(city)) {
			// Limited to the located city and 20 results per page.
			poiSearch.searchInCity(new PoiCitySearchOption().keyword(s).city(city).pageCapacity(20));
		}
	}

	/**
	 * Empties the adapter's list in place; the guard covers the time before showSearchPanel
	 * creates the adapter.
	 */
	final void clearSearchResults() {
		if (searchAdapter != null && searchAdapter.items != null) {
			searchAdapter.items.clear();
			searchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Skips POIs without coordinates. Each model's location is stored as a "lat,lng" string and
	 * its area starts as the city; the reverse geocode later replaces the area with the district.
	 */
	private void showPoiResults(List<PoiInfo> poiInfoList) {
		ArrayList<SearchPointModel> temp = new ArrayList<>(poiInfoList.size());
		for (PoiInfo poiInfo : poiInfoList) {
			if (poiInfo.location != null) {
				SearchPointModel s = new SearchPointModel();

				// Strips a leading country name so only the local address is shown and saved.
				if (poiInfo.address.startsWith("中国")) {
					poiInfo.address = poiInfo.address.replace("中国", "");
				}

				s.setAddress(poiInfo.address);
				s.setName(poiInfo.name);
				s.setCity(poiInfo.city);
				s.setLocationStr(poiInfo.location.latitude + "," + poiInfo.location.longitude);
				s.setArea(poiInfo.city);
				temp.add(s);
			}
		}

		searchAdapter.setItems(temp);
	}

	/**
	 * City suggestions get only a name; no location string is set on them.
	 */
	private void showCityResults(List<CityInfo> cityInfoList) {
		ArrayList<SearchPointModel> temp = new ArrayList<>(cityInfoList.size());
		for (CityInfo cityInfo : cityInfoList) {
			SearchPointModel s = new SearchPointModel();
			s.setName(cityInfo.city);
			temp.add(s);
		}

		searchAdapter.setItems(temp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			/*返回*/
			case R.id.tv_appoint_publish_back:
				finish();
				break;

			case R.id.btn_appoint_publish_location:
				showPoint(startLatLng);
				break;

			/*点击车主认证提示按钮*/
			case R.id.tv_appoint_publish_carer_auth:
				IntentUtil.startActivityOf(this, CarInfoActivity.class);
				break;

			/*选择时间*/
			case R.id.rl_appoint_publish_time:
				showTimePicker();
				break;

			/*设置起点*/
			case R.id.tv_appoint_publish_start:
				L.info("设置 始发地");
				showSearchPanel(true);
				break;

			/*设置终点*/
			case R.id.tv_appoint_publish_end:
				showSearchPanel(false);
				break;

			/*删除录音*/
			case R.id.btn_activity_voice_del:
				confirmDeleteVoice();
				break;

			/*预计费用*/
			case R.id.rl_appoint_publish_money_root: {
				Intent intent = new Intent(this, AppointMoneyComputeActivity.class);
				intent.putExtra("total_km", (float) distanceKm);
				intent.putExtra("city", endPoint.getCity());
				startActivity(intent);
			}
			break;

			/*提交*/
			case R.id.btn_appoint_publish_submit:
				if (!TextUtils.isEmpty(selectedTime) && TimeUtil.parseCalendar(selectedTime).before(Calendar.getInstance())) {
					showToast("时间不能早于当前时间");
				} else if (distanceKm > 100) {
					showToast("起点和终点距离不能超过100公里");
				} else if (TextUtils.isEmpty(selectedTime)) {
					showTimePicker();
					showToast(getString(R.string.input_main_time));
				} else if (TextUtils.isEmpty(subject)) {
					showSubjectStep();
				} else {
					submitRide();
				}
				break;

			/*关闭，重置表单*/
			case R.id.btn_appoint_publish_close:
				resetView();
				break;

			/*点击搜索中的取消按钮*/
			case R.id.btn_search_cancel:
				closeSearch();
				break;

			// Clearing the text also restores the saved history in place of the results.
			case R.id.btn_search_clear_content:
				addrEdit.setText("");
				clearSearchResults();
				searchAdapter.setItems(loadSearchHistory());
				break;
		}
	}

	@Override public void onSubjectClick(String subject) {
		this.subject = subject;
	}

	/**
	 * time is what gets sent as startTime; showText is displayed and passed back as the initial
	 * text when the picker is rebuilt.
	 */
	@Override public void onOk(String time, String showText, int screenWidth) {
		selectedTime = time;
		timeDisplay = showText;
		timeText.setText(showText);
	}

	@Override public void onCancel2() {

	}

	private long lastPickTimeMillis = 0;
	/**
	 * Shows the shade, then either re-shows the popup built in the last minute or builds a new
	 * one. Only a new popup gets the dismiss listener, which hides the shade again.
	 */
	final void showTimePicker() {
		shadeView.setVisibility(View.VISIBLE);

		if (System.currentTimeMillis() - lastPickTimeMillis < TIME_PICK_INTERVAL_MS) {
			if (timePop != null && !timePop.isShowing()) {
				timePop.showAtLocation(flipper, Gravity.BOTTOM, 0, 0);
			}
		} else {
			lastPickTimeMillis = System.currentTimeMillis();
			timePop = new SelectPublishTimePop(context, timeDisplay, true, 1);
			if (!timePop.isShowing()) {
				timePop.showAtLocation(flipper, Gravity.BOTTOM, 0, 0);
			}

			timePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override public void onDismiss() {
					shadeView.setVisibility(View.GONE);
				}
			});
		}

	}

	/**
	 * Gender limit sent to the server: 3 any, 2 the girl button, 1 the boy button.
	 */
	private int genderLimit = 3;
	/**
	 * Publish type sent as "type": 1 for the has-car button, 2 for no car; it also picks which
	 * subject list is loaded.
	 */
	private int publishType = 2;

	/**
	 * Serves both radio groups, since both register this activity.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			/*开车去*/
			case R.id.rb_appoint_public_has_car:
				publishType = 1;
				showCarLayout();
				break;

			/*搭车去*/
			case R.id.rb_appoint_public_no_car:
				publishType = 2;
				// Going back to riding restores the view for the recorded step; step 0 resets the
				// whole form.
				switch (flowStep) {
					case 1:
						selectEndPoint();
						break;
					case 2:
						showRouteStep();
						break;
					case 3:
						showSubjectStep();
						break;
					default:
						resetView();
						break;
				}
				break;

			case R.id.rb_appoint_public_girl:
				genderLimit = 2;
				break;
			case R.id.rb_appoint_public_boy:
				genderLimit = 1;
				break;
			case R.id.rb_appoint_public_normal:
				genderLimit = 3;
				break;
		}
	}

	/**
	 * Clearing audioLength to 0 makes submitRide leave out the audio fields.
	 */
	private void confirmDeleteVoice() {
		showConfirmDialog(R.string.sure_apply, R.string.sure_delete_voice, new View.OnClickListener() {
			@Override public void onClick(View v) {
				voiceUrl = "";
				audioLength = 0;
				voiceRoot.setVisibility(View.GONE);
				voiceStartButton.setVisibility(View.VISIBLE);
				try {
					voicePlayListener.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, false);
	}

	/**
	 * Moves back to page 0 with left/right animations. Clearing the text fires the watcher, which
	 * empties the results.
	 */
	private void closeSearch() {
		if (flipper.getDisplayedChild() != 0) {
			flipper.setInAnimation(this, R.anim.push_left_in);
			flipper.setOutAnimation(this, R.anim.push_right_out);
			flipper.setDisplayedChild(0);
		}

		addrEdit.setText("");
		SystemUtils.hideKeyboard(addrEdit);
	}

	/**
	 * Needs a fix first, because the search uses its city. The POI search and the adapter are
	 * created together on first use. History loading is posted to run after the current event.
	 */
	private void showSearchPanel(final boolean isStart) {
		if (currentLocation == null) {
			Toast.makeText(this, "正在定位中...", Toast.LENGTH_SHORT).show();
		} else {
			if (flipper.getDisplayedChild() != 1) {
				flipper.setInAnimation(this, R.anim.push_right_in);
				flipper.setOutAnimation(this, R.anim.push_left_out);
				flipper.setDisplayedChild(1);
			}

			noDataLayout.setVisibility(View.GONE);
			searchResultList.setVisibility(View.VISIBLE);
			SystemUtils.showKeyboard(addrEdit);

			isStartPoint = isStart;
			addrTypeText.setText(isStartPoint ? "始发地" : "目的地");
			addrEdit.setHint(isStart ? "输入始发地" : "输入目的地");

			if (poiSearch == null) {
				poiSearch = PoiSearch.newInstance();
				poiSearch.setOnGetPoiSearchResultListener(poiListener);
				searchAdapter = new PointSearchResultAdapter(this);
				searchResultList.setAdapter(searchAdapter);
			}

			new Handler().post(new Runnable() {
				@Override
				public void run() {
					searchAdapter.setItems(loadSearchHistory());
				}
			});
		}
	}

	private void setBottomVisible(int bottomVisible) {
		otherRoot.setVisibility(bottomVisible);
		submitButton.setVisibility(bottomVisible);
		closeButton.setVisibility(bottomVisible);
	}

	/**
	 * Records step 1, then for riding calls resetView, which sets flowStep back to 0.
	 */
	private void selectEndPoint() {
		flowStep = 1;
		if (publishType == 1) {
			showCarLayout();
		} else {
			L.info("设置 目的地");
			resetView();
		}
	}

	/**
	 * Step 2: the body plus the bottom bar with the fare, submit and close.
	 */
	private void showRouteStep() {
		flowStep = 2;
		carRoot.setVisibility(View.GONE);
		bodyRoot.setVisibility(View.VISIBLE);
		setBottomVisible(View.VISIBLE);
	}

	/**
	 * The adapter is built once; its subjects are loaded for the publishType at that moment, and
	 * the first one becomes the default subject.
	 */
	private void showSubjectStep() {
		flowStep = 3;
		if (subjectAdapter == null) {
			subjectAdapter = new AppointSubjectAdapter(this);
			subjectList.setAdapter(subjectAdapter);
			subjectAdapter.loadSubjects(publishType == 1);
			subject = (String) subjectAdapter.getItem(0);
		}

		carRoot.setVisibility(View.GONE);
		bodyRoot.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		submitButton.setVisibility(View.VISIBLE);
		subjectRoot.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves flowStep unchanged, so switching back to riding can restore the earlier step.
	 */
	private void showCarLayout() {
		setBottomVisible(View.GONE);
		bodyRoot.setVisibility(View.GONE);
		carRoot.setVisibility(View.VISIBLE);
		subjectRoot.setVisibility(View.GONE);
	}

	/**
	 * One dialog is created and reused for every submit and search.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = DialogUtil.showLoadingDialog(this, "提交中…");
		}

		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	final void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Saves the pick to history, closes search and updates the start or end point. It then
	 * reverse-geocodes the point under a loading dialog, and that callback plans the route.
	 * Picking an end also moves the form to step 2.
	 */
	@Override public void onResultClick(SearchPointModel result) {
		if (result.getLocation() == null) {
			Toast.makeText(this, "抱歉，该地址无效", Toast.LENGTH_SHORT).show();
		} else {
			// Built again from the model's location so the saved record has the same "lat,lng"
			// format that loadSearchHistory reads back.
			String latLngStr = result.getLocation().latitude + "," + result.getLocation().longitude;
			saveSearchRecord(result.getName(), result.getAddress(), latLngStr, result.getCity(), result.getArea());
			closeSearch();
			if (isStartPoint) {
				startText.setText(result.getName());
				startLatLng = result.getLocation();
				showPoint(startLatLng);
				startPoint = result;

			} else {
				showRouteStep();
				endText.setText(result.getName());
				endLatLng = result.getLocation();
				endPoint = result;

			}

			if (geoCoder == null) {
				geoCoder = GeoCoder.newInstance();
				geoCoder.setOnGetGeoCodeResultListener(this);
			}

			showLoading();
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(result.getLocation()));
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	/**
	 * The route is planned whether or not the geocode works. On success the picked point's area
	 * becomes the district, and the route callback hides the loading dialog; on failure it is
	 * hidden here.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
		planRoute();
		if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
			if (isStartPoint) {
				startPoint.setArea(reverseGeoCodeResult.getAddressDetail().district);
			} else {
				endPoint.setArea(reverseGeoCodeResult.getAddressDetail().district);
			}
		} else {
			hideLoading();
		}
	}

	/**
	 * Parses the saved string only when the cache is empty; otherwise it returns the cached list.
	 * It returns null when nothing is saved. Format: records joined by "@@@", each
	 * "name#address#lat,lng#city#area".
	 */
	final ArrayList<SearchPointModel> loadSearchHistory() {
		if (TextUtils.isEmpty(searchRecord)) {
			searchRecord = PreferenceUtils.getString2(this, "search_record", "");
		}

		ArrayList<SearchPointModel> temp = null;
		if (!TextUtils.isEmpty(searchRecord)) {
			if (searchHistory != null && !searchHistory.isEmpty()) {
				temp = searchHistory;
			} else {
				temp = searchHistory = new ArrayList<>(10);
				String[] s = searchRecord.split("@@@");
				for (String r : s) {
					// Limit -1 keeps trailing empty fields, so a record like "A#B#1.0,2.0##" still
					// yields five entries.
					String[] s2 = r.split("#", -1);
					SearchPointModel result = new SearchPointModel();
					result.setName(s2[0]);
					result.setAddress(s2[1]);
					result.setLocationStr(s2[2]);
					result.setCity(s2[3]);
					result.setArea(s2[4]);
					searchHistory.add(result);
				}
			}
		}

		return temp;
	}

	/**
	 * Puts the newest record first and skips an exact duplicate. It clears the cached list so the
	 * next load parses it again.
	 */
	private void saveSearchRecord(String name, String address, String latlng, String city, String area) {
		/***************** 保存搜索记录 *********************/
		if (!TextUtils.isEmpty(name)) {
			if (TextUtils.isEmpty(searchRecord)) {
				searchRecord = PreferenceUtils.getString2(this, "search_record", "");
			}

			StringBuilder temp = new StringBuilder();
			// Uses the same field order and separators that loadSearchHistory reads back.
			temp.append(name).append('#').append(address == null ? "" : address).append('#').append(latlng).append("#").append(city)
					.append('#').append(area);
			if (TextUtils.isEmpty(searchRecord)) {
				PreferenceUtils.putString2(this, "search_record", temp.toString());
				if (searchHistory != null) {
					searchHistory.clear();
				}
			} else {
				if (searchRecord.contains(temp.toString())) {
					return;
				}

				if (!searchRecord.contains(temp.toString())) {
					searchRecord = temp.append("@@@").append(searchRecord).toString();
					// Prepending and then limiting by segments keeps the newest records if the
					// list is shortened.
					searchRecord = StringUtil.limitSegments(searchRecord);
					PreferenceUtils.putString2(this, "search_record", searchRecord);
					if (searchHistory != null) {
						searchHistory.clear();
					}
				}
			}
			LogUtil.debug("HCDebug", "------搜索地点存储完成------" + temp.toString());
		}
		/***************** 保存搜索记录 *********************/
	}


	/**
	 * Needs both points; without both there is nothing to plan, so the loading dialog is closed.
	 * Uses the shortest-distance driving policy.
	 */
	private void planRoute() {
		if (startLatLng != null && endLatLng != null) {
			if (routeSearch == null) {
				routeSearch = RoutePlanSearch.newInstance();
				routeSearch.setOnGetRoutePlanResultListener(routeListener);
			}

			PlanNode stNode = PlanNode.withLocation(startLatLng);
			PlanNode enNode = PlanNode.withLocation(endLatLng);
			routeSearch.drivingSearch(new DrivingRoutePlanOption().policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST)
					.from(stNode).to(enNode));
		} else {
			hideLoading();
		}
	}

	/**
	 * Closes the loading dialog, opens the time picker after an end pick, and turns the first
	 * route's length in metres into distanceKm and fee.
	 */
	MyOnGetRoutePlanResultListener routeListener = new MyOnGetRoutePlanResultListener() {
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			hideLoading();
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				if (!isStartPoint) {
					showTimePicker();
				}

				if (result.error == SearchResult.ERRORNO.NO_ERROR
						&& result.getRouteLines() != null && !result.getRouteLines().isEmpty()) {
					RouteLine route = result.getRouteLines().get(0);
					if (route == null) {
						Toast.makeText(AppointPublishActivity.this, "距离计算错误", Toast.LENGTH_SHORT).show();
					} else {
						distanceKm = route.getDistance() / 1000d;
						L.info("起点 到 终点 线路规划后距离为 km ：" + distanceKm);
						double money = BASE_FARE + Math.max(0, (distanceKm - BASE_DISTANCE_KM));
						// Rounds up to a whole unit: 9.4 gives 10, 9.0 stays 9.
						fee = money > (int) money ? ((int)money) + 1 : (int) money;
						moneyText.setText(String.valueOf(fee));
					}
				}
			} else {
				Toast.makeText(AppointPublishActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void onRouteSelected(RouteLine route) {
	}

	/**
	 * True until the map is first set up or a fix is first shown; gates one-time map setup and the
	 * start-text blanking.
	 */
	private boolean firstLocate = true;

	/**
	 * Reads endPoint and endLatLng, set when an end result is picked. The start comes from the
	 * picked start point if any, else from the current fix's street and district. Audio fields are
	 * sent only when a recording exists.
	 */
	private void submitRide() {
		showLoading();
		String l_key = app.getUserModel().getKey();
		params = new HashMap<>();
		params.put("l_key", l_key);
		params.put("subject", subject);
		params.put("type", String.valueOf(publishType));
		params.put("startTime", selectedTime);
		params.put("endAddress", endPoint.getName() + "," + endPoint.getArea());
		params.put("endDetailAddress", endPoint.getAddress());
		params.put("endAddressLongitude", String.valueOf(endLatLng.longitude));
		params.put("endAddressLatitude", String.valueOf(endLatLng.latitude));

		String startAddress, startDetailAddress, startLatitude, startLongitude;
		if (startPoint != null) {
			startAddress = startPoint.getName() + "," + startPoint.getArea();
			startDetailAddress = startPoint.getAddress();
			startLatitude = String.valueOf(startPoint.getLocation().latitude);
			startLongitude = String.valueOf(startPoint.getLocation().longitude);
		} else {
			startAddress = currentLocation.getStreet() + "," + currentLocation.getDistrict();
			startDetailAddress = currentLocation.getDistrict() + currentLocation.getStreet() + currentLocation.getStreetNumber();
			startLatitude = String.valueOf(currentLocation.getLatitude());
			startLongitude = String.valueOf(currentLocation.getLongitude());
		}

		params.put("startAddress", startAddress);
		params.put("startDetailAddress", startDetailAddress);
		params.put("startAddressLongitude", startLongitude);
		params.put("startAddressLatitude", startLatitude);
		params.put("genderLimit", String.valueOf(genderLimit));
		params.put("fee", String.valueOf(fee));

		if (audioLength != 0) {
			params.put("audioLength", audioLength + "");
			params.put("url", String.valueOf(voiceUrl));
		}

		// Created once with this activity as the result listener.
		if (uploadAction == null) {
			uploadAction = new UploadFileAction(this);
		}

		String url = "http://appb.carpool.example:8082/ride/rideService.jws?create";
		uploadAction.uploadFile(url, params);
	}
	/**
	 * Type 1 means success and value holds the new id. The route model is rebuilt from params, the
	 * next screen opens with it, this page closes, and the shared Bimp bitmaps are recycled. Any
	 * other type shows the server message or a default one.
	 */
	@Override
	public void onUploadResult(int type, String msg, String value) {
		hideLoading();
		switch (type) {
			case 1:
				T.showLong(getApplicationContext(), "发布顺风车已成功");

				RouteModel model = new RouteModel();

				model.id = value;
				model.subject = params.get("subject");
				model.type = StringUtil.parseIntSafe(params.get("type"));
				model.startTime = params.get("startTime");
				// Takes the displayed time text rather than the raw value.
				model.timeDistance = timeText.getText().toString().trim();

				model.endAddress = params.get("endAddress");
				model.endAddressLongitude = Double.parseDouble(params.get("endAddressLongitude"));
				model.endAddressLatitude = Double.parseDouble(params.get("endAddressLatitude"));

				model.startAddress = params.get("startAddress");
				model.startAddressLongitude = Double.parseDouble(params.get("startAddressLongitude"));
				model.startAddressLatitude = Double.parseDouble(params.get("startAddressLatitude"));

				model.fee = fee;
				model.distance = (float) distanceKm;
				model.status = 0;

				Intent intent = new Intent(this, RouteReadyingActivity.class);
				intent.putExtra("route_model", model);
				intent.putExtra("is_success_publish", true);

				startActivity(intent);
				finishPage();
				System.gc();

				for (Bitmap bitmap : Bimp.bitmaps) {
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				break;

			default:
				T.showShortToast(context, TextUtils.isEmpty(msg) ? "发布失败" : msg);
				break;
		}
	}

	/**
	 * Stops any voice playback when the page is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			voicePlayListener.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Releases the SDK searches, map and marker. Removing all pending handler messages stops a
	 * queued location or level message from reaching views after destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (markerIcon != null) {
			markerIcon.recycle();
		}
		if (baiduMap != null) {
			baiduMap.clear();
		}
		if (mapView != null) {
			mapView.onDestroy();
		}
		if (geoCoder != null) {
			geoCoder.destroy();
		}
		if (subjectAdapter != null) {
			subjectAdapter.clear();
		}
		if (voiceResIds != null) {
			voiceResIds = null;
		}
		if (routeSearch != null) {
			routeSearch.destroy();
		}
		if (poiSearch != null) {
			poiSearch.destroy();
		}
		if (params != null) {
			params.clear();
			params = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	String voiceUrl = "";

	/**
	 * Hold to record, slide above the button to cancel, release to keep. The recorder's level
	 * messages drive micImage through the handler.
	 */
	class PressToSpeakListen implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					voiceStartButton.setText("松开结束说话");
					// Without external storage it shows a hint and falls through to the final
					// return false.
					if (!CommonUtils.isSdCardMounted()) {
						String st4 = getResources().getString(R.string.Send_voice_need_sdcard_support);
						Toast.makeText(context, st4, Toast.LENGTH_SHORT).show();
						break;
					}
					try {
						v.setPressed(true);
						wakeLock.acquire();
						// Stops any other voice playing so it is not heard over the recording.
						if (VoicePlayListener.isPlaying) {
							VoicePlayListener.currentListener.stop();
						}

						recordingContainer.setVisibility(View.VISIBLE);
						recordingHint.setText(getString(R.string.move_up_to_cancel));
						recordingHint.setBackgroundColor(Color.TRANSPARENT);
						voiceRecorder.startRecording(null, "", getApplicationContext());
						return true;
					} catch (Exception e) {
						e.printStackTrace();
						v.setPressed(false);
						if (wakeLock.isHeld())
							wakeLock.release();
						if (voiceRecorder != null)
							voiceRecorder.discardRecording();
						recordingContainer.setVisibility(View.GONE);
						Toast.makeText(context, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
						return false;
					}

				case MotionEvent.ACTION_MOVE: {
					// A negative y means the finger is above the button's top edge, the cancel
					// zone.
					if (event.getY() < 0) {
						recordingHint.setText(getString(R.string.release_to_cancel));
						recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
					} else {
						recordingHint.setText(getString(R.string.move_up_to_cancel));
						recordingHint.setBackgroundColor(Color.TRANSPARENT);
					}
					return true;
				}

				case MotionEvent.ACTION_UP:
					v.setPressed(false);
					voiceStartButton.setText("按住捎句话");
					if (wakeLock.isHeld()) {
						wakeLock.release();
					}
					if (event.getY() < 0) {
						// discard the recorded audio.
						voiceRecorder.discardRecording();

					} else {
						// stop recording and keep the voice file
						String st1 = getResources().getString(R.string.Recording_without_permission);
						String st2 = getResources().getString(R.string.The_recording_time_is_too_short);
						String st3 = getResources().getString(R.string.send_failure_please);
						try {
							// A positive length is kept and replaces the record button with the
							// play row; -1011 shows the no-permission message; any other value
							// shows the too-short message.
							audioLength = voiceRecorder.stopRecoding();
							voiceUrl = voiceRecorder.getVoiceFilePath();
							voicePlayListener.setVoicePath(voiceUrl);
							if (audioLength > 0) {
								voiceTimeText.setText(String.format("%d″", audioLength));
								voiceRoot.setVisibility(View.VISIBLE);
								voiceStartButton.setVisibility(View.GONE);
							} else if (audioLength == -1011) {
								Toast.makeText(getApplicationContext(), st1, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), st2, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, st3, Toast.LENGTH_SHORT).show();
						}
					}
					recordingContainer.setVisibility(View.GONE);
					return true;

				// Other actions, such as a cancelled gesture, drop the recording and release the
				// wake lock.
				default:
					recordingContainer.setVisibility(View.GONE);
					if (wakeLock.isHeld()) {
						wakeLock.release();
					}
					if (voiceRecorder != null) {
						voiceRecorder.discardRecording();
					}
					return false;
			}
			return false;
		}
	}

	/**
	 * Back on the search page returns to the form instead of leaving the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && flipper.getDisplayedChild() == 1) {
			closeSearch();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
