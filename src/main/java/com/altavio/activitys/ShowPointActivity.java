/*
 * Shows a single location on a map, with a marker and an info bubble holding its address. onCreate
 * parses the address and a "latitude,longitude" string from the intent into latLng and a
 * BDLocation, registers geoListener on a GeoCoder, and starts a reverse geocode of latLng.
 * initViews then prepares the title bar, calls initMap to centre the map on that location and
 * install click, marker and status listeners, and adds the marker. The reverse geocode result
 * fills popView's two text views and shows it as an info window. Map taps hide the bubble and stop
 * refreshing it, and a tap on the marker brings it back; the back button closes the screen and the
 * locate button pans to the app's current location.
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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.altavio.R;

import java.util.List;

/**
 * Activity查看地址
 */
public class ShowPointActivity extends BaseActivity implements View.OnClickListener {

	private TextView leftBackView = null;
	private MapView mapView = null;
	BaiduMap baiduMap = null;
	private LinearLayout centerLayout = null;
	private BDLocation location = null;
	String address = null;
	LatLng latLng = null;
	private Button locationButton=null;
	// 指向最新位置标记
	boolean followLocation = true;
	private View popView;
	TextView addressText;
	TextView detailText;
	private GeoCoder geoCoder = null;
	/** 逆地理编码 **/
	OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult arg0) {
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// The first nearby POI's name replaces the address passed in; with no POIs, the
			// previous value of address is kept.
			ReverseGeoCodeResult.AddressComponent addressDetail = result.getAddressDetail();
			List<PoiInfo> poiList = result.getPoiList();
			if (poiList != null && !poiList.isEmpty()) {
				address = poiList.get(0).name;
			}
			addressText.setText(address);

			// Joins city, district, street and street number without separators; a null address
			// detail yields an empty string, which leaves detailText untouched.
			String og = addressDetail == null ? "" : addressDetail.city
					+ addressDetail.district + addressDetail.street
					+ addressDetail.streetNumber;
			if (!TextUtils.isEmpty(og)) {
				detailText.setText(og);
				detailText.setVisibility(View.VISIBLE);
			}
			// The bubble is shown only after the text views are filled, because showInfoWindow
			// turns popView into a bitmap at the moment it is called.
			showInfoWindow();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_point);
		isMapPage = true;
		Intent intent = getIntent();

		/** 获取页面传过来的的地址和经纬度 */
		if (intent != null) {
			address = intent.getStringExtra("address");
			// The "lat" extra holds both coordinates; for example "31.23,121.47" gives latitude
			// 31.23 and longitude 121.47.
			String coord = intent.getStringExtra("lat");
			if (coord != null) {
				String[] coor = coord.split(",");
				latLng = new LatLng(StringUtil.parseDoubleSafe(coor[0]),
						StringUtil.parseDoubleSafe(coor[1]));
				L.info("oncreate里的latLng.latitude=" + latLng.latitude);
			}
		}

		/* 当传过来的地址和经纬度不为空的时候，将他们设置给百度的BDLocatio引擎 */
		if (null != address && latLng != null) {
			// The BDLocation is built only when both the address and the coordinate are present,
			// and initMap reads it to centre the map.
			location = new BDLocation();
			location.setAddrStr(address);
			location.setLatitude(latLng.latitude);
			location.setLongitude(latLng.longitude);
			L.info("oncreate里的location.latitude=" + location.getLatitude());
		}

		/* 初始化百度地图的地理编码GeoCoder对象 */
		geoCoder = GeoCoder.newInstance();
		/* 并为他设置一个监听 */
		geoCoder.setOnGetGeoCodeResultListener(geoListener);
		
		/** 根据经纬度反向查地址(显示小箭头气泡的时候) */
		reverseGeocode();
		/* 初始化View和绑定监听 */
		initViews();
		// Listeners are bound after initViews because they use the buttons it looks up.
		bindListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The map view is forwarded each lifecycle step so it pauses, resumes and releases its
		// resources along with the activity.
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
		// The GeoCoder created in onCreate is released here as well.
		geoCoder.destroy();
	}

	private void initViews() {

		TextView textView = (TextView) findViewById(R.id.tv_logo);
		textView.setVisibility(View.VISIBLE);
		textView.setText("查看位置");

		/** 隐藏导航栏上中间部分----百度地址，公里圈，纬度 */
		centerLayout = (LinearLayout) findViewById(R.id.ll_center);
		centerLayout.setVisibility(View.GONE);
		
		locationButton=(Button) findViewById(R.id.btn_location);
		
		/** 获取返回按钮对象并暂时会让按钮显示 */
		leftBackView = (TextView) findViewById(R.id.tv_left_back);
		leftBackView.setVisibility(View.VISIBLE);
		
		/** 初始化地图 */
		mapView = (MapView) findViewById(R.id.mv_baidu);
		// Hides the MapView's own child at index 2, not a view from this layout.
		mapView.getChildAt(2).setVisibility(View.GONE);
		// initMap must run before addMarker, which draws on the baiduMap it assigns.
		initMap();

		// 根据传入的searchType的值确定图标样式，为6时图标为车的图片，否则为Marker点
		int type = getIntent().getIntExtra("searchType", 0);
		int imgId;
		if (type == 6) {
			imgId = R.drawable.map_icon_car;
		} else {
			imgId = R.drawable.map_icon_point;
		}
		// The marker sits at the intent's coordinate, the same point the bubble and the marker-tap
		// check use.
		addMarker(latLng, imgId);
	}

	final void showInfoWindow() {
		// The bubble is anchored at latLng with a y offset of -76, which lifts it above the
		// marker; adjustForOffset applies the same 76-pixel shift to a coordinate.
		baiduMap.showInfoWindow(new InfoWindow(BitmapDescriptorFactory
				.fromView(popView),
				latLng, -76, null));
	}

	final void reverseGeocode() {
		// Each call inflates a fresh popView and re-reads its text views, so the geocode result
		// fills the view that the next showInfoWindow renders; the loading row is hidden.
		popView = getLayoutInflater().inflate(R.layout.tv__map_route, null);
		((LinearLayout) popView.findViewById(R.id.ll_loading))
				.setVisibility(View.GONE);
		addressText = (TextView) popView.findViewById(R.id.tv_poi_desc);
		detailText = (TextView) popView.findViewById(R.id.tv_poi_detail);
		// The query runs asynchronously; its result arrives in geoListener, which fills the text
		// and shows the bubble.
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}

	private LatLng adjustForOffset(LatLng latLng) {
		try {
			Point markpt = baiduMap.getProjection()
					.toScreenLocation(latLng);
			// Screen y grows downward, so subtracting 76 moves the point up; for example, a marker
			// at screen (300, 500) is mapped back from (300, 424).
			markpt.y -= 76;
			latLng = baiduMap.getProjection().fromScreenLocation(
					markpt);
		} catch (Exception ex) {
			// If the projection fails, the message is passed to LogUtil.error and the original
			// coordinate is returned unchanged.
			LogUtil.error(getClass().getName(), ex.getMessage());
		}
		return latLng;
	}

	/**
	 * 初始化地图，主要功能：地图设置，添加点击事件
	 */
	private void initMap() {
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		// 添加点击事件
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				baiduMap.hideInfoWindow();
				followLocation = false;
			}
		});

		// 设置监听
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			private Point startPoint = null;

			@Override
			public boolean onMarkerClick(Marker marker) {

				// Both the stored point and the tapped marker are projected to screen pixels, and
				// the bubble opens only if they lie within 10 pixels on each axis; start (100,
				// 200) and click (105, 195) differ by 5 and 5, so they match.
				startPoint = baiduMap.getProjection().toScreenLocation(latLng);
				Point clickPoint = baiduMap.getProjection().toScreenLocation(
						marker.getPosition());

				LogUtil.debug("HCDebug", "---WatchPoint---onMarkerClick---click.x="
						+ clickPoint.x + ",click.y=" + clickPoint.y);

				if (startPoint != null) {

					LogUtil.debug(
							"HCDebug",
							"---WatchPoint---onMarkerClick---start.x="
									+ startPoint.x + ",start.y="
									+ startPoint.y);

					if (Math.abs(startPoint.x - clickPoint.x) < 10
							&& Math.abs(startPoint.y - clickPoint.y) < 10) {

						showInfoWindow();
						followLocation = true;
					}
				}
				return false;
			}
		});

		// 设置地图的状态改变监听
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
				// Any move or zoom hides the bubble; it is rebuilt after the change ends if
				// followLocation is still true.
				baiduMap.hideInfoWindow();
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {

				if (followLocation) {
					reverseGeocode();
				}
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}
		});

		// Uses the BDLocation built in onCreate; only its address and coordinates are set there,
		// so accuracy takes that object's default radius.
		MyLocationData locData = new MyLocationData.Builder()
				.latitude(location.getLatitude())
				.longitude(location.getLongitude())
				.accuracy(location.getRadius()).direction(0).build();

		// 设置定位数据
		baiduMap.setMyLocationData(locData);
		LatLng cenpt = new LatLng(location.getLatitude(),
				location.getLongitude());

		// Centres on the passed location at zoom level 14.
		MapStatus mMapStatus = new MapStatus.Builder().zoom(14).target(cenpt)
				.build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		baiduMap.setMapStatus(mapStatusUpdate);
	}

	/**
	 * 地图添加标签
	 * 
	 * @param point
	 * @param drawableId
	 *            图标
	 */
	private void addMarker(LatLng point, int drawableId) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(drawableId);

		MarkerOptions options = new MarkerOptions().position(point).icon(
				bitmap);
		// 添加标签覆盖物
		baiduMap.addOverlay(options);
	}

	/** 绑定事件监听 */
	private void bindListeners() {
		leftBackView.setOnClickListener(this);
		locationButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {

		if (view == leftBackView) {
			finish();
		}else if(view == locationButton){
			// This local location is the app-wide current fix, not the field built from the
			// intent; the map pans to it with animation, and the marker and bubble stay where they
			// are.
			BDLocation location = app.getLocation();
			MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
			baiduMap.animateMapStatus(msu);
		}
	}

}
