/*
 * Shows one destination on a Baidu map with a marker and a text bubble, and lets the user pan to
 * the location the app held when the screen opened. onCreate reads the destination from the
 * intent, then initViews builds the bubble bitmap and the map, centred on that point at zoom 17.
 * The MapView is told of resume, pause and destroy in step with the activity.
 */
package com.altavio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.StringUtil;
import com.altavio.R;

public class MapDetailActivity extends BaseActivity implements View.OnClickListener {
    private MapView mapView = null;
    private BaiduMap baiduMap = null;

    private Button locationButton;
    /**
     * Taken once in onCreate; the location button uses this copy and does not follow later
     * updates.
     */
    private BDLocation currentLocation;
    private String endAddress = null;
    private LatLng endLatLng = null;
    private View routeView = null;
    private BitmapDescriptor infoWindowIcon;
    private BitmapDescriptor carIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_car_place);
    private TextView poiDescView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_detail);
        currentLocation = app.getLocation();

        Intent intent = getIntent();
        if (intent != null) {
            endAddress = intent.getStringExtra("endAddress");
            String endString = intent.getStringExtra("endLat");
            // "endLat" holds two comma-separated numbers; the first becomes latitude and the
            // second longitude, so "30.5,114.3" gives LatLng(30.5, 114.3).
            String[] lngLat = endString.split(",");
            endLatLng = new LatLng(StringUtil.parseDoubleSafe(lngLat[0]),
                    StringUtil.parseDoubleSafe(lngLat[1]));
        } else {
            L.error("查看地图界面：数据异常");
        }
        // Must follow the intent parsing, since the bubble text uses endAddress and the map is
        // centred on endLatLng.
        initViews();
        bindListeners();
    }

    /**
     * 路线显示view
     */
    private View createRouteView(int colorId, String desc) {
        routeView = getLayoutInflater().inflate(R.layout.tv_map_route, null);
        poiDescView = (TextView) routeView.findViewById(R.id.tv_poi_desc);
        poiDescView.setTextColor(getResources().getColor(colorId));
        poiDescView.setText(desc);
        return routeView;
    }

    /**
     * 显示POI的InfoWindow
     */
    private void showInfoWindow() {
        // Uses the bitmap built in initViews, which must already exist when addMarker calls this.
        InfoWindow infoWindow = new InfoWindow(infoWindowIcon, endLatLng, -99, null);
        baiduMap.showInfoWindow(infoWindow);
    }

    private void initMap() {
        mapView = (MapView) findViewById(R.id.mv_baidu);
        mapView.getChildAt(2).setVisibility(View.GONE);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        MapStatus mapStatus = new MapStatus.Builder().target(endLatLng).zoom(17f).build();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        addMarker(endLatLng, carIcon);
    }

    private void addMarker(LatLng position, BitmapDescriptor bitmap) {
        MarkerOptions markerOptions = new MarkerOptions().position(position).icon(bitmap);
        baiduMap.addOverlay(markerOptions);
        showInfoWindow(); // 显示POI的InfoWindow
    }

    private void bindListeners() {
        locationButton.setOnClickListener(this);
    }

    private void initViews() {
        setTitleText(R.string.map_detail);
        locationButton = (Button) findViewById(R.id.btn_location);

        // The inflated view is turned into a bitmap here, and only after that does initMap run,
        // because addMarker shows the info window at once.
        infoWindowIcon = BitmapDescriptorFactory.fromView(createRouteView(R.color.C14, endAddress));

        // 初始化地图
        initMap();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Pans without changing zoom, to the coordinates read in onCreate.
            case R.id.btn_location:
                // 设定当前位置
                LatLng latlng = new LatLng(currentLocation.getLatitude(),
                        currentLocation.getLongitude());
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latlng);
                baiduMap.animateMapStatus(update); // 移动到指定位置
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The MapView is paused before the activity and destroyed before it, matching the
        // lifecycle it is embedded in.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
