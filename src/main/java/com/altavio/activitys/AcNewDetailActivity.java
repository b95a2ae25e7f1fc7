/*
 * Shows the detail screen for one activity. initViews reads the cached location, shows any
 * activity passed in the intent at once, then posts a request for the full record, and
 * bindActivity fills the text, images, apply button and a map of the end address. The apply button
 * opens the activity's group chat for members; otherwise it posts an apply request, asking for
 * confirmation first when joinType is 1. A broadcast receiver is registered in registerListeners
 * and removed in onDestroy. The fields activity, owner, joinType and isChatGroupMember are shared
 * between bindActivity, the click handler and the network callbacks.
 */
package com.altavio.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.StringUtil;
import com.easemob.chat.EMGroupManager;
import com.zalnovia.activitys.ChatActivity;
import com.altavio.R;
import com.altavio.activitys.user.LetoAgreementWebView;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.components.RoundImageView;
import com.altavio.models.ActivitiesModel;
import com.altavio.models.GroupModel;
import com.altavio.models.UserModel;
import com.altavio.share.SocialShareContent;
import com.altavio.share.SocialShareUMeng;
import com.altavio.utils.httphelper.GetModelHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AcNewDetailActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout loadingLayout;
    private LinearLayout backLayout;
    private RoundImageView headerImage;
    private ImageView coverImage;
    private TextView subjectText;
    private TextView contentText;
    private SocialShareUMeng shareHelper;
    ActivitiesModel activity;
    private TextView applyText;
    /**
     * Set from the model's member flag in bindActivity, flipped after a successful apply, and
     * cleared by ExitGroupBroad. onClick reads it to choose between opening the chat and applying.
     */
    boolean isChatGroupMember = false;

    private String activityId;
    private String loginKey;
    private ImageView loadingImage;
    private TextView descText;
    private String subject;
    private LinearLayout applyLayout;
    private LinearLayout detailLayout;
    private ImageView applyIcon;
    private String userPhoto;
    private String endLongitude;
    private String endLatitude;
    private String endAddress;
    LinearLayout bottomLayout;
    /**
     * The end latitude and longitude joined as "lat,lng". openMapDetail passes it as the "endLat"
     * extra.
     */
    private String endPosition;
    /**
     * Model passed under the "ac" extra. When present it is bound before any network data arrives.
     */
    private ActivitiesModel intentActivity;
    private BroadcastReceiver exitGroupReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_new_detail);
        // The key is read once here and sent with the detail request. applyActivity instead reads
        // the login user's key at click time.
        loginKey = app.getUserModel().getKey();
        initViews();
        registerListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in registerListeners, which onCreate always runs, so the
        // receiver is set by now.
        unregisterReceiver(exitGroupReceiver);
    }


    private LinearLayout shareLayout;

    private void registerListeners() {
        loadingLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        applyLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        // Any broadcast with this action clears the membership flag while the screen is alive.
        exitGroupReceiver = new ExitGroupBroad();
        IntentFilter intentFilter = new IntentFilter("com.altavio.action.exitGroup");
        registerReceiver(exitGroupReceiver, intentFilter);
    }

    private BDLocation location = null;

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        headerImage = (RoundImageView) findViewById(R.id.iv_header);
        applyLayout = (LinearLayout) findViewById(R.id.ll_apply);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        applyText = (TextView) findViewById(R.id.cb_apply);
        contentText = (TextView) findViewById(R.id.tv_content);
        subjectText = (TextView) findViewById(R.id.tv_subject);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
        applyIcon = (ImageView) findViewById(R.id.iv_apply);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        descText = (TextView) findViewById(R.id.tv_desc);
        coverImage = (ImageView) findViewById(R.id.iv_image);
        // cover image spans the screen width at a 5:3 ratio
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
        layoutParams.width = screenWidth;
        // The int product is divided before 0.5f is added, so a 1080-pixel-wide screen gives
        // 1080*3/5 = 648 and a height of 648.
        layoutParams.height = (int) (screenWidth * 3 / 5 + 0.5f);
        coverImage.setLayoutParams(layoutParams);
        location = app.getLocation();
        // The detail request sends longitude and latitude, so it is not made without a location.
        // The message is shown inside loadingLayout, and tapping that layout runs initViews again.
        if (location == null) {
            DialogUtil.showStateMessage(loadingLayout, descText, loadingImage, "未获取到位置信息，请稍候再试");
        } else {
            activityId = getIntent().getStringExtra("id");
            userPhoto = getIntent().getStringExtra("userPhoto");
            if (!TextUtils.isEmpty(userPhoto))
                BitmapManage.getInstance(context).displayImage("http://images.example"+userPhoto, headerImage);
            intentActivity = (ActivitiesModel) getIntent().getSerializableExtra("ac");
            // A passed-in model replaces the "id" extra with its own id and hides the loading view
            // at once. The full record is still requested below, and binding it overwrites these
            // values.
            if (intentActivity != null) {
                loadingLayout.setVisibility(View.GONE);
                activityId = intentActivity.getId();
                bindActivity(intentActivity);
            }
            Log.i("id",activityId+"sb");
            // Only reached when location is non-null, which loadActivityDetail relies on to build
            // its request.
            loadActivityDetail();
        }
    }

    private View poiView = null;
    /**
     * Marker icon placed at the end address by initMap.
     */
    private BitmapDescriptor carMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_car_place);

    private BitmapDescriptor infoWindowIcon;
    private LatLng endLatLng = null;
    private MapView mapView = null;
    private BaiduMap baiduMap = null;

    /**
     * Inflates a fresh label view each call and stores it in poiView and poiDescText. bindActivity
     * turns the returned view into a bitmap for the info window.
     */
    private View createPoiView(int resource, String address) {
        poiView = getLayoutInflater().inflate(R.layout.tv_map_route, null);
        poiDescText = (TextView) poiView.findViewById(R.id.tv_poi_desc);
        poiDescText.setTextColor(getResources().getColor(resource));
        poiDescText.setText(address);
        return poiView;
    }

    private void showInfoWindow() {
        // -99 is the window's vertical offset in pixels. The null listener leaves the window
        // without a click handler.
        InfoWindow infoWindow = new InfoWindow(infoWindowIcon, endLatLng, -99, null);
        baiduMap.showInfoWindow(infoWindow);
    }

    /**
     * bindActivity can run twice, once for the intent model and once for the server reply. This
     * flag lets only the first run set up the camera, marker and click listener.
     */
    boolean mapInitialized = false;

    private void initMap() {
        if (!mapInitialized) {
            mapView = (MapView) findViewById(R.id.mv_baidu);
            // hide one of the map view's built-in child views
            mapView.getChildAt(2).setVisibility(View.GONE);
            baiduMap = mapView.getMap();
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            // Centres the camera on the end address at zoom level 15.
            MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(endLatLng).zoom(15).build());
            baiduMap.setMapStatus(statusUpdate);

            addMarker(endLatLng, carMarkerIcon);
            // A tap on empty map area opens the full map screen. POI taps return false and do
            // nothing here.
            baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                @Override
                public boolean onMapPoiClick(MapPoi poi) {
                    return false;
                }

                @Override
                public void onMapClick(LatLng latLng) {
                    openMapDetail();
                }
            });
            mapInitialized = true;
        }
    }

    /**
     * The info window shown after the marker is always anchored at endLatLng, not at the latLng
     * argument.
     */
    private void addMarker(LatLng latLng, BitmapDescriptor bitmap) {
        MarkerOptions options = new MarkerOptions().position(latLng).icon(bitmap);
        baiduMap.addOverlay(options);
        showInfoWindow();
    }

    /**
     * Share content is built on the first call only and reused from shareHelper afterwards. The
     * activity must already be bound, because its subject and images are read here.
     */
    private void share() {
        if (shareHelper == null) {
            SocialShareContent shareContent = new SocialShareContent();
            if (activity.getImagesCompression() != null && activity.getImagesCompression().size() > 0)
                shareContent.setImageUrl("http://images.example" + (String) activity.getImagesCompression().get(0).get("0_300"));
            shareContent.setTargetUrl("示例周边活动");
            shareContent.setTitle("关注活动(" + activity.getSubject() + ")");
            shareContent.setContent("http://contents.example/services/act/?id=" + activityId);
            shareHelper = new SocialShareUMeng(this, shareContent);
        }
        shareHelper.shareAll();
    }

    private UserModel owner;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_loading:
                // Tapping the loading view retries: it redoes the whole setup when there was no
                // location, otherwise it refetches the detail.
                if (location == null)
                    initViews();
                else
                    loadActivityDetail();
                break;
            case R.id.iv_header:
                Intent intent = new Intent(context, PersonNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("owner", owner);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ll_apply:
                // An empty key means no user is logged in, so the login screen opens instead.
                if (TextUtils.isEmpty(getLoginUser().getKey())) {//未登录,跳转到登陆页面
                    IntentUtil.startActivityOf(context, LoginNewActivity.class);
                } else {
                    if (isChatGroupMember) {
                        GroupModel model = activity.getChatGroups();
                        ChatActivity.startGroupChat(context, model.groupId, model.name, model);
                    } else {
                        // Only joinType 1 asks for confirmation. Every other join type applies
                        // straight away.
                        if (joinType == 1)
                            showConfirmDialog(R.string.sure_apply, R.string.sure_has_apply, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    applyActivity();
                                }
                            }, false);
                        else
                            applyActivity();
                    }
                }
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_detail:
                Intent intentAgreement = new Intent(context, LetoAgreementWebView.class);
                intentAgreement.putExtra("isAc", true);
                intentAgreement.putExtra("activityId", activityId);
                startActivity(intentAgreement);
                break;
            case R.id.ll_share:
                share();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a progress dialog and posts the apply request. When sendRequest returns 1, the dialog
     * is closed with an error at once instead of waiting for a callback.
     */
    final void applyActivity() {
        progressDialog=DialogUtil.showLoadingDialog(this, "提交中…");
        if (1 == HttpManage.sendRequest(this,
                "http://appb.example:8082/activity2/activityService.jws?apply",
                "activityId=" + activityId + "&l_key=" + getLoginUser().getKey(), new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseResult((String) response);
                    }

                    public void parseResult(String json) {
                        try {
                            if (null != json) {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONObject jsonError = jsonObject.getJSONObject("error");
                                int code = jsonError.getInt("err_code");
                                String err_msg = jsonError.getString("err_msg");
                                // Both err_code 0 and 1 count as success. The group chat opens,
                                // the button is refreshed and the chat groups are reloaded. Any
                                // other code shows err_msg as a toast.
                                if (0 == code || 1 == code) {
                                    progressDialog.dismiss();
                                    GroupModel model = activity.getChatGroups();
                                    ChatActivity.startGroupChat(context, model.groupId, model.name, model);
                                    // applyActivity is only reached while isChatGroupMember is
                                    // false, so this flip sets it to true.
                                    isChatGroupMember = !isChatGroupMember;
                                    updateApplyButton();
                                    loadAllGroups();
                                } else {
                                    showToast(err_msg);
                                    progressDialog.dismiss();
                                }
                            } else
                                DialogUtil.dismissDialog(context,progressDialog);
                        } catch (JSONException e) {
                            DialogUtil.dismissDialog(context,progressDialog);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.dismissDialog(context,progressDialog);
                    }
                }))
            DialogUtil.dismissDialogWithError(context, progressDialog);
    }

    /**
     * Runs the chat SDK's group load on a new thread, off the UI thread, so the newly joined group
     * can be seen. Failures are only logged.
     */
    final void loadAllGroups() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    EMGroupManager.getInstance().loadAllGroups();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private TextView poiDescText;
    private String poiDescStr;
    private String datingCount = "";

    /**
     * The map screen receives the address text and the "lat,lng" string built in bindActivity.
     */
    final void openMapDetail() {
        Intent intent = new Intent(context, MapDetailActivity.class);
        intent.putExtra("endAddress", endAddress);
        intent.putExtra("endLat", endPosition);
        startActivity(intent);
    }

    private void loadActivityDetail() {
        DialogUtil.showLoadingState(loadingLayout, descText, loadingImage);
        // Sends the user key, the activity id and the current coordinates. Callers only get here
        // once location is non-null.
        String requestData = "l_key=" + loginKey + "&activityId=" + activityId + "&longitude=" + location.getLongitude() + "&latitude=" + location.getLatitude();
        activityHelper.postRequest("http://appb.example:8082/activity2/activityService.jws?getActivity", requestData);
    }

    /**
     * Posts the request and parses the reply into an ActivitiesModel. On success it binds the
     * model and shows the bottom action bar. On failure it hands the message to a progress dialog.
     */
    private GetModelHelper<ActivitiesModel> activityHelper = new GetModelHelper<ActivitiesModel>(this, ActivitiesModel.class) {
        @Override
        public void onLoadFailed(String message) {
            DialogUtil.createHorizontalProgressDialog(context, progressDialog, message);
        }

        @Override
        public void onModelLoaded(ActivitiesModel result, JSONObject jsonRo) {
            bindActivity(result);
            bottomLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Copies the model into the screen's fields and views. It can run twice, first from initViews
     * with the intent model and then from the server reply.
     */
    private synchronized void bindActivity(ActivitiesModel result) {
        activity = result;
        owner = result.getOwner();
        joinType = result.getJoinType();
        String url1 = null;
        // With no compressed images, url1 stays null and only the 300x300 placeholder is shown.
        if (result.getImagesCompression() != null && result.getImagesCompression().size() > 0)
            url1 = "http://images.example" + result.getImagesCompression().get(0).get("0_300");
        coverImage.setTag(url1);
        FileUtils.showImage(coverImage, url1, FileUtils.createDisplayOptions(R.drawable.moren_pic_300_300));
        // Prefers the 100x100 compressed photo and falls back to the full photo path when that
        // entry is empty.
        String ownerPhoto = result.getUserPhotoCompression().get("100_100");
        if (TextUtils.isEmpty(ownerPhoto))
            ownerPhoto = result.getUserPhoto();
        headerImage.setTag("http://images.example" + ownerPhoto);
        // Gender "1" uses the boy avatar as placeholder. Any other value, null included, uses the
        // girl avatar.
        if ("1".equals(result.getGender()))
            FileUtils.showImage(headerImage, "http://images.example" + ownerPhoto, FileUtils.createDisplayOptions(R.drawable.default_avatar_boy));
        else
            FileUtils.showImage(headerImage, "http://images.example" + ownerPhoto, FileUtils.createDisplayOptions(R.drawable.default_avatar_girl));
        subject = result.getSubject();
        subjectText.setText(subject);
        contentText.setText(result.getContent());
        datingCount = result.getDatingCount();
        endLatitude = result.getEndAddressLatitude();
        endLongitude = result.getEndAddressLongitude();
        endAddress = result.getEndAddress();
        endLatLng = new LatLng(StringUtil.parseDoubleSafe(endLatitude), StringUtil.parseDoubleSafe(endLongitude));
        endPosition=endLatitude + "," + endLongitude;
        int hasApply = result.getIsChatGroupMember();
        // Only the value 1 marks the user as a group member.
        if (1 == hasApply)
            isChatGroupMember = true;
        else
            isChatGroupMember = false;
        // joinType 0 and 2 get fixed labels and icons. Any other value goes to updateApplyButton,
        // which only changes the button when joinType is 1.
        if (joinType == 0) {
            applyText.setText("组团");
            applyIcon.setImageResource(R.drawable.yh_bt_icon_date_new);
        } else if (2 == joinType) {
            applyText.setText("聊天");
            applyIcon.setImageResource(R.drawable.yh_bt_icon_chat_nor_new);
        } else {
            updateApplyButton();
        }
        Log.i("hasApply", hasApply + "");
        // Renders the address label, coloured C14, to a bitmap for the map's info window.
        infoWindowIcon = BitmapDescriptorFactory.fromView(createPoiView(R.color.C14, endAddress));
        initMap();
    }

    /**
     * Both branches set the same icon. Only the label switches between the applied and apply
     * strings.
     */
    final void updateApplyButton() {
        if (joinType == 1) {
            if (isChatGroupMember) {
                applyText.setText(getString(R.string.has_apply));
                applyIcon.setImageResource(R.drawable.yh_bt_icon_applicants_nor_new);
            } else {
                applyIcon.setImageResource(R.drawable.yh_bt_icon_applicants_nor_new);
                applyText.setText(getString(R.string.apply));
            }
        }
    }

    /**
     * Stays 0 until a model is bound, so the apply path skips the confirmation dialog before then.
     */
    private int joinType = 0;

    /**
     * Reacts to the exit-group action by clearing membership and refreshing the button. For
     * joinType 0 or 2 the label does not change.
     */
    private class ExitGroupBroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            isChatGroupMember = false;
            updateApplyButton();
        }

    }
}
