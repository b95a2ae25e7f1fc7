/*
 * A map panel that draws a driving route between two points and hands navigation off to an
 * external map app. planRoute stores the endpoints and titles and starts an asynchronous driving
 * search; routePlanListener then draws the first returned route and a labeled marker at each end.
 * The navigation button opens a ChoicePayWindow. Its chosen index, 0 for the start and anything
 * else for the end, reaches navigateTo, which runs startNavi from the current location and falls
 * back to openMapApp. Dragging the map reveals the location button, and locateMe recenters the map
 * and hides it. The host forwards its lifecycle through resumeMap, pauseMap and destroyMap.
 */
package com.altavio.components.myview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.poi.IllegalPoiSearchArgumentException;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.activitys.fragmentactivity.BaseFragmentActivity;
import com.altavio.components.ChoicePayWindow;
import com.altavio.components.CustomApplication;
import com.altavio.utils.ClickUtils;

public class RouteMapView extends FrameLayout implements
        ChoicePayWindow.OnItemClickListener {
    /**
     * Bound by ButterKnife from the inflated layout; these fields are null until init calls
     * ButterKnife.bind.
     */
    @Bind(R.id.mp_baidu) MapView mapView;
    @Bind(R.id.btn_navi) TextView naviButton;
    @Bind(R.id.btn_location) ImageButton locationButton;

    BaiduMap baiduMap;
    private RoutePlanSearch routePlanSearch;

    /**
     * Set by planRoute; the route callback and navigateTo read them, so a route must be planned
     * before navigation is chosen.
     */
    LatLng startPoint;
    LatLng endPoint;
    String startName;
    String endName;

    private ChoicePayWindow choiceWindow;

    /**
     * True once a move event arrives during the current map touch; a tap without movement leaves
     * it false.
     */
    boolean mapTouched = false;
    private BitmapDescriptor pointIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.map_icon_point);

    public RouteMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RouteMapView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_map, this);
        setFocusable(true);
        // Binding must follow inflate, because the annotated views are looked up among the freshly
        // inflated children.
        ButterKnife.bind(this);

        // Children of the MapView are reached by position. The second child, if it is an
        // ImageView, gets int alpha 50 out of 255, and the third child is hidden.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView)) {
            ((ImageView) child).setAlpha(50);
        }
        mapView.getChildAt(2).setVisibility(View.GONE);

        baiduMap = mapView.getMap();
        // The map is handed to the shared location utility and continuous location requests are
        // switched off; destroyMap removes the binding again.
        CustomApplication.getInstance().getLocationUtil().bindMap(baiduMap);
        CustomApplication.getInstance().getLocationUtil()
                .setRequestLocContinue(false);

        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(routePlanListener);

        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

            @Override
            public void onTouch(MotionEvent event) {
                // DOWN clears the flag and MOVE sets it. UP shows the location button only if the
                // finger moved, so a plain tap on the map does not bring it back.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mapTouched = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mapTouched = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mapTouched) {
                            locationButton.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
    }

    public void setRequestLocContinue(boolean isContinue) {
        CustomApplication.getInstance().getLocationUtil()
                .setRequestLocContinue(isContinue);
    }

    public void planRoute(LatLng sp, LatLng ep, String spTitle, String epTitle) {
        startPoint = sp;
        endPoint = ep;
        startName = spTitle;
        endName = epTitle;
        // Uses a distance-first driving policy; the result arrives asynchronously in
        // routePlanListener.
        DrivingRoutePlanOption option = new DrivingRoutePlanOption();
        option.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST);
        option.from(PlanNode.withLocation(sp));
        option.to(PlanNode.withLocation(ep));
        routePlanSearch.drivingSearch(option);
    }

    public void setNaviButtonVisible(boolean visible) {
        naviButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLocationButtonVisible(boolean visible) {
        locationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // 动态在地图上添加文字覆盖物
    OnGetRoutePlanResultListener routePlanListener = new OnGetRoutePlanResultListener() {

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult arg0) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            // On success, only the first route line is drawn, followed by the two address markers,
            // and nothing is drawn once the hosting activity is finishing. The context is cast to
            // BaseFragmentActivity, so this view must live inside one.
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                if (baiduMap != null) {
                    if (!((BaseFragmentActivity) getContext()).isFinishing()) {
                        DrivingRouteOverlay overlay = new DrivingRouteOverlay(
                                baiduMap);
                        overlay.setData(result.getRouteLines().get(0));
                        overlay.addToMap();
                        overlay.zoomToSpan();

                        addAddressOverlay(startPoint, startName, true);
                        addAddressOverlay(endPoint, endName, false);
                    }
                }
            } else {
                // Any error code, including an empty result, logs and toasts the same message.
                L.info("查询线路失败");
                T.showShort(getContext(), "查询线路失败");
            }
        }
    };

    /**
     * Turns an inflated label view into a marker icon. A true flag gives the start wording, a
     * false flag gives the destination wording, and the title is shown below it.
     */
    final void addAddressOverlay(LatLng point, String title, boolean flag) {
        View maker = inflate(getContext(), R.layout.tv_map_address, null);
        TextView tvType = (TextView) maker.findViewById(R.id.tv_type);
        if (flag) {
            tvType.setText("Ta在");
        } else {
            tvType.setText("Ta要去");
        }
        TextView tvAddress = (TextView) maker.findViewById(R.id.tv_poi_desc);
        tvAddress.setTextColor(getResources().getColor(R.color.C1));
        tvAddress.setText(title);
        // 将view转化为bitmap
        int w = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1,
                View.MeasureSpec.AT_MOST);
        int h = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1,
                View.MeasureSpec.AT_MOST);
        // 测量使用的宽高，实质就是大了空间呗。
        maker.measure(w, h);
        int width = maker.getMeasuredWidth();
        LogUtil.info("HCDebug", "---addOverlay:width=" + width);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromView(maker);
        // The horizontal anchor places the map point 76 pixels from the label's left edge: a label
        // 200 pixels wide gives 76 / 200 = 0.38. Vertically, the point sits 10% down from the top.
        float startAnchor = 76.0f / width;
        MarkerOptions oo = new MarkerOptions().position(point).icon(icon)
                .anchor(startAnchor, 0.1f);
        baiduMap.addOverlay(oo);
    }

    public void resumeMap() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    public void pauseMap() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * Stops locating, detaches the map from the shared location utility, then releases the search,
     * overlays, map view and icon; the search and map cannot be used afterward.
     */
    public void destroyMap() {
        CustomApplication.getInstance().getLocationUtil()
                .stopLocating(false);
        CustomApplication.getInstance().getLocationUtil().bindMap(null);
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
        if (baiduMap != null) {
            baiduMap.clear();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (pointIcon != null) {
            pointIcon.recycle();
        }
    }

    @OnClick(R.id.btn_location)
    public void locateMe() {
        // Does nothing unless a cached location with an address exists. Otherwise the map animates
        // to it and the button hides until the next drag.
        BDLocation location = CustomApplication.getInstance().getLocation();
        if (location != null && location.hasAddr()) {
            LatLng latLng = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory
                    .newMapStatus(new MapStatus.Builder().target(latLng)
                            .build());
            baiduMap.animateMapStatus(u);
            locationButton.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btn_navi)
    public void showChoiceWindow() {
        // Taps that ClickUtils reports as fast repeats are ignored; the window is created once and
        // reused.
        if (!ClickUtils.isFastClick()) {
            if (choiceWindow == null) {
                choiceWindow = new ChoicePayWindow(getContext(),
                        ChoicePayWindow.ChoiceType.CHOICE_POINT);
                choiceWindow.setOnItemClickListener(this);
            }
            choiceWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Needs a current location and otherwise returns without navigating. Index 0 navigates to the
     * route start, and every other index goes to the route end.
     */
    private void navigateTo(int index) {
        BDLocation latlng = CustomApplication.getInstance().getLocation();
        if (latlng == null) {
            return;
        }
        LatLng fromLatLng = new LatLng(latlng.getLatitude(),
                latlng.getLongitude());
        BDLocation toLatLog = new BDLocation();
        if (index == 0) {
            toLatLog.setLongitude(startPoint.longitude);
            toLatLog.setLatitude(startPoint.latitude);
            String addr = startName;
            startNavi(fromLatLng, startPoint);
        } else {
            toLatLog.setLongitude(endPoint.longitude);
            toLatLog.setLatitude(endPoint.latitude);
            String address = endName;
            startNavi(fromLatLng, endPoint);
        }
    }

    @Override
    public void onItemClick(int index) {
        navigateTo(index);
    }

    public void openMapApp(LatLng point) {
        // The point is converted as if it were GPS into the map's own coordinates; buildGeoUri
        // uses the difference to shift the point the opposite way.
        LatLng targetLatLng = new CoordinateConverter()
                .from(CoordinateConverter.CoordType.GPS).coord(point)
                .convert();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(buildGeoUri(point, targetLatLng)));
            intent.addFlags(0);
            // Throws ActivityNotFoundException when no installed app handles geo: URIs; the catch
            // reports it with a toast.
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            T.showShort(getContext(), "您的手机未安装任何地图应用");
        }
    }

    private String buildGeoUri(LatLng geoLocation, LatLng bdLocation) {
        // Mirrors the converted point about the original, as 2g - c. Longitude 116.400 converted
        // to 116.412 puts 116.388 in the URI, and latitude comes first in the geo: string.
        double bdLng = 2 * geoLocation.longitude - bdLocation.longitude;
        double bdLat = 2 * geoLocation.latitude - bdLocation.latitude;
        return "geo:" + bdLat + "," + bdLng;
    }

    public void startNavi(LatLng fromLatLng, LatLng toLatLng) {
        NaviParaOption para = new NaviParaOption();
        para.startPoint(fromLatLng).startName("从这里开始")
                .endPoint(toLatLng).endName("到这里结束");
        try {
            // Web navigation is disabled, so when openBaiduMapNavi returns false or throws
            // IllegalPoiSearchArgumentException, the code falls back to the generic geo: intent.
            BaiduMapNavigation.setSupportWebNavi(false);
            boolean hasMapInstalled = BaiduMapNavigation.openBaiduMapNavi(para,
                    getContext());
            if (!hasMapInstalled) {
                openMapApp(toLatLng);
            }
        } catch (IllegalPoiSearchArgumentException e) {
            e.printStackTrace();
            openMapApp(toLatLng);
        }
    }
}
