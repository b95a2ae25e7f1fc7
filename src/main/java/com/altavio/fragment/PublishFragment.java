/*
 * Drives a multi-step ride-publishing screen over a Baidu map. It locates a start point, picks
 * addresses through a search panel, takes a time from a popup, edits parameters and a subject,
 * then submits the ride to the server. One RouteModel, route, gathers what every step produces;
 * after a successful upload it is replaced by a blank one, and publishedRoute keeps the submitted
 * copy. The integer step and the ViewFlipper's displayed child together decide what back presses,
 * popup dismissals and price results do next. On resume the layout is hidden and the server is
 * asked for the user's ride in progress, and the reply either shows the waiting state or restarts
 * publishing.
 */
package com.altavio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.activitys.OrderDoingActivity;
import com.altavio.activitys.OrderResultActivity;
import com.altavio.activitys.PoiSearchView;
import com.altavio.activitys.RouteReadyingActivity;
import com.altavio.activitys.VisitorActivity;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.activitys.fragmentactivity.RouteDetailActivity;
import com.altavio.activitys.user.CarInfoActivity;
import com.altavio.activitys.user.MyRouteActivity;
import com.altavio.components.CustomApplication;
import com.altavio.components.SelectPublishTimePop;
import com.altavio.components.dialog.CommonDialog;
import com.altavio.components.myview.PublishParamsView;
import com.altavio.components.myview.PublishSelectSubjectView;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.httpimageres.SourceSetUtil;
import com.altavio.models.RouteModel;
import com.altavio.models.SearchPointModel;
import com.altavio.models.SourceModel;
import com.altavio.models.UserModel;
import com.altavio.utils.httphelper.GetModelHelper;
import com.altavio.utils.httphelper.SimpleHelper;
import com.altavio.utils.httphelper.UploadFileAction;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Registered as listener for its own views, the search panel, the time popup, the parameter and
 * subject panels and the upload action, so each callback below moves step and swaps the visible
 * panels.
 */
public class PublishFragment extends BaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        PoiSearchView.OnSearchPoiResultClickListener,
        SelectPublishTimePop.OnWheelViewOkClickListener,
        PublishParamsView.OnPublishParamsViewListener,
        PublishSelectSubjectView.OnSelectSubjectClickListener,
        UploadFileAction.OnUploadFileListener {


    /**
     * 发布过程中的标志，为true时跳过下一次onResume()中对顺风车进程的刷新
     */
    public static boolean skipNextResume = false;
    /**
     * Codes the locate thread posts to locationHandler; they are only compared with msg.what.
     */
    private final static int MSG_LOCATION_OK = 0x123;
    private final static int MSG_LOCATION_FAILED = 0x124;
    @Bind(R.id.vf_public)
    ViewFlipper mViewFlipper;
    @Bind(R.id.poi_search_view)
    PoiSearchView mPoiSearchView;
    @Bind(R.id.ll_publish_root_step_1)
    LinearLayout publishRootStep1;
    /**
     * The step-3 parameter panel is a custom view that reports back through
     * OnPublishParamsViewListener; the step-4 panel below uses OnSelectSubjectClickListener.
     */
    @Bind(R.id.ll_publish_root_step_3)
    PublishParamsView publishRootStep3;
    @Bind(R.id.ll_publish_root_step_4)
    PublishSelectSubjectView publishRootStep4;
    @Bind(R.id.rl_step34_root)
    RelativeLayout step34Root;
    @Bind(R.id.ll_publish_start_tips)
    TextView startTips;
    @Bind(R.id.view_shadow)
    View viewShadow;
    /**
     * 当前的发布步骤：<br>
     * 0，不在发布中。
     * 1，在第一步：尚未输入任何参数的状态
     * 2，第一步完成，已经填写时间，等待第二步参数填写的状态
     * 3，第二步完成，点击确认后，在此不回此参数选择界面
     * 4，第三步完成，选择车主显示,点击确认后，不再回选择界面
     * 5，发布完成，前往查看发布详情（等待状态）
     */
    public int step;
    /**
     * Working model for the publish in progress. currentRole 1 pairs with the has-car radio button
     * and 2 with the no-car one, and each assignment in this class copies currentRole into type.
     */
    RouteModel route;
    /**
     * 发布成功后，服务器反回的订单数据
     */
    private RouteModel publishedRoute;
    private boolean hasRideProgress;
    private BaiduMap baiduMap;
    /**
     * Last location read from the application; showPoiSearch refuses to open the search panel
     * while this is null.
     */
    BDLocation location;
    private TextView nearUserText;
    private View nearUserView;
    /**
     * The nearby-users marker; the marker-click listener compares clicked markers against it by
     * identity.
     */
    Marker myMarker;
    private BitmapDescriptor markerIcon;
    /**
     * Set once the finger moves between down and up, so only a drag, not a tap, brings back the
     * location button.
     */
    boolean mapTouched;
    /**
     * 起点选择
     */
    private SearchPointModel startPoi;
    /**
     * Created on the first progress query and reused for later ones.
     */
    private FreeRideHttpAction freeRideAction;
    /**
     * 缓存查询请求参数（用户key），避免重复拼接
     */
    private String userKey;
    /**
     * Created on the first submit with this fragment as its listener, so every upload result
     * arrives in onUploadResult.
     */
    private UploadFileAction uploadAction;
    /**
     * 提交发布时的请求参数
     */
    private HashMap<String, String> requestParams;
    @Bind(R.id.img_icon_anim)
    ImageView imgHasAnimIcon;
    /**
     * 场景图标动画
     */
    private RotateAnimation iconAnimation;
    /**
     * 当前选择的出发地所在的城市
     */
    private String city;
    /**
     * 选择时间的滚轮窗口
     */
    private SelectPublishTimePop timePop;
    /**
     * Records whether the open search panel is choosing the start or the destination, so
     * onPoiSelected knows which fields to fill.
     */
    private boolean pickingStart;
    @Bind(R.id.img_user_icon)
    RoundedImageView imgUserIcon;
    @Bind(R.id.tv_routing_count)
    TextView tvRoutingCount;
    @Bind(R.id.rl_route_info_root)
    RelativeLayout rlRouteInfoRoot;
    @Bind(R.id.rg_public_car)
    RadioGroup rgHasCarSelector;
    @Bind(R.id.mv_public)
    MapView mMapView;
    @Bind(R.id.tv_publish_carer_auth)
    TextView tvCarerAuth;
    @Bind(R.id.ll_publish_car_root)
    LinearLayout carerRoot;
    @Bind(R.id.tv_publish_start)
    TextView tvAddrStart;
    @Bind(R.id.tv_publish_end)
    TextView tvAddrEnd;
    @Bind(R.id.rl_publish_body_root)
    RelativeLayout publishStartRoot;
    @Bind(R.id.rl_no_can_publish_tips)
    RelativeLayout noCanPublishTipsRoot;
    @Bind(R.id.btn_publish_location)
    ImageButton btnLocation;


    /**
     * Starts true and turns false when the server reports three or more rides; refreshPanels then
     * shows the limit tips instead of the publish panels.
     */
    private boolean canPublish = true;
    /**
     * 定位结果处理
     */
    Handler locationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // ButterKnife.unbind nulls tvAddrStart, so a message that arrives after the view is
            // destroyed is dropped instead of touching released views.
            if (tvAddrStart == null) {
                return;
            }
            switch (msg.what) {
                case MSG_LOCATION_OK:
                    // Re-read from the application, because the thread only confirmed that a
                    // location with an address is stored there.
                    location = app.getLocation();
                    applyStartPoint(location, null);
                    break;
                case MSG_LOCATION_FAILED:
                    T.showShort((Context) activity, (CharSequence) "定位失败");
                    break;
            }
        }
    };
    /**
     * Countdown for the locate thread, one tick per second. The thread puts it back to 30 when it
     * finishes, and relocate treats a value strictly between 0 and 30 as a poll still running.
     */
    int locateRetries = 30;
    /**
     * Kept so onDestroyView can interrupt it.
     */
    private Thread locateThread;

    /**
     * Views are bound first because every later call here touches bound fields. The new route
     * defaults to role 2, which matches the no-car button, with a count of 0 until the server
     * reports otherwise. updateRouteInfo(null) hides the avatar, count and animated icon until the
     * progress reply arrives.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_public, container, false);
        ButterKnife.bind(this, rootView);
        skipNextResume = false;
        route = new RouteModel();
        route.currentRole = 2;
        route.type = route.currentRole;
        route.count = 0;
        updateRouteInfo(null);
        initMap();
        bindListeners();

        // 检查网络
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted with a 500 ms delay on a handler for the current thread's looper, so the
                // network check runs half a second after the view is created.
                showNetworkDialog();
            }
        },500);

        return rootView;
    }

    /**
     * Does nothing when a network is available. Otherwise it shows a dialog whose OK button opens
     * the system Wi-Fi settings and closes the dialog, while Cancel adds no extra action.
     */
    final void showNetworkDialog(){
        if(!DeviceUtil.isNetworkAvailable((Context) activity)) {
            final CommonDialog dialog = new CommonDialog(activity, "请开启您的网络连接", "取消", "确定");
            dialog.setCancelClickListener(null);
            dialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    activity.startActivity(intent);
                    CommonDialog.dismissDialog(dialog);
                }
            });
            dialog.show();
        }
    }

    /**
     * 显示用户的头像、订单数目。并同步相关附属参数到全局model对象中
     */
    private void updateRouteInfo(RouteModel info) {
        // A null info only hides the avatar, count and animated icon and leaves everything else as
        // it is. A non-null info also copies the ride count into route and recomputes canPublish.
        boolean showMorePanel = info != null;
        imgUserIcon.setVisibility(showMorePanel ? View.VISIBLE : View.GONE);
        tvRoutingCount.setVisibility(showMorePanel ? View.VISIBLE : View.GONE);
        imgHasAnimIcon.setVisibility(showMorePanel ? View.VISIBLE : View.GONE);
        if (showMorePanel) {
            // With count 2 canPublish stays true; with 3 it turns false, and the next
            // refreshPanels shows the limit tips.
            route.count = info.count;
            L.info( "总发布条数为：" + info.count);
            //少于3条时才可继续发布
            canPublish = info.count < 3;
            //显示用户头像
            UserModel user = app.getUserModel();
            // The avatar is skipped when no user model is loaded. The 200_200 compressed photo is
            // preferred, with the full photo as fallback. A gender of 1 picks the boy placeholder
            // and any other value picks the girl one.
            if (user != null) {
                String size = "200_200";
                String photo = (String) user.getUserPhotoCompression().get(size);
                if (TextUtils.isEmpty(photo)) {
                    photo = user.getUserPhoto();
                }
                int male = StringUtil.parseIntSafe(user.getGender());
                FileUtils.showImage(imgUserIcon, "http://images.example" + photo,
                        FileUtils.createDisplayOptions(male == 1 ? R.drawable.default_avatar_boy
                                : R.drawable.default_avatar_girl));
            }
            //显示订单数目
            Object tag = tvRoutingCount.getTag();
            // && binds tighter than ||, so the text is rebuilt when no tag is set yet or when the
            // stored Integer differs from the new count. Storing the count as the tag lets repeat
            // calls with the same count skip the work.
            if (tag == null || tag instanceof Integer && (int) tag != info.count) {
                SpannableString ss = new SpannableString("我的订单(" + info.count + ")");
                // The prefix before the digits is five characters long, so the colour runs from
                // index 5 to length - 1 and covers only the number. For count 12 the text has
                // length 8, and the span covers indexes 5 and 6, leaving the closing bracket
                // uncoloured.
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C1)),
                        5, ss.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvRoutingCount.setText(ss);
                tvRoutingCount.setTag(info.count);
            }
            // Any ride id means an active ride, so the icon spins. The first time, a new endless
            // 1.5-second rotation about the view centre is created; later calls restart the kept
            // animation.
            if (info.myRideId != null && info.myRideId.length > 0) {
                imgHasAnimIcon.setVisibility(View.VISIBLE);
                if (iconAnimation == null) {
                    iconAnimation = new RotateAnimation(0, -359, RotateAnimation.RELATIVE_TO_SELF,
                            0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    iconAnimation.setRepeatCount(Animation.INFINITE);
                    iconAnimation.setDuration(1500);
                    iconAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    imgHasAnimIcon.startAnimation(iconAnimation);
                } else {
                    iconAnimation.start();
                }
            } else {
                imgHasAnimIcon.setVisibility(View.GONE);
                // With no active ride the icon is hidden and the rotation cancelled, but recycle
                // false keeps the object so a later call can restart it.
                stopIconAnimation(false);
            }

            // The travel tip is built only when the server sent a time distance. If the end
            // address holds a comma, its second part prints before its first, so "Park,East" shows
            // as "East Park".
            if (!TextUtils.isEmpty(info.timeDistance)) {
                StringBuilder sb = new StringBuilder();
                sb.append("出行提示:");
                sb.append(info.timeDistance).append(" 前往 ");
                String address = info.endAddress;
                if (!TextUtils.isEmpty(address) && address.contains(",")) {
                    String[] ss = address.split(",");
                    sb.append(ss[1]).append(" ").append(ss[0]);
                }
                startTips.setText(sb.toString());
                startTips.setVisibility(View.VISIBLE);
            } else {
                startTips.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Posts the user key to the progress endpoint; FreeRideHttpAction handles the reply. The key
     * query string is built on first use and reused after that.
     */
    public void queryRideProgress() {
        hasRideProgress = false;
        L.info( "查询进行中的顺风车");
        if (freeRideAction == null) {
            freeRideAction = new FreeRideHttpAction(activity);
        }
        if (TextUtils.isEmpty(userKey)) {
            userKey = "l_key=" + app.getUserModel().getKey();
        }
        freeRideAction.postRequest("http://api.example:8082/ride/rideService.jws?getRideONProgress2", userKey);
    }

    /**
     * The map view needs its own onResume. When skipNextResume is set, this resume only clears the
     * flag, leaving the panels and the progress query untouched once. Otherwise the layout drops
     * back to step 0 and the server is asked again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            resetLayout();
            queryRideProgress();
        }
    }

    /**
     * Reaches into the map view's children by index, hiding child 2 and dimming child 1 if it is
     * an ImageView, so it depends on the map view's child order. ImageView.setAlpha(int) takes
     * 0–255, so 50 leaves that child about a fifth opaque.
     */
    private void initMap() {
        baiduMap = mMapView.getMap();
        // 设置为普通地图

        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 隐藏地图自带的子控件
        mMapView.getChildAt(2).setVisibility(View.GONE);
        // 隐藏掉立体图层
        baiduMap.setBuildingsEnabled(false);
        // 关闭百度热力图
        baiduMap.setBaiduHeatMapEnabled(false);
        // 关闭交通状况
        baiduMap.setTrafficEnabled(false);
        //禁用俯视手势
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);

        // 降低地图子图标的透明度
        View v = mMapView.getChildAt(1);
        if (v != null && v instanceof ImageView) {
            ((ImageView) v).setAlpha(50);
        }


    }

    /**
     * Uses the application's cached location when it already has an address; otherwise it starts
     * the polling relocate.
     */
    public void startLocate() {
        L.info( "开始定位");
        location = app.getLocation();
        if (location != null && location.hasAddr()) {
            applyStartPoint(location, null);
        } else {
            relocate();
        }
    }

    /**
     * A search result wins over a location, and with both null nothing happens. The location
     * branch needs an address whose street is non-empty and doesn't end in "null". Failing that,
     * only the placeholder text is set and the map does not move.
     */
    private void applyStartPoint(BDLocation location, SearchPointModel poi) {
        if (location != null || poi != null) {
            LatLng center = null;
            if (poi != null) {
                startPoi = poi;
                city = poi.getCity();
                center = poi.getLocation();
                route.startAddress = poi.getName();
                route.startAddressCity = poi.getCity();
                route.startAddressArea = poi.getArea();
                route.startDetailAddress = poi.getAddress();
                route.startAddressLatitude = center.latitude;
                route.startAddressLongitude = center.longitude;
                tvAddrStart.setText(poi.getName());
            } else {
                if (location.hasAddr() && !TextUtils.isEmpty(location.getStreet()) && !location.getStreet().endsWith("null")) {
                    city = location.getCity();
                    center = new LatLng(location.getLatitude(), location.getLongitude());
                    route.startAddress = location.getStreet() + location.getStreetNumber();
                    // The detail address is district + street + number, while the short start
                    // address leaves out the district.
                    route.startDetailAddress = location.getDistrict() + location.getStreet() + location.getStreetNumber();
                    route.startAddressLatitude = location.getLatitude();
                    route.startAddressLongitude = location.getLongitude();
                    route.startAddressArea = location.getDistrict();
                    route.startAddressCity = location.getCity();
                    tvAddrStart.setText(route.startAddress);
                } else {
                    tvAddrStart.setText("从哪里出发？");
                }
            }
            // The location dot is set to the chosen centre with zero accuracy and direction, then
            // moveMapTo animates there and redraws the marker.
            if (center != null) {
                MyLocationData data = new MyLocationData.Builder().accuracy(0)
                        .direction(0).latitude(center.latitude).longitude(center.longitude).build();
                baiduMap.setMyLocationData(data);
                moveMapTo(center);
            }
        }
    }

    /**
     * The location request and the toast happen on every call. The guard below only stops a second
     * polling thread from starting while the countdown is strictly between 0 and 30.
     */
    private void relocate() {
        app.getLocationUtil().resumeRequestLocation(true);
        Toast.makeText(activity, "正在重新定位...", Toast.LENGTH_SHORT).show();
        try {
            if (locateRetries < 30 && locateRetries > 0) {
                return;
            }
            locateThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Polls once a second. Because of the post-decrement, the counter reaches -1
                    // only when all 30 checks passed without an address. Starting at 30, the last
                    // test sees 0, fails and leaves -1, which the failure check below looks for. A
                    // success breaks out with a value of 0 or more.
                    while (locateRetries-- > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupt from onDestroyView ends the thread with the counter
                            // restored and no message sent.
                            locateRetries = 30;
                            return;
                        }
                        if (app.getLocation() != null && app.getLocation().hasAddr()) {
                            // success
                            app.getLocationUtil().stopLocate(false);
                            locationHandler.sendEmptyMessage(MSG_LOCATION_OK);
                            break;
                        }
                    }
                    if (locateRetries < 0) {
                        // fail
                        app.getLocationUtil().stopLocate(false);
                        locationHandler.sendEmptyMessage(MSG_LOCATION_FAILED);
                    }
                    // Restored so the next relocate call may start a fresh thread.
                    locateRetries = 30;
                }
            };
            locateThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates to zoom 15 on the point and hides the location button until the user drags the map
     * again. The marker is posted to a handler, so it is added after this call returns.
     */
    private void moveMapTo(final LatLng point) {
        if (point != null) {
            MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(15).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            baiduMap.animateMapStatus(mMapStatusUpdate);
            btnLocation.setVisibility(View.GONE);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    showNearMarker(point);
                }
            });

        }
    }

    /**
     * 在指定位置添加查看附近用户的标记
     */
    private void showNearMarker(LatLng point) {
        // Clears every map overlay and recycles the old icon bitmap before building a new one, so
        // one marker exists at a time. The marker view is inflated once and reused. Its background
        // and its label, chosen by currentRole, are set on each call before the view is
        // snapshotted into a bitmap.
        baiduMap.clear();
        if (myMarker != null) {
            myMarker.remove();
        }
        if (markerIcon != null) {
            markerIcon.recycle();
            markerIcon = null;
        }
        baiduMap.setMyLocationConfigeration(null);

        if (nearUserView == null || nearUserText == null) {
            nearUserView = View.inflate(activity, R.layout.view_see_near_user, null);
            nearUserText = (TextView) findView(nearUserView, R.id.tv_see_near_user);
        }
        loadSourceIcon(nearUserView);
        nearUserText.setText(route.currentRole == 1 ? "查看附近乘客" : "查看附近车主");

        markerIcon = BitmapDescriptorFactory.fromView(nearUserView);
        MarkerOptions co = new MarkerOptions().position(point).icon(markerIcon);

        myMarker = (Marker) (baiduMap.addOverlay(co));
        myMarker.setDraggable(false);
    }

    /**
     * 图标资源更新
     */

    private void loadSourceIcon(View rootView) {
        // Applies the server-supplied map icon as the view's background only when the source data
        // is loaded and the fragment still has an activity.
        SourceModel sourceModel = CustomApplication.getInstance().getSource();
        if (sourceModel != null && activity != null) {
            new SourceSetUtil(activity).applyBackground(rootView, sourceModel.mapIcon1);
        }
    }

    /**
     * Must run after initMap, since the map listeners below use baiduMap.
     */
    private void bindListeners() {
        rgHasCarSelector.setOnCheckedChangeListener(this);
        tvAddrStart.setOnClickListener(this);
        tvAddrEnd.setOnClickListener(this);
        tvCarerAuth.setOnClickListener(this);
        btnLocation.setOnClickListener(this);
        rlRouteInfoRoot.setOnClickListener(this);
        publishRootStep3.setOnPublishParamsViewListener(this);
        publishRootStep4.setOnSelectSubjectClickListener(this);
        startTips.setOnClickListener(this);
        mPoiSearchView.setOnSearchPoiResultClickListener(this);
        FragmentActivity activity = getActivity();
        // Back first closes the search panel (flipper child 1). Past step 1 it restarts publishing
        // from scratch. At step 0 or 1 with the map showing it returns false and leaves back to
        // the activity.
        if(activity instanceof MainFragmentActivity){
            ((MainFragmentActivity)activity).setBackDownListener(new MainFragmentActivity.OnBackDownListener() {
                @Override
                public boolean onBackPressedIntercept() {
                    if (mViewFlipper.getDisplayedChild() == 1) {
                        backStep();
                        return true;
                    } else if (step > 1) {
                        resetPublish(true);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        // 地图的相关事件监听
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only the nearby-users marker opens the visitor screen, passing the current role.
                // Returning true consumes every marker click.
                if (myMarker == marker) {
                    Intent intent = new Intent(getActivity(), VisitorActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("hasCarType", route.currentRole);
                    startActivity(intent);
                }
                return true;
            }
        });
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mapTouched = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mapTouched = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mapTouched) {
                            btnLocation.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });

        viewShadow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 阻断触摸事件穿透
                return true;
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_public_has_car:
                L.info( "车主");
                route.currentRole = 1;
                route.type = route.currentRole;
                applyStartPoint(location, startPoi);
                resetPublish(false);
                break;
            case R.id.rb_public_no_car:
                L.info( "乘客");
                route.currentRole = 2;
                route.type = route.currentRole;
                applyStartPoint(location, startPoi);
                resetPublish(false);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_route_info_root:
                IntentUtil.startActivityOf(activity, MyRouteActivity.class);
                break;
            case R.id.tv_publish_carer_auth:
                IntentUtil.startActivityOf(activity, CarInfoActivity.class);
                break;
            case R.id.tv_publish_start:
                showPoiSearch(true);
                break;
            case R.id.tv_publish_end:
                showPoiSearch(false);
                break;
            case R.id.btn_publish_location:
                startLocate();
                break;
            case R.id.ll_publish_start_tips:
                // The travel tip only opens details once a published ride with an id is known.
                if (publishedRoute != null && !TextUtils.isEmpty(publishedRoute.id)) {
                    loadRouteDetail(publishedRoute.id);
                }
                break;
        }

    }

    /**
     * 前往顺风车详情界面
     */
    private void loadRouteDetail(final String id) {
        // Shows a loading dialog and fetches the ride by id, and the callback closes the dialog.
        // Status -2 is handled as cancelled; -1, 2 and 3 open the result screen; 0 opens the
        // readying screen; 1 opens the doing screen for role 2 and the detail screen for other
        // roles. Any other status only closes the dialog.
        alertDialog = DialogUtil.showLoadingDialog(activity, "加载中…");
        new GetModelHelper<RouteModel>(activity, RouteModel.class) {


            @Override
            public void onModelLoaded(RouteModel model, JSONObject object) {
                DialogUtil.dismissDialog(context, PublishFragment.this.alertDialog);
                Class label = null;
                switch (model.status) {
                    case -2:
                        T.showShort(context, "订单状态已取消");
                        // The local count drops by one but stays at 0 or above before publishing
                        // restarts.
                        route.count--;
                        if (route.count < 0) {
                            route.count = 0;
                        }
                        resetPublish(true);
                        break;
                    case -1:
                    case 2:
                    case 3:
                        label = OrderResultActivity.class;
                        break;
                    case 0:
                        label = RouteReadyingActivity.class;
                        break;
                    case 1:
                        if (model.currentRole == 2) {
                            label = OrderDoingActivity.class;
                        } else {
                            // This branch starts its own activity with the extra "model", while
                            // the other statuses share the "route_model" launch below.
                            Intent intent = new Intent(context, RouteDetailActivity.class);
                            intent.putExtra("model", model);
                            startActivity(intent);
                        }
                        break;
                }
                if (label != null) {
                    Intent intent = new Intent(PublishFragment.this.getContext(), label);
                    intent.putExtra("route_model", model);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(String errMessage) {
                DialogUtil.dismissDialogWithMessage(context, PublishFragment.this.alertDialog, errMessage);
            }
        }.postRequest("http://api.example:8082/ride/rideService.jws?detail", "l_key=" + app.getUserModel().getKey()
                + "&rideId=" + id);
    }

    /**
     * Returns to step 0 with every publish panel hidden and any open time popup closed. The start
     * panel comes back once something calls resetPublish, such as the progress reply.
     */
    private void resetLayout() {
        step = 0;
        publishRootStep1.setVisibility(View.GONE);
        if (timePop != null && timePop.isShowing()) {
            timePop.dismiss();
        }

        step34Root.setVisibility(View.GONE);

        setParentBottomBarVisibility(View.GONE);
        startTips.setVisibility(View.GONE);
        noCanPublishTipsRoot.setVisibility(View.GONE);
    }

    /**
     * 重置一次发布操作（也就是还原状态,若force = false,则会保留原先的出发、目的地参数[不显示到地图中心,也不附带重新定位])
     *
     * @param force true 将重置所有参数以及位置状态
     */
    private void resetPublish(boolean force) {
        // Always moves to step 1 and refreshes the panels. With force, it clears the destination,
        // time and remark, sets the role back to 2 with the no-car button checked, and starts
        // locating so the start point is filled again.
        step = 1;
        setDycBarVisibility(View.VISIBLE);
        if (force) {
            route.remark = "";
            route.showTimeStr = "";
            route.endAddress = "";
            route.endAddressCity = "";
            route.endAddressArea = "";
            route.endDetailAddress = "";
            route.endAddressLatitude = 0;
            route.endAddressLongitude = 0;
            startPoi = null;
            route.currentRole = 2;
            route.type = route.currentRole;
            // check fires onCheckedChanged only when the selection changes, and that runs a
            // non-forced reset inside this one.
            rgHasCarSelector.check(R.id.rb_public_no_car);
            tvAddrEnd.setText("你要去哪里？");
            startLocate();
        }
        step34Root.setVisibility(View.GONE);
        setParentBottomBarVisibility(View.GONE);
        publishRootStep1.setVisibility(View.VISIBLE);

        refreshPanels();
    }

    /**
     * When publishing is allowed, the publish form shows for role 2 and for users whose car audit
     * status equals "3"; other users see the car-info prompt instead. When publishing is not
     * allowed, both are hidden behind the limit tips.
     */
    private void refreshPanels() {
        if (canPublish) {
            noCanPublishTipsRoot.setVisibility(View.GONE);
            boolean showPublishPanel = route.currentRole == 2
                    || TextUtils.equals("3", app.getUserModel().getCarAuditStatus());
            carerRoot.setVisibility(showPublishPanel ? View.GONE : View.VISIBLE);
            publishStartRoot.setVisibility(showPublishPanel ? View.VISIBLE : View.GONE);
        } else {
            noCanPublishTipsRoot.setVisibility(View.VISIBLE);
            carerRoot.setVisibility(View.GONE);
            publishStartRoot.setVisibility(View.GONE);
        }
    }

    /**
     * 显示出发时间选择事件
     */
    private void showTimePicker() {
        // Keeps step 3 when the time is edited from the parameter panel, so the dismiss listener
        // returns there. Any other entry becomes step 2, where dismissing without a choice
        // restarts publishing.
        if (step != 3) {
            step = 2;
        }
        publishRootStep1.setVisibility(View.GONE);
        step34Root.setVisibility(View.VISIBLE);
        viewShadow.setVisibility(View.VISIBLE);
        setParentBottomBarVisibility(View.VISIBLE);
        publishRootStep3.setVisibility(View.GONE);
        publishRootStep4.setVisibility(View.GONE);
        noCanPublishTipsRoot.setVisibility(View.GONE);
        setDycBarVisibility(View.GONE);
        try {
            // A new popup is built on each call, seeded with the current time text, whether
            // distanceType is 1, and the kilometre number. If building or showing it throws,
            // publishing restarts.
            timePop = new SelectPublishTimePop(activity, route.showTimeStr,
                    route.distanceType == 1, route.number);
            timePop.setOutsideTouchable(false);
            timePop.setOkClickListener(this);

            if (!timePop.isShowing()) {
                timePop.showAtLocation(mViewFlipper, Gravity.BOTTOM, 0, 0);
            }
            timePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (step == 2) {
                        resetPublish(true);
                    } else if (step == 3) {
                        showParamsStep();
                    } else {
                        L.error( "发布步骤 逻辑异常 ===========");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            resetPublish(true);
        }

    }

    /**
     * Step 3 shows only the parameter panel, filled from route, with the shadow over the map.
     */
    final void showParamsStep() {
        step = 3;
        setDycBarVisibility(View.GONE);
        publishRootStep1.setVisibility(View.GONE);
        step34Root.setVisibility(View.VISIBLE);
        viewShadow.setVisibility(View.VISIBLE);
        setParentBottomBarVisibility(View.VISIBLE);
        publishRootStep3.setVisibility(View.VISIBLE);
        publishRootStep3.setData(route);
        publishRootStep4.setVisibility(View.GONE);
        noCanPublishTipsRoot.setVisibility(View.GONE);
    }

    /**
     * Step 4 shows only the subject panel and tells it whether the user is in role 1.
     */
    private void showSubjectStep() {
        step = 4;
        setDycBarVisibility(View.GONE);
        publishRootStep1.setVisibility(View.GONE);
        step34Root.setVisibility(View.VISIBLE);
        viewShadow.setVisibility(View.VISIBLE);
        setParentBottomBarVisibility(View.VISIBLE);
        publishRootStep3.setVisibility(View.GONE);
        publishRootStep4.setVisibility(View.VISIBLE);
        publishRootStep4.setData(route.currentRole == 1);
        noCanPublishTipsRoot.setVisibility(View.GONE);
    }

    /**
     * resetPublish(true) sets step straight back to 1 and clears the form and location for the
     * next publish.
     */
    private void showWaitingStep() {
        step = 5;
        resetPublish(true);
    }

    /**
     * Slides back to the map child and restores the top bar and the bar toggled by
     * setDycBarVisibility; it does nothing if the map child is already showing.
     */
    final void backStep() {
        if (mViewFlipper.getDisplayedChild() != 0) {
            mViewFlipper.setInAnimation(activity, R.anim.push_left_in);
            mViewFlipper.setOutAnimation(activity, R.anim.push_right_out);
            mViewFlipper.setDisplayedChild(0);
            setParentTopBarVisibility(View.VISIBLE);
            setDycBarVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示地点搜索界面
     */
    private void showPoiSearch(boolean pickStart) {
        // Refused until a location exists. The flipper slides over only if the panel isn't already
        // showing, but the target (start or end) and city are passed to the panel on every call.
        if (location == null) {
            Toast.makeText(activity, "正在定位中...", Toast.LENGTH_SHORT).show();
        } else {
            if (mViewFlipper.getDisplayedChild() != 1) {
                mViewFlipper.setInAnimation(activity, R.anim.push_right_in);
                mViewFlipper.setOutAnimation(activity, R.anim.push_left_out);
                mViewFlipper.setDisplayedChild(1);
                setParentTopBarVisibility(View.GONE);
                setDycBarVisibility(View.GONE);
            }
            pickingStart  = pickStart;
            //等待地点搜索
            mPoiSearchView.setAddressType(pickStart, city);
        }

    }

    /**
     * 时间选择结果回调
     */
    @Override
    public void onOk(String startTime, String showTimeStr, int kmNumber) {
        // Stores the server-format time, the display text and the kilometre number. At step 3 the
        // open panel is refreshed; otherwise showParamsStep moves to step 3 first. That way, when
        // dismiss runs below, the listener sees step 3 and shows the parameters instead of
        // resetting.
        L.info("UI显示时间为：" + showTimeStr + ";服务器需要的格式时间为：" + startTime);
        route.startTime = startTime;
        route.showTimeStr = showTimeStr;
        route.number = kmNumber;
        if (step == 3) {
            publishRootStep3.refreshData(route);
        } else {
            showParamsStep();
        }
        timePop.dismiss();
    }

    @Override
    public void onCancel2() {
        // Resetting first moves step to 1, so the listener run by dismiss doesn't take its step-2
        // reset path again.
        if (step == 2) {
            resetPublish(true);
        }
        timePop.dismiss();
    }

    @Override
    public void onCancel() {
        // Cancelling from the popup returns to the parameter panel.
        showParamsStep();
    }

    /**
     * 直接提交发布
     */
    @Override
    public void onSubmit() {
        submitRoute();
    }

    @Override
    public void onParamsReset(RouteModel model) {
        // The panel's model replaces route before the forced reset clears its destination, time
        // and remark.
        route = model;
        resetPublish(true);
    }

    /**
     * 第三步提交
     */
    @Override
    public void onParamsConfirm(RouteModel model) {
        route = model;
        // Routes with distanceType 1 go on to subject selection; any other type is submitted
        // directly.
        if (model.distanceType == 1) {
            showSubjectStep();
        } else {
            submitRoute();
        }
    }

    @Override
    public void onTimeEdit(RouteModel model) {
        route = model;
        showTimePicker();
    }

    @Override
    public void onAddressEdit(RouteModel model, boolean pickStart) {
        route = model;
        showPoiSearch(pickStart);
    }

    @Override
    public void onPoiSelected(SearchPointModel pointModel) {
        // A result without coordinates is rejected, and the search panel stays open.
        if (pointModel.getLocation() == null) {
            Toast.makeText(activity, "抱歉，该地址无效", Toast.LENGTH_SHORT).show();
        } else {
            backStep();
            // Start picks go through applyStartPoint and show the location button so the user can
            // go back to the device location. End picks fill the destination fields directly.
            if (pickingStart) {
                applyStartPoint(null, pointModel);
                btnLocation.setVisibility(View.VISIBLE);
            } else {
                tvAddrEnd.setText(pointModel.getName());
                route.endAddress = pointModel.getName();
                route.endAddressCity = pointModel.getCity();
                route.endAddressArea = pointModel.getArea();
                route.endDetailAddress = pointModel.getAddress();
                route.endAddressLatitude = pointModel.getLocation().latitude;
                route.endAddressLongitude = pointModel.getLocation().longitude;
            }
            //计算线路、金额
            if (route.endAddressLatitude > 0 && route.endAddressLongitude > 0) {
                // Coordinates above zero mean a destination has been chosen. A forced reset sets
                // them to 0, so picking only a start skips pricing.
                BaseActivity.showProgress(getActivity());
                //暂且认为城市外的，都是长途
                int distanceType = TextUtils.equals(route.startAddressCity, route.endAddressCity)
                        || route.startAddressCity != null
                        && (route.startAddressCity.contains(route.endAddressCity)
                        || route.endAddressCity.contains(route.startAddressCity))
                        ? 1 : 2;
                // 切换 则 说明是操作了mPoiSearchView 则 存放的数据 时间为参数无效;
                if (distanceType != route.distanceType && null != timePop) {
                    // distanceType is 1 when the two city names are equal or one contains the
                    // other (start "X City" with end "X" gives 1), and 2 otherwise. When it
                    // differs from the route's previous type and a popup exists, the popup's time
                    // is reset and the remark and voice are cleared.
                    String[] result = timePop.reset();
                    route.startTime = result[0];
                    route.showTimeStr = result[1];
                    route.remark = "";
                    route.voiceLength = 0;
                    route.voicePath = "";
                    publishRootStep3.setData(route);
                }
                // The price arrives later in onPriceCalculated, which also hides the progress
                // shown above.
                route.distanceType = distanceType;
                mPoiSearchView.calculatePrice(route.startAddressLatitude, route.startAddressLongitude,
                        route.endAddressLatitude, route.endAddressLongitude, distanceType);

            } else {
                L.info( "没有目的地址，不计算线路、金额");
            }

        }
    }

    @Override
    public void onPriceCalculated(String errorMsg, float distance, float price) {
        BaseActivity.hideProgress();
        if (TextUtils.isEmpty(errorMsg)) {
            route.distance = distance;
            route.fee = price;
            if (step == 1) {
                showTimePicker();
            } else if (step == 3) {
                publishRootStep3.refreshData(route);
            }
        } else {
            T.showShort((Context) activity, (CharSequence) errorMsg);
        }
    }

    @Override
    public void onCancel3() {
        // Closes the search panel without a pick.
        backStep();
    }

    /**
     * 提交参数到服务器
     */
    private void submitRoute() {
        // Builds the create request from route. Addresses are sent as name,area, so end "Park" in
        // area "East" becomes "Park,East". subject is added only for distanceType 1, number only
        // for 2, remark only when non-empty, and the audio fields only when voiceLength is
        // non-zero. The reply comes back in onUploadResult.
        BaseActivity.showProgress(getActivity());
        String key = app.getUserModel().getKey();
        requestParams = new HashMap<>();
        requestParams.put("l_key", key);
        if (route.distanceType == 1) {
            // The subject is read from the subject panel at submit time and also kept on route.
            route.subject = publishRootStep4.getCurSubject();
            requestParams.put("subject", publishRootStep4.getCurSubject());
        }
        requestParams.put("type", String.valueOf(route.currentRole));
        requestParams.put("startTime", route.startTime);
        requestParams.put("endAddress", route.endAddress + "," + route.endAddressArea);
        requestParams.put("endDetailAddress", route.endDetailAddress);
        requestParams.put("endAddressLongitude", "" + route.endAddressLongitude);
        requestParams.put("endAddressLatitude", "" + route.endAddressLatitude);
        requestParams.put("startAddress", route.startAddress + "," + route.startAddressArea);
        requestParams.put("startDetailAddress", route.startDetailAddress);
        requestParams.put("startAddressLongitude", "" + route.startAddressLongitude);
        requestParams.put("startAddressLatitude", "" + route.startAddressLatitude);
        requestParams.put("genderLimit", "" + route.gender);
        requestParams.put("fee", "" + route.fee);
        requestParams.put("isFree", "" + route.free);
        requestParams.put("distanceType", "" + route.distanceType);
        if (!TextUtils.isEmpty(route.remark)) {
            requestParams.put("remark", route.remark);
        }
        if (route.distanceType == 2) {
            requestParams.put("number", route.number + "");
        }
        if (route.voiceLength != 0) {
            requestParams.put("audioLength", route.voiceLength + "");
            requestParams.put("url", route.voicePath + "");
        }
        if (uploadAction == null) {
            uploadAction = new UploadFileAction(activity);
            uploadAction.setListener(this);
        }
        uploadAction.uploadFile("http://api.example:8082/ride/rideService.jws?create", requestParams);
    }

    @Override
    public void onUploadResult(int action, String errorMsg, String result) {
        BaseActivity.hideProgress();
        switch (action) {
            case 1:
                //提交成功
                T.showLong(activity.getApplicationContext(), "发布顺风车已成功");

                route.id = result;
                route.status = 0;
                route.timeDistance = route.showTimeStr;
                // The count goes up before the id array is resized. With two ids and the count
                // moving from 2 to 3, the array is copied to length 3 and the new id goes into
                // index 2.
                route.count++;
                if (route.myRideId == null) {
                    route.myRideId = new String[route.count];
                    route.myRideId[0] = result;
                } else {
                    String[] id = Arrays.copyOf(route.myRideId, route.count);
                    id[route.count - 1] = result;
                    route.myRideId = id;
                }
                // publishedRoute keeps the submitted model for the travel tip and the detail
                // screen. route becomes a blank model that carries over only the count.
                publishedRoute = route;
                if (requestParams != null) {
                    requestParams.clear();
                }
                route = new RouteModel();
                startPoi = null;
                route.currentRole = 2;
                route.type = route.currentRole;
                route.count = publishedRoute.count;
                route.distanceType = 0;
                //重置界面
                L.info( "顺风车发布完成");
                // updateRouteInfo refreshes the avatar, count, spinning icon and travel tip from
                // the published model before the forced reset clears the form.
                updateRouteInfo(publishedRoute);
                showWaitingStep();
                rgHasCarSelector.check(R.id.rb_public_no_car);
                publishRootStep3.resetData();
                //直接转到详情页面
                Intent intent = new Intent(activity, RouteReadyingActivity.class);
                intent.putExtra("route_model", publishedRoute);
                intent.putExtra("is_success_publish", true);
                startActivity(intent);

                break;
            default:
                T.showShortToast(activity, TextUtils.isEmpty(errorMsg) ? "发布失败" : errorMsg);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The parameter panel gets its own stop call whenever the fragment stops.
        publishRootStep3.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    /**
     * Cancels a running rotation. With recycle, the view's animation is cleared and the object
     * dropped, so the next updateRouteInfo builds a new one; without it, the object is kept for
     * start(). A layout pass is requested on the icon and its parent either way.
     */
    private void stopIconAnimation(boolean recycle) {
        if (iconAnimation != null && iconAnimation.hasStarted()) {
            iconAnimation.cancel();
        }
        if (imgHasAnimIcon != null) {
            if (recycle) {
                imgHasAnimIcon.clearAnimation();
                iconAnimation = null;
            }
            imgHasAnimIcon.getParent().requestLayout();
            imgHasAnimIcon.requestLayout();
        }
    }

    @Override
    public void onDestroyView() {
        // Releases in an order that keeps bound views usable until the end. The animation, popup,
        // map and custom panels are stopped while their fields are still set. The locate thread is
        // interrupted and pending handler messages dropped so nothing reaches the UI later.
        // ButterKnife.unbind runs last and nulls the views.
        super.onDestroyView();
        stopIconAnimation(true);
        if (timePop != null && timePop.isShowing()) {
            timePop.dismiss();
        }
        if (markerIcon != null) {
            markerIcon.recycle();
        }
        if (baiduMap != null) {
            baiduMap.clear();
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (publishRootStep4 != null) {
            publishRootStep4.clearSelection();
        }
        if (publishRootStep3 != null) {
            publishRootStep3.release();
        }
        if (mPoiSearchView != null) {
            mPoiSearchView.release();
        }
        app.getLocationUtil().stopLocate(true);
        if (requestParams != null) {
            requestParams.clear();
            requestParams = null;
        }
        if (locateThread != null) {
            locateThread.interrupt();
            locateThread = null;
        }
        if (locationHandler != null) {
            locationHandler.removeCallbacksAndMessages(null);
        }
        ButterKnife.unbind(this);
    }

    /**
     * Handles the reply to queryRideProgress.
     */
    class FreeRideHttpAction extends SimpleHelper {

        public FreeRideHttpAction(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(JSONObject obj) throws Exception {
            //解析进行中的顺风车
            JSONObject jo = obj.optJSONObject("obj");
            // A reply without obj is handled as a failure, which allows publishing and restarts
            // it.
            if (jo == null) {
                onFailure("数据获取失败，请检查网络后刷新");
            } else {
                hasRideProgress = true;
                RouteModel model = new RouteModel();
                // The ride object is optional. Count and ride ids are read even without it, so
                // updateRouteInfo still gets the ride count.
                if (jo.optJSONObject("ride") != null) {
                    model.setDatas(jo.optJSONObject("ride"));
                }
                model.setCount(jo.optString("count"));
                model.setMyRideId(jo.optString("myRideId"));
                updateRouteInfo(model);
                // Statuses 0 to 2 keep the ride as publishedRoute and show the waiting state. -1,
                // -2 and 3 forget it and restart publishing. Any other status leaves the screen as
                // updateRouteInfo left it.
                switch (model.status) {
                    case 0:
                    case 1:
                    case 2:
                        publishedRoute = model;
                        showWaitingStep();
                        break;
                    case -1:
                    case -2:
                    case 3:
                        publishedRoute = null;
                        resetPublish(true);
                        break;
                }
            }
        }

        @Override
        public void onFailure(String message) {
            // Failure sets canPublish back to true, lifting the limit until the next successful
            // reply.
            hasRideProgress = false;
            canPublish = true;
            publishedRoute = null;
            resetPublish(true);
        }


    }
}
