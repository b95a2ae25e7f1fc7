/*
 * Lets the user pick a place on a Baidu map and return it to the caller. The place name and an
 * optional "lat,lng" come from the launching intent; the map centers there and runs a keyword
 * search in the user's current city, adding one lettered marker per result. Tapping a marker makes
 * it the selection: name and address are read from its extras, its icon is swapped for a
 * highlight, and an asynchronous reverse geocode fills in the district. The info window follows
 * the selection and is re-shown after each map move. Confirm returns name, coordinates, district
 * and detail address, and prepends the choice to a stored recent-search string.
 */
package com.altavio.activitys;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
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
import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.components.CustomApplication;

import java.util.List;
import java.util.Stack;

/**搜索Activity--2
 */
public class SetPointForPOIActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tvTitle = null;//logo标题
	private TextView tvLeftBack = null;//返回
	
	private MapView mapView = null;//地图
	BaiduMap baiduMap = null;
	
	private LinearLayout llCenter = null;//确认
	private Button btnConfirm = null;//确认
	
	private BDLocation location = null;//我的位置
	String address = null;//点击场所的名称
	String detail = null;//点击场所的详细地址
	String district = null;//行政区划
	LatLng latLng = null;
	private Button btnLocation = null;//回到中心点按钮
	/**
	 * True while the popup for selectedMarker should be visible; marker taps flip it and taps on
	 * empty map clear it.
	 */
	boolean markerSelected = false;//地点mark「被点击」标识
	/**
	 * Index into markerIcons of the marker now highlighted, kept so its lettered icon can be put
	 * back when another marker is chosen.
	 */
	int iconIndex = 0;//当前mark的索引
	private int searchType = 1;//添加类型
	
	PoiSearch poiSearch = null ;
	GeoCoder geoCoder = null ;
	InfoWindow infoWindow;
	/**
	 * Holds at most one marker, the highlighted one: it is popped and restored before a new one is
	 * pushed.
	 */
	Stack<Marker> markerStack = new Stack<Marker>();
	Marker selectedMarker;
	
	/**
	 * One icon per search result, indexed by result position; the search asks for pages of 10,
	 * matching these ten entries.
	 */
	int[] markerIcons = {
			R.drawable.icon_marka,
			R.drawable.icon_markb,
			R.drawable.icon_markc,
			R.drawable.icon_markd,
			R.drawable.icon_marke,
			R.drawable.icon_markf,
			R.drawable.icon_markg,
			R.drawable.icon_markh,
			R.drawable.icon_marki,
			R.drawable.icon_markj
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_point);
		recycleOnLock=true ;//界面一级页面锁屏后进行回收标识, true为是
		Intent intent = getIntent();
		if (null != intent) {
			address = intent.getStringExtra("address");
			// Defaults to 1 when absent; the value is handed back both as an extra and as the
			// result code.
			searchType = intent.getIntExtra("searchType", 1);
			String sLatLng = intent.getStringExtra("lat");
			// The "lat" extra is expected as "latitude,longitude", the same format this activity
			// returns on confirm.
			if(!TextUtils.isEmpty(sLatLng)){
				String[] mll = sLatLng.split(",");
				latLng = new LatLng(StringUtil.parseDoubleSafe(mll[0]), StringUtil.parseDoubleSafe(mll[1]));
				L.info("oncreate里的latLng.latitude="+latLng.latitude);
			}
		}
		
		// A start location is built only when both name and coordinates arrived; initMap then
		// centers on it at zoom 12, otherwise the map keeps its default view.
		if(null != address && null != latLng){
			location = new BDLocation();
			location.setAddrStr(address);
			location.setLatitude(latLng.latitude);
			location.setLongitude(latLng.longitude);
			L.info("oncreate里的location.latitude="+location.getLatitude());
		}
		
		//poi检索实例化
		poiSearch = PoiSearch.newInstance() ;
		// Both listeners are attached before initViews, because initViews starts the search and
		// marker taps start reverse geocoding.
		poiSearch.setOnGetPoiSearchResultListener(poiListener);

		//反地理编码实例化
		geoCoder = GeoCoder.newInstance() ;
		geoCoder.setOnGetGeoCodeResultListener(geoListener);
		
		//初始化视图
		initViews();
		//绑定点击监听器
		bindClickListeners();
	}
	
	/**根据关键词在该城市搜索
	 */
	private void searchPoiInCity() {
		// The city comes from the application's last known fix; with no fix, no search runs and no
		// markers appear.
		BDLocation myLocation = app.getLocation();
		if (null == myLocation) {
			return;
		}
		String cityU = myLocation.getCity();
		String keyU = address;
		LogUtil.debug("HCDebug", "---POI---keyU="+keyU+",cityU="+cityU);
		try {
			// The incoming place name is the keyword; exceptions thrown by the call are only
			// logged, and results arrive later in poiListener.
			poiSearch.searchInCity(new PoiCitySearchOption().city(cityU).keyword(keyU).pageCapacity(10));
		} catch (Exception e) {
			LogUtil.e("---SetPointForPOI---", e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The search and geocoder instances are released together with the map view.
		poiSearch.destroy() ;
		geoCoder.destroy() ;
	}
	
	/**设置视图
	 */
	private void initViews() {
		//logo标题
		tvTitle = (TextView) findViewById(R.id.tv_logo);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		// Long place names are cut in the middle so both ends stay visible.
		tvTitle.setText(address);//场所名称
		//设置按钮
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setText("确定");
		llCenter = (LinearLayout) findViewById(R.id.ll_center);
		llCenter.setVisibility(View.GONE);		
		btnLocation = (Button) findViewById(R.id.btn_location);
		//返回
		tvLeftBack = (TextView) findViewById(R.id.tv_left_back);
		tvLeftBack.setVisibility(View.VISIBLE);
		TextView tvRight = (TextView) findViewById(R.id.tv_right_ok);
		tvRight.setVisibility(View.GONE);
		//地图
		mapView = (MapView) findViewById(R.id.mv_baidu);
		mapView.getChildAt(2).setVisibility(View.GONE);//不显示百度logo
		// The map is set up before the search starts so baiduMap is ready when result markers are
		// added.
		initMap();
		
		//执行搜索操作
		searchPoiInCity();
	}
	
	/**
	 * Builds the popup from the marker's "desc" and "detail" extras with the loading row hidden,
	 * and shows it at the marker's position with a y offset of -30.
	 */
	private void showMarkerInfo(Marker marker) {
		LinearLayout target = (LinearLayout) getLayoutInflater().inflate(R.layout.tv__map_route,
				null);
		LinearLayout llLoading = (LinearLayout) target
				.findViewById(R.id.ll_loading);
		llLoading.setVisibility(View.GONE);
		TextView tvPoiDesc = (TextView) target
				.findViewById(R.id.tv_poi_desc);
		TextView tvPoiDetail = (TextView) target
				.findViewById(R.id.tv_poi_detail);
		tvPoiDetail.setVisibility(View.VISIBLE);
		tvPoiDesc.setText(marker.getExtraInfo().getString("desc"));
		tvPoiDetail.setText(marker.getExtraInfo().getString("detail"));
		
		infoWindow = new InfoWindow(BitmapDescriptorFactory
				.fromView(target), marker.getPosition(),
				-30, null);
		baiduMap.showInfoWindow(infoWindow);
	}
	
	/**
	 * Converts the point to screen pixels, moves it 30 pixels up and converts back; if the
	 * projection fails the input is returned unchanged.
	 */
	private LatLng offsetToScreenCenter(LatLng orgLatLng) {
		LatLng newLatLng = orgLatLng;
		try {
			Projection p = baiduMap.getProjection();
			Point point = p.toScreenLocation(orgLatLng);
			point.y -= 30;
			newLatLng = baiduMap.getProjection().fromScreenLocation(point);
		} catch (Exception e) {
			LogUtil.e(getClass().getName(), e.getMessage());
		}
		return newLatLng;
	}
	
	private void initMap() {
		//获取BaiduMap实例
		baiduMap = mapView.getMap();
		//设置地图显示类型
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				// Only the popup and the selection flag are cleared; the highlighted icon and
				// selectedMarker stay.
				baiduMap.hideInfoWindow();
				markerSelected = false;
			}
		});
		
		// 标记点击事件[被点击的标志隐藏，启动逆地址解析（获取位置详情），设置infowindow显示]
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Becomes false only when the flag was true and the tapped marker is the current
				// one, so repeated taps on one marker toggle its popup, while a tap on any other
				// marker always shows it.
				markerSelected = !(markerSelected && isSelectedMarker(marker));
				// A marker counts as selected when its position equals latLng exactly, so two
				// markers at identical coordinates are treated as one.
				if (null == selectedMarker || !isSelectedMarker(marker)) {
					selectedMarker = marker;
					latLng = marker.getPosition();
					address = marker.getExtraInfo().getString("desc");
					detail = marker.getExtraInfo().getString("detail");
					// Cleared so confirm refuses until the reverse geocode for this marker has
					// answered.
					district = null;
					//逆地址解析，获取行政区划
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
					
					//恢复原icon
					if(markerStack.size()!=0){
						Marker oMarker = markerStack.pop();
						oMarker.setIcon(BitmapDescriptorFactory.fromResource(markerIcons[iconIndex]));
					}
					
					//记录当前icon的索引
					iconIndex = marker.getExtraInfo().getInt("icon_index");
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_mark_g));
					markerStack.push(marker);
				}

				if (markerSelected) {
					showMarkerInfo(marker);
				} else {
					baiduMap.hideInfoWindow();
				}
				// Panning fires the status listener, which hides the popup when movement starts
				// and shows it again at the end if still selected.
				animateToLocation(marker.getPosition());
				return false;
			}

			// latLng always holds the position of the last selected marker, or the incoming
			// coordinates before any tap.
			private boolean isSelectedMarker(Marker marker) {
				return marker.getPosition().latitude == latLng.latitude
						&& marker.getPosition().longitude == latLng.longitude;
			}
		});
		
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				baiduMap.hideInfoWindow();
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// 如果标签被选中。地图移动后，显示位置信息窗口。
				if (markerSelected) {
					// Uses selectedMarker, which stays set after the pan that a marker tap starts.
					showMarkerInfo(selectedMarker);
				}
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});
		
		// 设置定位数据
		if (null != location) {
		MyLocationData locData = new MyLocationData.Builder()
				.latitude(location.getLatitude())
				.longitude(location.getLongitude())
				.accuracy(location.getRadius())
				.direction(0).build();
		// 设置定位数据
		baiduMap.setMyLocationData(locData);
		
		// 需要移动地图的位置
		LatLng lngCenter = new LatLng(location.getLatitude(), location.getLongitude());
		// 移动到某经纬度
		MapStatusUpdate status = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(12).target(lngCenter).build());
		// Centers on the incoming coordinates at zoom 12.
		baiduMap.setMapStatus(status);//刷新地图
		}
	}
	
	//添加标记方法
	private void addMarker(LatLng latLng,int markerResId,Bundle bundle){
		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(markerResId);
		OverlayOptions oo = new MarkerOptions().position(latLng).icon(bd).extraInfo(bundle);
		// The bundle travels with the marker; the tap handler and showMarkerInfo read "desc",
		// "detail" and "icon_index" back from it.
		baiduMap.addOverlay(oo);
	}

	/** 设置点击监听
	 */
	private void bindClickListeners() {
		tvLeftBack.setOnClickListener(this);
		btnLocation.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		//返回
		if(v==tvLeftBack){
			finish();
		}
		//回到我的位置按钮
		else if (v == btnLocation) {
			BDLocation currentLocation = app.getLocation();
			if (null == currentLocation) {
				// Without a fix the user gets a toast and a new fix is requested; with one, the
				// map pans there and a fresh fix is still requested.
				T.showLong(this, "定位中……");
				((CustomApplication)getApplicationContext()).getLocationUtil().requestLocation();
			} else {
				animateToLocation(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
				((CustomApplication)getApplicationContext()).getLocationUtil().requestLocation();
			}		
		} 
		//确认按钮
		else if(v==btnConfirm){
			// District is only set by the reverse geocode, so confirm works only after a marker
			// was tapped and its geocode answered with a district.
			if(TextUtils.isEmpty(address)||TextUtils.isEmpty(detail)||TextUtils.isEmpty(district)){
				AlertDialogUtil.showAlert(SetPointForPOIActivity.this, "温馨提示", "请选择地点");
				return ;
			}
			Intent intent = new Intent();
			intent.putExtra("searchType", searchType);
			intent.putExtra("address", address);
			intent.putExtra("lat", latLng.latitude + "," + latLng.longitude);
			intent.putExtra("area", district);
			intent.putExtra("detailAddress", detail);
			LogUtil.debug("HCDebug", "---SetPoint--type:"+searchType);
			//设置最近搜索记录
			saveSearchRecord(address, detail, latLng.latitude + "," + latLng.longitude);
			// The search type doubles as the result code.
			setResult(searchType, intent);
			finish();
		}
		
		
	}
	
	/**设置最近搜索记录
	 * 按记录的唯一性进行判断。最新的记录放在前面
	 * @param name
	 * @param addr
	 * @param latlng
	 */
	private void saveSearchRecord(String name, String addr,String latlng){
		// Records have the form "name#addr#lat,lng" and are joined by "@@@" with the newest first,
		// e.g. "A#Road 1#30.1,120.2@@@B#Road 2#30.3,120.4"; a record already contained as a
		// substring is not added again.
		String pointRecord = PreferenceUtils.getString2(this, "pointRecord", "");
		StringBuilder recordSb = new StringBuilder();
		recordSb.append(name).append('#').append(addr).append('#').append(latlng);
		if(!pointRecord.contains(recordSb.toString())){
			if(TextUtils.isEmpty(pointRecord)){
				//若字符串为空则直接存入
				PreferenceUtils.putString2(this, "pointRecord", recordSb.toString());
			}else{
				if(!pointRecord.contains(recordSb.toString())){
					//若无该记录则加在前面
					PreferenceUtils.putString2(this, "pointRecord", StringUtil.limitSegments(
							recordSb.append("@@@").append(pointRecord).toString()));
				}
			}
			// Logged only when the record was new.
			LogUtil.debug("HCDebug", "------搜索地点存储完成------"+recordSb.toString());
		}
	}
	
	private void animateToLocation(LatLng desLatLng) {
		MapStatusUpdate msu = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(desLatLng)
								.build());
		// Only the target is set in the new status, so the map pans to the point.
		baiduMap.animateMapStatus(msu);
	}
	
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		
		@Override
		public void onGetPoiResult(PoiResult poiResult) {
			if (null != poiResult) {
				//获取检索到的POI列表
				List<PoiInfo> allPoi = poiResult.getAllPoi();
				// A null or empty list leaves the map without markers and tells the user to go
				// back and search again.
				if (null == allPoi || allPoi.size() == 0) {
					T.showLong(SetPointForPOIActivity.this, "未搜索到啊，请返回重新搜索!");
					return ;
				}
				int size = allPoi.size();
				Bundle extraInfo = null ;
				PoiInfo poiInfo = null ;
				for (int i = 0; i < size; i ++) {
					extraInfo = new Bundle();
					poiInfo = allPoi.get(i);
					extraInfo.putString("desc", poiInfo.name);
					extraInfo.putString("detail", poiInfo.address);
					// The result position picks the marker's lettered icon and is stored so the
					// icon can be restored after highlighting.
					extraInfo.putInt("icon_index", i);
					addMarker(poiInfo.location, markerIcons[i], extraInfo);
				}
			}
		}
		
		@Override
		public void onGetPoiDetailResult(PoiDetailResult arg0) {
		}
	};
	
	OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {
		
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// Without an address detail the district stays null and confirm keeps refusing.
			if (null == result || null == result.getAddressDetail()) {
				return;
			}
			district = result.getAddressDetail().district;
		}
		
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}
	};

}
