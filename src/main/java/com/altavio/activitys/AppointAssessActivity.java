/*
 * Shows the details of one dating or ride activity and lets the current user rate it, then shows
 * the ratings it already has. onCreate either uses an activity model passed in the intent or
 * fetches it by id. showActivity fills the detail views and then calls loadAssessList. Both the
 * list request and the rating submission pass their response to parseAssessData, which hands the
 * parsed ratings to showAssessList. A ViewFlipper switches between the content (child 0) and a
 * network-state view (child 1), and finish reports a result to the caller only after a rating was
 * submitted.
 */
package com.altavio.activitys;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.TimeUtil;
import com.altavio.R;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.components.AssessListItemView;
import com.altavio.components.NetworkHandleView;
import com.altavio.components.RoundAngleImageView;
import com.altavio.components.listeners.ListVoicePlayListener;
import com.altavio.models.ActivitiesModel;
import com.altavio.models.AssessModel;
import com.altavio.models.CarModel;
import com.altavio.models.UserModel;
import com.altavio.utils.SystemUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that combines the activity detail with a rating form and a list of up to two ratings; it
 * is the click listener for its own views and retries failed loads through NetworkHandleView.
 */
public class AppointAssessActivity extends BaseActivity implements View.OnClickListener, NetworkHandleView.OnRetryClickListener {
    private TextView nameText, scoreText, boyAgeText, girlAgeText, starText, carText, contentText;
    private TextView distanceText, timeText, startAddressText, haveCarText, noCarText, endAddressText, finishText,signText;
    private TextView pointTypeText,payTypeText;
    private RoundAngleImageView headerImage;
    private ImageView photoView, carLogoView;
    private LinearLayout startMapLayout, endMapLayout,signLayout;
    private RelativeLayout audioLayout;
    private Button audioButton;
    private ViewFlipper viewFlipper;
    private NetworkHandleView networkHandleView;

    private LinearLayout rootLayout;

    /**
     * Comes either from the launching intent or from the detail request; its id is sent with both
     * the rating-list and rating-submit requests, so neither may run before it is set.
     */
    ActivitiesModel activityModel;
    /**
     * Coordinates are stored as "latitude,longitude" strings and passed to the map screen; they
     * are assigned only when the activity has an owner, and otherwise stay null.
     */
    private String startLatLng, endLatLng, startAddress, endAddress;

    private RelativeLayout contentLayout;
    private AssessListItemView firstAssessView, secondAssessView;
    private RelativeLayout otherAssessedLayout, nameLayout;
    private TextView assesserNameText;
    EditText contextEdit;
    /**
     * Rating sent with the submission: 3 for good, 2 for normal, 1 for bad. It starts at 3 to
     * match the default good choice, and the radio group listener changes it.
     */
    int level = 3;

    private String endLatitude, endLongitude;

    private String sessionKey;
    /**
     * Set only after a successful submission; finish() reads it to decide whether to set a result.
     */
    boolean assessSubmitted;
    /**
     * Assigned only when the intent carries no usable model; onRetryClick uses it being non-empty
     * to decide whether the full detail must be reloaded.
     */
    private String datingId;
    private boolean needAssess;
    /**
     * Created lazily by showSubmitDialog and then reused, so repeated submissions share one dialog
     * instance.
     */
    AlertDialog loadingDialog;
    /**
     * Holds full-size image URLs for the image viewer; showActivity appends to it, and the viewer
     * always opens at index 0.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * Sets up views and listeners first, because the later steps write into those fields. It then
     * shows the network-state page until data arrives and chooses between the passed model and a
     * request by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_assess);
        initViews();
        bindListeners();
        loadingDialog = null;
        // The network-state page is shown at once, so the empty content page is never visible
        // while loading.
        showNetworkState(4);
        // The login key is read once here and appended to every request this screen sends.
        sessionKey = appSession.getCurrentUser().getKey();
        needAssess = getIntent().getBooleanExtra("isNeedAssess",false);
        activityModel = (ActivitiesModel) getIntent().getSerializableExtra("activities_model");
        // A passed model is used only if it has an owner; otherwise the detail is fetched, because
        // showActivity needs the owner for the header, car and map data.
        if (activityModel != null && activityModel.getOwner() != null) {
            showActivity(activityModel);
        } else {
            datingId = getIntent().getStringExtra("datingId");
            // Without a model or an id there is nothing to load, so the screen closes right away.
            if (TextUtils.isEmpty(datingId)) {
                L.error("数据异常，退出");
                finish();
            } else {
                loadActivityDetail();
            }
        }
    }

    /**
     * Looks up every detail widget by id and then the rating and rating-list widgets; it must run
     * before bindListeners, which dereferences these fields.
     */
    private void initViews() {
        viewFlipper = (ViewFlipper) findViewById(R.id.vf_appoint_assess);
        networkHandleView = (NetworkHandleView) findViewById(R.id.appoint_assess_network_handle);
        setTitleText(R.string.assess_title);
        nameText = (TextView) findViewById(R.id.tv_name);
        distanceText = (TextView) findViewById(R.id.tv_distance);
        scoreText = (TextView) findViewById(R.id.tv_score);
        boyAgeText = (TextView) findViewById(R.id.tv_boy_age);
        girlAgeText = (TextView) findViewById(R.id.tv_girl_age);
        starText = (TextView) findViewById(R.id.tv_star);
        carText = (TextView) findViewById(R.id.tv_car);
        contentText = (TextView) findViewById(R.id.tv_content);
        timeText = (TextView) findViewById(R.id.tv_time);
        startAddressText = (TextView) findViewById(R.id.tv_address_start);
        endAddressText = (TextView) findViewById(R.id.tv_address);
        signText = (TextView) findViewById(R.id.tv_sign);
        finishText = (TextView) findViewById(R.id.tv_have_finish);
        pointTypeText = (TextView) findViewById(R.id.tv_point_type);
        payTypeText = (TextView) findViewById(R.id.tv_pay_type);
        haveCarText = (TextView) findViewById(R.id.tv_have_car);
        noCarText = (TextView) findViewById(R.id.tv_no_car);

        headerImage = (RoundAngleImageView) findViewById(R.id.iv_header);
        photoView = (ImageView) findViewById(R.id.iv_photo);
        carLogoView = (ImageView) findViewById(R.id.iv_car_logo);

        startMapLayout = (LinearLayout) findViewById(R.id.ll_map_start);
        endMapLayout = (LinearLayout) findViewById(R.id.ll_map_end);

        signLayout = (LinearLayout) findViewById(R.id.ll_sign);

        audioLayout = (RelativeLayout) findViewById(R.id.rl_audio);
        audioButton = (Button) findViewById(R.id.iv_audio);

        initAssessViews();
        initContentViews();
    }

    /**
     * Wires up the rating form: the radio group maps each button to a level, and the submit button
     * routes to onClick.
     */
    private void initAssessViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_appoint_assess_root);
        otherAssessedLayout = (RelativeLayout) findViewById(R.id.rl_appoint_assess_other_is_assessed);
        nameLayout = (RelativeLayout) findViewById(R.id.rl_appoint_assess_name_root);
        assesserNameText = (TextView) findViewById(R.id.tv_appoint_assesser_name);

        RadioGroup levelRadioGroup = (RadioGroup) findViewById(R.id.rg_appoint_assess_lv);
        contextEdit = (EditText) findViewById(R.id.et_appoint_assess_context);
        Button submit = (Button) findViewById(R.id.btn_appoint_assess_submit);

        // Checks that match no listed id leave level unchanged, so the last chosen value, or the
        // default 3, is sent.
        levelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkID) {
                switch (checkID) {
                    case R.id.rb_appoint_assess_good:
                        level = 3;
                        break;
                    case R.id.rb_appoint_assess_normal:
                        level = 2;
                        break;
                    case R.id.rb_appoint_assess_bad:
                        level = 1;
                        break;
                }
            }
        });
        submit.setOnClickListener(this);


    }

    /**
     * Finds the container for existing ratings and its two item views; showAssessList never shows
     * more than these two.
     */
    private void initContentViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.rl_appoint_assess_content_root);

        firstAssessView = (AssessListItemView) findViewById(R.id.assess_view_first);
        secondAssessView = (AssessListItemView) findViewById(R.id.assess_view_second);
    }

    /**
     * 加载活动内容
     *
     * @param model 活动
     */
    private void showActivity(ActivitiesModel model) {
        // Fills every detail view from the model, hides sections whose data is empty, and finally
        // starts loading the ratings. Status values -2 and -1 show the finished label and a toast;
        // any other value, including one that cannot be parsed, hides the label.
        scoreText.setText(model.getDatingPoint());
        switch (StringUtil.parseIntSafe(model.getStatus())) {
            case -2:
            case -1:
                showToast("顺风车已结束", 3000);
                finishText.setVisibility(View.VISIBLE);
                break;
            default:
                finishText.setVisibility(View.GONE);
                break;
        }
        UserModel owner = activityModel.getOwner();
        if (owner != null) {
            // The compressed 100x100 photo is preferred; when that entry is empty, the full photo
            // path is used instead.
            String userPhotoUrl = (String) owner.getUserPhotoCompression().get("100_100");
            if (TextUtils.isEmpty(userPhotoUrl)) {
                userPhotoUrl = owner.getUserPhoto();
            }
            // The tag holds the same full URL that is loaded just below, so the image loader can
            // match the view to its request.
            headerImage.setTag("http://images.app.example" + userPhotoUrl);
            nameText.setText(owner.getFullName());
            // Gender "1" picks the boy avatar placeholder and the boy age label. Any other value,
            // including null, uses the girl placeholder and label.
            if ("1".equals(owner.getGender())) {//1 男
                FileUtils.showImage(headerImage, "http://images.app.example" + userPhotoUrl,
                        FileUtils.createDisplayOptions(R.drawable.default_avatar_boy));
                boyAgeText.setVisibility(View.VISIBLE);
                boyAgeText.setText(owner.getAge());
                girlAgeText.setVisibility(View.GONE);
            } else {
                FileUtils.showImage(headerImage, "http://images.app.example" + userPhotoUrl,
                        FileUtils.createDisplayOptions(R.drawable.default_avatar_girl));
                boyAgeText.setVisibility(View.GONE);
                girlAgeText.setVisibility(View.VISIBLE);
                girlAgeText.setText(owner.getAge());
            }
            if (TextUtils.isEmpty(owner.getConstellationName())) {
                starText.setVisibility(View.GONE);
            } else {
                StringUtil.parseIntSafe(owner.getConstellation());
                starText.setText(owner.getConstellationName() + "座");
                starText.setVisibility(View.VISIBLE);
            }
            // Car data is applied only when a car exists. An empty series name leaves carText as
            // set in the layout, while an empty brand logo hides the logo view.
            CarModel myCar = owner.getMyCar();
            if (myCar != null) {
                String carSeriesName = myCar.getCarSeriesName();
                if (!TextUtils.isEmpty(carSeriesName)) {
                    carText.setText(carSeriesName);
                }
                String carBrandLogo = myCar.getCarBrandLogo();
                if (!TextUtils.isEmpty(carBrandLogo)) {
                    carLogoView.setVisibility(View.VISIBLE);
                    FileUtils.showCachedImage(carLogoView, "http://images.app.example" + carBrandLogo);
                } else {
                    carLogoView.setVisibility(View.GONE);
                }
            }
            // Values below 1 are shown in metres, so 0.35 becomes Math.round(350.0) = "350m". A
            // value of 2.5 or more goes through the format_distance string instead.
            float distance = StringUtil.parseFloatSafe(owner.getDistance());
            if (distance < 1) {
                distanceText.setText(Math.round(distance * 1000) + "m");
            } else {
                distanceText.setText(getString(R.string.format_distance, distance));
            }

            // These assignments sit inside the owner check, so without an owner the map screen
            // receives null coordinates and addresses.
            endLatitude = model.getEndAddressLatitude();
            endLongitude=model.getEndAddressLongitude();

            endLatLng = endLatitude + "," + endLongitude;
            startLatLng = model.getStartAddressLatitude() + "," + model.getStartAddressLongitude();
            endAddress = model.getEndAddress();
            startAddress = model.getStartAddress();
        }

        timeText.setText(TimeUtil.formatTime(model.getStartTime(), true, true));
        String content = model.getSubject();
        if (!TextUtils.isEmpty(content)) {
            // Line breaks are removed so that the subject shows on one line, for example "a\nb\r"
            // becomes "ab".
            content = content.replaceAll("\n", "");
            content = content.replaceAll("\r", "");
            contentText.setText(content);
        }

        content = model.getContent();
        // An empty content hides the whole sign section. A non-empty one is flattened the same way
        // as the subject.
        if (TextUtils.isEmpty(model.getContent())) {
            signLayout.setVisibility(View.GONE);
        } else {
            content = content.replaceAll("\n", "");
            content = content.replaceAll("\r", "");
            signText.setText(content);
        }

        endAddressText.setText(model.getEndAddress());
        startAddressText.setText(model.getStartAddress());
        // whoDrive "1" shows only the have-car label and "2" only the no-car label; any other
        // value hides both.
        haveCarText.setVisibility("1".equals(model.getWhoDrive()) ? View.VISIBLE : View.GONE);
        noCarText.setVisibility("2".equals(model.getWhoDrive()) ? View.VISIBLE : View.GONE);
        // Gender 1 and 2 pick their own preference text; anything else, including an unparsable
        // value, shows the no-limit text.
        switch (StringUtil.parseIntSafe(model.getGender())){
            case 1:
                pointTypeText.setText(getString(R.string.point_gril));
                break;
            case 2:
                pointTypeText.setText(getString(R.string.point_boy));
                break;
            default:
                pointTypeText.setText(getString(R.string.unlimit_sex));
                break;
        }
        // The thumbnail is shown only when a compressed image path exists. Its full-size source is
        // queued for the viewer, and the small image is loaded into the view.
        if(model.getImage().get("compressionImageSrc") != null) {
            photoView.setVisibility(View.VISIBLE);
            //签到图片，加载小图，查看大图
            imageUrls.add(model.getImage().get("imageSrc"));
            String url = "http://images.app.example" + (String) model.getImage().get("compressionImageSrc");
            photoView.setTag(url);
            BitmapManage.getInstance(context).loadImage(url, photoView);
        } else {
            photoView.setVisibility(View.GONE);
        }

        // With an audio path, the whole audio row becomes a play button through
        // ListVoicePlayListener; without one, the row is hidden.
        if (TextUtils.isEmpty(model.getAudio())) {
            audioLayout.setVisibility(View.GONE);
        } else {
            audioLayout.setVisibility(View.VISIBLE);
            String url = "http://images.app.example"+ model.getAudio();
            audioButton.setVisibility(View.VISIBLE);
            audioLayout.setOnClickListener(new ListVoicePlayListener(this, null, audioButton, url));
        }
        // Only freeRide == 1 shows the free-ride label; every other value hides it.
        if (1 == model.getFreeRide()) {
            payTypeText.setText("免费搭乘");
            payTypeText.setVisibility(View.VISIBLE);
        } else {
            payTypeText.setVisibility(View.GONE);
        }
        // The rating list is requested last because it needs activityModel's id, and its success
        // callback switches the flipper to the content page.
        loadAssessList();
    }


    /**
     * The header opens the owner's profile and either map row opens the route map. The photo opens
     * the viewer only when a full URL was collected. Submit hides the keyboard and sends the
     * rating 150 ms later on a Handler, reading the edit text at that moment.
     */
    @Override
    public void onClick(View view) {
        Intent toOtherPersonIntent = null;
        switch (view.getId()) {
            case R.id.iv_header:
                toOtherPersonIntent = new Intent(context, PersonNewActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("owner", activityModel.getOwner());
                toOtherPersonIntent.putExtras(b);
                break;
            case R.id.ll_map_start:
            case R.id.ll_map_end:
                openMap();
                break;
            case R.id.iv_photo:
                if (imageUrls != null && imageUrls.size() > 0) {
                    ShowImageViewActivity.launch(context, 0, imageUrls);
                }
                break;
            case R.id.btn_appoint_assess_submit:
                SystemUtils.hideSoftInput(view);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitAssess(contextEdit.getText().toString());
                    }
                }, 150);
                break;
        }
        // Only the header case builds an intent, so the other cases never start an activity here.
        if (toOtherPersonIntent != null) {
            startActivity(toOtherPersonIntent);
        }
    }

    /**
     * Parses a rating response. The optional otherStatus string updates the field, the applicant
     * becomes a UserModel, and each entry of datingEstimate becomes an AssessModel. The results
     * are passed to showAssessList, with null for any part that is missing or empty.
     */
    private void parseAssessData(JSONObject data) {
        JSONObject obj = data.optJSONObject("obj");
        ArrayList<AssessModel> assessModels = null;
        UserModel user=null;
        String status=obj.optString("otherStatus");
        if (!TextUtils.isEmpty(status)) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other
            // non-empty text sets false.
            otherStatus =Boolean.parseBoolean(status);
        }
        JSONObject userJason = obj.optJSONObject("datingApplyUser");
        if(userJason!=null){
            user = new UserModel();
            user.setDatas(userJason);
        }
        JSONArray assessJson = obj.optJSONArray("datingEstimate");
        if (assessJson != null && assessJson.length() > 0) {
            // The capacity of 2 is only a starting size; every array entry is added, although at
            // most two are displayed.
            assessModels = new ArrayList<AssessModel>(2);
            for (int i = 0; i < assessJson.length(); i++) {
                AssessModel model = new AssessModel();
                model.setDatas(assessJson.optJSONObject(i));
                assessModels.add(model);
            }
        }
        showAssessList(assessModels,user);
    }

    /**
     * Keeps its last value between responses, because parseAssessData overwrites it only when the
     * response carries a non-empty otherStatus.
     */
    private boolean otherStatus=false;

    /**
     * With no ratings, shows the rating form, the already-rated label when otherStatus is true,
     * and the applicant's name only if it is someone other than the current user. With one rating,
     * only the first item view is used. With two or more, the first two fill the item views and
     * the rest are ignored.
     */
    private void showAssessList(ArrayList<AssessModel> assessModels,UserModel user) {
        if (assessModels == null || assessModels.isEmpty()) {
            rootLayout.setVisibility(View.VISIBLE);
            otherAssessedLayout.setVisibility(otherStatus ? View.VISIBLE : View.GONE);
            if(user!=null&&!isCurrentUser(user.getId())){
                nameLayout.setVisibility(View.VISIBLE);
                assesserNameText.setText(user.getFullName());
            }else{
                nameLayout.setVisibility(View.GONE);
            }
            contentLayout.setVisibility(View.GONE);
        } else {
            if (assessModels.size() == 1) {
                rootLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                firstAssessView.setVisibility(View.VISIBLE);
                secondAssessView.setVisibility(View.GONE);
                // The second argument tells the item view whether the current user wrote that
                // rating.
                firstAssessView.setData(assessModels.get(0), isCurrentUser(assessModels.get(0).getOwner().getId()));
            } else {
                rootLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                firstAssessView.setVisibility(View.VISIBLE);
                secondAssessView.setVisibility(View.VISIBLE);
                firstAssessView.setData(assessModels.get(0), isCurrentUser(assessModels.get(0).getOwner().getId()));
                secondAssessView.setData(assessModels.get(1), isCurrentUser(assessModels.get(1).getOwner().getId()));
            }
        }
    }

    /**
     * 为视图添加点击监听
     */
    private void bindListeners() {
        // Both map rows share openMap; the header and photo are handled by their own cases in
        // onClick.
        startMapLayout.setOnClickListener(this);
        endMapLayout.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        photoView.setOnClickListener(this);
    }

    /**
     * Passes the stored addresses and "lat,lng" strings of both ends to the map screen.
     */
    private void openMap() {
        Intent intent = new Intent(context, WatchPointMapActivity.class);
        intent.putExtra("startAddress", startAddress);
        intent.putExtra("startLat", startLatLng);
        intent.putExtra("endAddress", endAddress);
        intent.putExtra("endLat", endLatLng);
        startActivity(intent);
    }

    /**
     * Stops the loading animation and shows the content page; the flipper changes only if the page
     * is not already displayed.
     */
    final void showContent() {
        networkHandleView.stopIconAnimation();
        if (viewFlipper.getDisplayedChild() != 0) {
            viewFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Switches to the network-state page only if it is not already shown, then sets the state.
     * State 2 is used on every failure path in this class.
     */
    private void showNetworkState(int state) {
        if (viewFlipper.getDisplayedChild() != 1) {
            viewFlipper.setDisplayedChild(1);
        }
        networkHandleView.setState(state);
    }

    /**
     * Creates the loading dialog on first use and re-shows it later; it does nothing while the
     * dialog is already visible, so a second submit does not stack dialogs.
     */
    private void showSubmitDialog() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            if (loadingDialog == null) {
                loadingDialog = DialogUtil.showLoadingDialog(this, "提交中…");
                loadingDialog.setCanceledOnTouchOutside(false);
            } else {
                loadingDialog.show();
            }
        }
    }

    /**
     * Sends the URL-encoded comment, the activity id, the level and the login key. Error codes 0
     * and 1 count as success: the returned rating data redraws the list, and the submitted flag is
     * set before the dialog closes. Other codes close the dialog showing err_msg, while parse
     * errors, null responses and network errors close it with a generic error.
     */
    private void submitAssess(String content) {
        // level [int]：评价等级 (1.差评.2中评.3好评)，
        // l_key [String]：用户登录标识。
        showSubmitDialog();
        String baseInfo = "content=" + Uri.encode(content) + "&datingId=" + activityModel.getId()
                + "&level=" + level + "&l_key=" + sessionKey;
        String url = "http://api.app.example:8082/dating/datingService.jws?createEstimate";
        int resultCode = HttpManage.request(this, url,
                baseInfo,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        if (response != null) {
                            try {
                                JSONObject data = new JSONObject((String) response);
                                JSONObject errorObject = data.getJSONObject("error");
                                int errCode = errorObject.getInt("err_code");
                                String errMsg = errorObject.getString("err_msg");
                                if ((errCode == 0) || (errCode == 1)) {
                                    parseAssessData(data);
                                    assessSubmitted = true;
                                    DialogUtil.dismissDialog(context, loadingDialog);
                                } else {
                                    DialogUtil.dismissDialogWithMessage(context, loadingDialog, errMsg);
                                }
                            } catch (JSONException e) {
                                DialogUtil.dismissDialogWithError(context, loadingDialog);
                            }
                        } else {
                            DialogUtil.dismissDialogWithError(context, loadingDialog);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        DialogUtil.dismissDialogWithError(context, loadingDialog);
                    }
                });
        // A return value of 1 from HttpManage.request is handled like a failed response, so the
        // dialog is closed with an error right away.
        if(resultCode == 1)
            DialogUtil.dismissDialogWithError(context, loadingDialog);

    }

    /**
     * Requests the existing ratings. On codes 0 or 1 it parses them and reveals the content page;
     * other codes also show err_msg, and those codes, parse failures and network errors all switch
     * to network state 2.
     */
    private void loadAssessList() {
        String baseInfo = "datingId=" + activityModel.getId()+ "&l_key=" + sessionKey;
        String url = "http://api.app.example:8082/dating/datingService.jws?datingEstimateList";
        int resultCode = HttpManage.request(this, url,
                baseInfo,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        if (response != null) {
                            try {
                                JSONObject data = new JSONObject((String) response);
                                JSONObject errorObject = data.getJSONObject("error");
                                int errCode = errorObject.getInt("err_code");
                                String errMsg = errorObject.getString("err_msg");
                                if ((errCode == 0) || (errCode == 1)) {
                                    parseAssessData(data);
                                    showContent();
                                } else {
                                    showToast(errMsg);
                                    showNetworkState(2);
                                }
                            } catch (JSONException e) {
                                showNetworkState(2);
                            }
                        } else {
                            showNetworkState(2);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        showNetworkState(2);
                    }
                });
        // When the request call itself returns 1, the view shows network state 1 instead of
        // waiting for a callback.
        if (resultCode == 1)
            showNetworkState(1);
    }

    /**
     * Needs the user's last location, which is sent with the request; without it the load stops at
     * network state 2. A successful response replaces activityModel and calls showActivity, which
     * then loads the ratings.
     */
    private void loadActivityDetail() {
        BDLocation location = appSession.getLocation();
        if (location == null) {
            showToast("未获取到位置信息，请稍候再试");
            showNetworkState(2);
            return;
        }
        String baseInfo = "datingId=" + datingId
                + "&l_key=" + sessionKey
                + "&longitude=" + location.getLongitude() + "&latitude=" + location.getLatitude();
        String url = "http://api.app.example:8082/dating/datingService.jws?detail";
        int resultCode = HttpManage.request(this, url,
                baseInfo,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        if (response != null) {
                            try {
                                JSONObject data = new JSONObject((String) response);
                                JSONObject error = data.getJSONObject("error");
                                int code = error.getInt("err_code");
                                if ((code == 0) || (code == 1)) {
                                    JSONObject JOBJ = data.getJSONObject("obj");
                                    activityModel = new ActivitiesModel();
                                    activityModel.setDatas(JOBJ);
                                    showActivity(activityModel);
                                } else if (code == 4) {
                                    showToast("数据获取失败,请检查网络");
                                    showNetworkState(2);
                                } else {//错误
                                    String msg = error.getString("err_msg");//错误描述信息
                                    showToast(msg + "");
                                    showNetworkState(2);
                                }
                            } catch (Exception e) {
                                L.info(e.getMessage() + "");
                                showNetworkState(2);
                            }
                        } else {
                            showNetworkState(2);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        showNetworkState(2);
                    }
                });
        if (resultCode == 1)
            showNetworkState(1);
    }

    /**
     * Stops whichever voice clip the shared ListVoicePlayListener is playing, so audio does not
     * keep going after the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (ListVoicePlayListener.currentListener != null) {
            ListVoicePlayListener.currentListener.stop();
        }
    }

    /**
     * A screen opened by id reloads the full detail, which in turn reloads the ratings. A screen
     * opened with a model only reloads the ratings.
     */
    @Override
    public void onRetryClick() {
        networkHandleView.setState(4);
        if (!TextUtils.isEmpty(datingId)) {
            loadActivityDetail();
        } else {
            loadAssessList();
        }
    }

    /**
     * Sets a result only after a successful submission: 512 when the caller asked for a rating,
     * otherwise RESULT_OK with the original intent. If nothing was submitted, no result is set and
     * the caller receives Android's default cancelled result.
     */
    @Override
    public void finish() {
        if(assessSubmitted){
            if(needAssess){
                setResult(512);
            }else {
                setResult(RESULT_OK,getIntent());
            }
        }
        super.finish();
    }
}
