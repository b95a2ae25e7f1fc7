/*
 * Shows two points passed in by the launching Intent on a Baidu map, with a green start marker, a
 * red end marker and a translucent straight line between them. A driving-route search runs at the
 * same time, and its first route is used only to fit the camera to the trip before its overlay is
 * removed again. Tapping a marker opens a text bubble above that point and records the choice in
 * pointState. Moving the map hides the bubble, and it comes back for the recorded point when
 * movement ends. onCreate must read the Intent before initViews, because the bubbles and the map
 * use the parsed addresses and coordinates, and initMap must create baiduMap before bindListeners
 * attaches its listeners.
 */
package com.altavio.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.DebugLog;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.ToastUtil;
import com.altavio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看定位点的地图展示
 */
public class WatchPointMapActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "WatchPointMapActivity";

	//标题栏
	private TextView titleView = null;
	private TextView backView = null;

	//地图
	private MapView mapView = null;
	/**
	 * Set in initMap from the MapView and null before that, so every listener and lifecycle call
	 * here depends on initMap having run.
	 */
	BaiduMap baiduMap = null;
	private Button locationButton = null;
	private BDLocation currentLocation = null;	//当前位置

	//地图路线显示
	private String startAddress = null;
	LatLng startLatLng = null;
	private BitmapDescriptor startInfoBitmap;
	private String endAddress = null;
	LatLng endLatLng = null;
	private BitmapDescriptor endInfoBitmap;
	TextView poiDescView;

	private RoutePlanSearch routeSearch = null;			//可以规划路线的类
	/**
	 * Starts as STATE_START, so the first onMapStatusChangeFinish, such as the one after the route
	 * zoom, reopens the start bubble; a plain map click sets STATE_MAP, which shows no bubble.
	 */
	int pointState = STATE_START;													//标记点的状态：初始状态为起点,指向定位图标
	private static final int STATE_MAP = 0;				//创建地图时的中心点的标记
	private static final int STATE_START = 1;				//设置起点时的标记
	private static final int STATE_END = 2;					//设置终点时的标记

	//标记图标
	private BitmapDescriptor startMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.dyc_location_green);
	private BitmapDescriptor endMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.dyc_location_red);

	/**
	 * Holds only the view from the latest createPoiView call; after initViews that is the
	 * end-point bubble.
	 */
	View routeView = null;									//起点和终点的气泡


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_single_point_map);
		hasMapView = true;

		currentLocation = appSession.getLocation();	//当前位置

		//接收起点、终点的数据
		Intent intent = getIntent();
		if(intent != null) {
			startAddress = intent.getStringExtra("startAddress");
			String startLatStr = intent.getStringExtra("startLat");
			// Each extra is expected as "lat,lng", for example "31.2,121.5", which splits into
			// {"31.2","121.5"} and gives LatLng(31.2, 121.5) with latitude first.
			String[] startLat = startLatStr.split(",");
			startLatLng = new LatLng(StringUtil.parseDoubleSafe(startLat[0]), StringUtil.parseDoubleSafe(startLat[1]));

			endAddress = intent.getStringExtra("endAddress");
			String endLatStr = intent.getStringExtra("endLat");
			String[] endLat = endLatStr.split(",");
			endLatLng = new LatLng(StringUtil.parseDoubleSafe(endLat[0]), StringUtil.parseDoubleSafe(endLat[1]));
		} else {
			DebugLog.error("查看地图界面：数据异常");
		}

		initViews();
		bindListeners();
	}

	private void addMarker(LatLng latLng, BitmapDescriptor bitmap) {
		MarkerOptions markerOptions = new MarkerOptions()
				.position(latLng)                        //设置位置
				.icon(bitmap);                           //设置图标
		baiduMap.addOverlay(markerOptions);      //在地图中添加它
	}

	private void initViews() {
		//标题栏
		titleView = (TextView) findViewById(R.id.tv_logo);
		titleView.setText("查看路线");
		titleView.setVisibility(View.VISIBLE);

		backView = (TextView) findViewById(R.id.tv_left_back);
		backView.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_right_ok).setVisibility(View.GONE);	//右边的“完成”按钮不显示
		findViewById(R.id.iv_center).setVisibility(View.GONE);		//中间的“中心点”图标不显示
		findViewById(R.id.ll_bottom).setVisibility(View.GONE);		//底部区域不显示

		//定位按钮
		locationButton = (Button) findViewById(R.id.btn_location);

		//起点和终点的气泡
		startInfoBitmap = BitmapDescriptorFactory.fromView(createPoiView(R.color.green_start_text, startAddress));
		endInfoBitmap = BitmapDescriptorFactory.fromView(createPoiView(R.color.red_end_text, endAddress));

		//显示出发地、目的地，并且规划路线
		initMap();
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		mapView = (MapView) findViewById(R.id.mv_baidu);
		// Index 2 is fixed by the MapView's own child order.
		mapView.getChildAt(2).setVisibility(View.GONE);			//隐藏地图的第三个子控件

		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);			//设置地图类型：普通地图

		//调整地图的中心和缩放比例
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
        				new MapStatus.Builder()
        				.target(startLatLng)				//设置当前的中心点
        				.zoom(14)                  		//设置当前的缩放大小
        				.build());

        baiduMap.setMapStatus(mapStatusUpdate);			//地图状态更新

        routeSearch = RoutePlanSearch.newInstance();	//初始化，并设置监听回调
        // The listener is attached before drivingSearch so the asynchronous result reaches
        // routeListener.
        routeSearch.setOnGetRoutePlanResultListener(routeListener);
        //开始搜索
        DrivingRoutePlanOption drivingOption = new DrivingRoutePlanOption();
        drivingOption.from(PlanNode.withLocation(startLatLng));
        drivingOption.to(PlanNode.withLocation(endLatLng));
        routeSearch.drivingSearch(drivingOption);

        //起点、终点的小图标
        addMarker(startLatLng, startMarkerIcon);
        addMarker(endLatLng, endMarkerIcon);

        //起点和终点直接的轨迹
        List<LatLng> latLngs = new ArrayList<LatLng>();
        latLngs.add(startLatLng);
        latLngs.add(endLatLng);

        //设置轨迹
        OverlayOptions overlayOptions = new PolylineOptions().points(latLngs).color(Color.parseColor("#5522ac38")).width(20);
        baiduMap.addOverlay(overlayOptions);
	}

    private void bindListeners() {
        backView.setOnClickListener(this);
        locationButton.setOnClickListener(this);

		//地图的单击响应事件
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				baiduMap.hideInfoWindow();					//点击地图时，把气泡隐藏
				pointState = STATE_MAP;
				// The screen point is computed only for the debug log.
				Point p = baiduMap.getProjection().toScreenLocation(latLng);
				LogUtil.debug("HCDebug", "---WatchPoint---onMapClick---p.x=" + p.x + ",p.y=" + p.y);
			}

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

		});

        //地图标记的单击事件监听
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			private Point startPoint = null;		//起点、终点的屏幕坐标
			private Point endPoint = null;
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Screen positions are worked out again on every click because panning or zooming
				// moves them. A marker counts as hit within 10 pixels on both axes: with the start
				// at (300,500) and the click at (305,495), both differences are 5, so the start
				// bubble opens. The two checks are independent, so if both points lie within 10
				// pixels, the end check runs last and wins.
				startPoint = baiduMap.getProjection().toScreenLocation(startLatLng); //当前起点的坐标
				endPoint = baiduMap.getProjection().toScreenLocation(endLatLng);	//当前终点的坐标
				Point click = baiduMap.getProjection().toScreenLocation(marker.getPosition());		//单击的坐标
				LogUtil.debug("HCDebug", "---WatchPoint---onMarkerClick---click.x=" + click.x + ",click.y=" + click.y);
				if (startPoint != null && endPoint != null) {

					LogUtil.debug("HCDebug", "---WatchPoint---onMarkerClick---start.x=" + startPoint.x + ",start.y=" + startPoint.y);
					LogUtil.debug("HCDebug", "---WatchPoint---onMarkerClick---end.x=" + endPoint.x + ",end.y=" + endPoint.y);


					if (Math.abs(startPoint.x - click.x) < 10 && Math.abs(startPoint.y - click.y) < 10) {
						showStartInfoWindow();
						pointState = STATE_START;
					}

					if (Math.abs(endPoint.x - click.x) < 10 && Math.abs(endPoint.y - click.y) < 10) {
						showEndInfoWindow();
						pointState = STATE_END;
					}
				}

				return false;
			}
		});

		//地图滑动状态的监听事件
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
				// The bubble is hidden for the whole gesture and shown again only in
				// onMapStatusChangeFinish, according to pointState.
				baiduMap.hideInfoWindow();
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {

				if (pointState == STATE_START) {
					showStartInfoWindow();
				} else if (pointState == STATE_END) {
					showEndInfoWindow();
				}
			}
		});

    }

	@Override
	public void onClick(View view) {
		if (view == backView) {
			finish();
		} else if (view == locationButton) {
			// Re-centres on the location read from appSession in onCreate, keeping the current
			// zoom, and animates the move instead of jumping.
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
			baiduMap.animateMapStatus(mapStatusUpdate);			//地图状态更新
		}
	}

	/**
	 * 把标记点在屏幕上向上偏移47像素，得到气泡位置对应的坐标
	 */
	private LatLng adjustForBubble(LatLng markerLatLng) {
		LatLng pt = markerLatLng;
		try {
			Projection proj = baiduMap.getProjection();
			Point p = proj.toScreenLocation(markerLatLng);
			p.y -= 47;
			pt = proj.fromScreenLocation(p);
		}catch (Exception e) {
			LogUtil.error(getClass().getName(), e.getMessage());
		}

		return pt;
	}

	/**
	 * 起点和终点气泡的创建
	 */
	private View createPoiView(int txtColor, String txt)
	{
		// Each call inflates a new view with no parent, so the start and end bubbles never share a
		// view.
		routeView = getLayoutInflater().inflate(R.layout.tv__map_route, null);
		//隐藏起始坐标的加载动画
		((LinearLayout)routeView.findViewById(R.id.ll_loading)).setVisibility(View.GONE);

		//设置起始坐标的文本、颜色
		poiDescView = (TextView)routeView.findViewById(R.id.tv_poi_desc);
		// txtColor is a colour resource id, resolved to an actual colour here.
		poiDescView.setTextColor(getResources().getColor(txtColor));
		poiDescView.setText(txt);

		return routeView;
	}

	OnGetRoutePlanResultListener routeListener = new OnGetRoutePlanResultListener() {
		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
			// Runs asynchronously after drivingSearch, so the map may already be gone or the
			// activity finishing; the guard skips drawing in that case.
			if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
				if(baiduMap == null || WatchPointMapActivity.this.isFinishing())
					return;
				DrivingRouteOverlay overlay = new DrivingRouteOverlay(baiduMap);
				// Only the first route returned is used.
				DrivingRouteLine line = drivingRouteResult.getRouteLines().get(0);
				overlay.setData(line);
				overlay.addToMap();
				// The route overlay exists only so zoomToSpan can fit the camera to the route
				// bounds; removing it right away leaves just the straight line and the two
				// markers.
				overlay.zoomToSpan();
				overlay.removeFromMap();
				showStartInfoWindow();
			} else {
				DebugLog.info("查询线路失败");
				ToastUtil.showShort(WatchPointMapActivity.this, "查询线路失败");
			}

		}
	};


	/**
	 * 显示起点位置上面的气泡
	 */
	final void showStartInfoWindow() {
		// The -64 y offset lifts the bubble above the marker icon instead of covering it.
		InfoWindow w = new InfoWindow(startInfoBitmap, startLatLng, -64, null);
		baiduMap.showInfoWindow(w);
	}

	/**
	 * 显示终点位置上方的气泡
	 */

	final void showEndInfoWindow() {
		// Same placement as the start bubble, so switching between the two keeps the same height
		// above the marker.
		InfoWindow w = new InfoWindow(endInfoBitmap, endLatLng, -64, null);
		baiduMap.showInfoWindow(w);
	}


	//生命周期管理
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView. onPause ()，暂停地图的绘制
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView. onResume ()，重新绘制加载地图
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The search is destroyed and the overlays cleared before the bitmaps they use are
        // recycled, and the MapView is destroyed last.
        routeSearch.destroy();								//释放路线规划对象

		baiduMap.clear();									//清除地图上的覆盖物
		//回收bitmap资源
		startInfoBitmap.recycle();
		endInfoBitmap.recycle();
		startMarkerIcon.recycle();
		endMarkerIcon.recycle();

        //在activity执行onDestroy时执行mapView.onDestroy()，销毁地图
        mapView.onDestroy();
    }


}
