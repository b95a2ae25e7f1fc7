/*
 * Shows one shared-ride appointment in full and lets the viewer act on it: apply or cancel,
 * comment, report, share, call or chat with the owner, open the map, and browse photos, the people
 * who viewed it, and comments. onStart posts loadDetail, which sends the current location to the
 * detail service; a success becomes handler message 6, which builds a fresh ActivitiesModel and
 * runs bindActivity, and that in turn loads comments or reveals the content directly. bindActivity
 * also derives the state field through updateApplyState, and that field decides both the apply
 * button's label and what a tap on it does. Network callbacks, the comment adapter and the
 * more-actions popup all hand work back through the shared handler. finish reports deletion, view
 * count or comment count to the caller, chosen by an int extra the caller supplied.
 */
package com.altavio.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.StringUtil;
import com.zalnovia.activitys.ChatActivity;
import com.zalnovia.adapter.ExpressionAdapter;
import com.zalnovia.utils.SmileUtils;
import com.zalnovia.widget.ExpandGridView;
import com.zalnovia.widget.PasteEditText;
import com.altavio.R;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.adapters.BasePagerAdapter;
import com.altavio.adapters.CommentAdapter;
import com.altavio.components.AppointMoreWindow;
import com.altavio.components.ListViewForScrollView;
import com.altavio.components.NetworkHandleView;
import com.altavio.components.RoundAngleImageView;
import com.altavio.components.listeners.ListVoicePlayListener;
import com.altavio.indicator.CirclePageIndicator;
import com.altavio.models.ActivitiesModel;
import com.altavio.models.ApplyListModel;
import com.altavio.models.CarModel;
import com.altavio.models.CommentModel;
import com.altavio.models.UserModel;
import com.altavio.share.SocialShareContent;
import com.altavio.share.SocialShareUMeng;
import com.altavio.utils.Constants;
import com.altavio.utils.SystemUtils;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves as the click listener for its own detail views and as the retry listener for the network
 * error view, so any new clickable view needs both a listener registration in bindListeners and a
 * case in onClick.
 */
public class AppointDetailActivity extends BaseActivity implements View.OnClickListener, NetworkHandleView.OnRetryClickListener {
    private NetworkHandleView networkHandleView;

    private TextView nameText, distanceText, boyAgeText, girlAgeText, starText, carText, contentText, timeText, statusText;
    private TextView payTypeText, addressText, startAddressText, signText, pointTypeText, haveCarText, noCarText;
    private TextView applyNumText, lookNumText, scoreText;
    TextView noCommentText, commentNumText, sendText;

    private View applySplitView, msgSplitView;

    private RoundAngleImageView headerImage;
    private ImageView photoImage, carLogoImage, contentImage;

    private LinearLayout commentLayout, messageLayout, moreLayout,
            mapLayout, signLayout, applyLayout;
    LinearLayout bottomLayout;

    private TextView applyText;

    /**
     * activityId comes from the "id" extra, or from the passed model when one is given; loginKey
     * is read once in onCreate and then sent with every service request.
     */
    private String activityId, loginKey;
    private GridView photosGrid;

    private MyGridAdapter gridAdapter;

    private LinearLayout editLayout;
    private RelativeLayout audioLayout;
    private Button audioButton;
    private ViewFlipper flipper;

    /**
     * status holds the server status after parsing: -2 ended, -1 cancelled, 2 awaiting appraisal,
     * 3 appraised. It drives the status label and the apply state, and it is also handed to the
     * more-actions popup. lookCount is returned to the caller in finish.
     */
    private int status = 0, lookCount;
    /**
     * Both counters are kept locally rather than refetched: commentCount goes up by one after each
     * sent comment, and applyCount moves by one after each apply or cancel that succeeds.
     */
    int commentCount, applyCount;

    private List<ApplyListModel> applyList;

    private boolean isOwner, hasMobile;
    private String endLatitude, endLongitude, endLatLng, startLatLng, endAddress, startAddress;

    ListViewForScrollView commentList;

    AlertDialog loadingDialog;
    UserModel owner;

    /**
     * Holds one of the STATE_ constants below. It stays 0 until bindActivity calls
     * updateApplyState, and it is overwritten locally after each successful apply or cancel.
     */
    int state = 0;
    ArrayList<String> photoUrls;

    /**
     * Apply-button modes: MANAGE when the viewer owns the activity, APPLY when not yet applied,
     * APPLIED when applied but unconfirmed, CONFIRMED when accepted, and APPRAISE or APPRAISED
     * when accepted and the server status is 2 or 3.
     */
    private static final int STATE_MANAGE = 1;
    private static final int STATE_APPLY = 2;
    private static final int STATE_APPLIED = 3;
    private static final int STATE_CONFIRMED = 4;
    private static final int STATE_APPRAISE = 5;
    private static final int STATE_APPRAISED = 6;

    /**
     * The caller stores an int under this key. RESULT_UPDATED and RESULT_REFRESH are values of
     * that extra, read in finish; they are not the codes passed to setResult.
     */
    public static final String key_come_form_which_activity = "key_come_form_which_activity";
    public static final int RESULT_UPDATED = 1;
    public static final int RESULT_REFRESH = 2;

    private ScrollView contentScroll;
    LinearLayout faceLayout;
    CommentAdapter commentAdapter;

    private ViewPager facePager;
    PasteEditText messageEdit;
    View editView;
    private List<String> expressionList;
    CheckBox emoticonsCheck;
    private ImageView applyImage;

    private ActivitiesModel activityModel;
    private BitmapManage bitmapManage;

    /**
     * isEditing is true while the comment input panel is open, and onKeyDown uses it to make Back
     * close the panel instead of the screen.
     */
    boolean const_isEditing = false, isEditing = false;
    /**
     * Becomes true only when the finish service answers with status "1"; finish reads it to choose
     * the result it sends back.
     */
    boolean isDeleted = false;

    /**
     * mobile is copied from the owner during binding and dialled by message 15. An empty
     * replyUserId makes the next comment a top-level comment rather than a reply.
     */
    String mobile = "", replyUserId = "";
    String[] expressions = null;

    private String commentText = "";
    String reportContent = "";

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Within this class, 6 comes from loadDetail, 22 from loadComments and 23 from
            // sendComment; the remaining codes come from the components this handler was handed
            // to.
            switch (msg.what) {
                case 1:// load base info
                    loadDetail();
                    break;
                case 2:
                    showCommentInput();
                    break;
                case 4:// report
                    // The report text is taken, trimmed, from the shared comment input box, so the
                    // box must already hold the user's text when this message arrives.
                    reportContent = messageEdit.getText().toString().trim();
                    reportActivity();
                    break;
                case 5:
                    editView.setVisibility(View.GONE);
                    loadComments();
                    break;
                case 6:
                    try {
                        // msg.obj is the "obj" object of the detail response. A JSONException here
                        // is only logged, which leaves whatever content was bound earlier on
                        // screen.
                        loadActivityFromJson((JSONObject) msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 10:// 分享约会
                    shareActivity();
                    break;
                case 11:// 关闭约会
                    finishAppoint();
                    break;
                case 14:// 举报
                    // 260dp is converted to pixels for the screen's density, and the dialog width
                    // passed below is twice that, e.g. 1560px at density 3.
                    int width1 = DeviceUtil.dpToPx(context, 260);
                    showListDialog(R.string.pull_public, expressions, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The reason the user picks from the fixed expressions array becomes
                            // the report content, with no typed text involved.
                            reportContent = expressions[position];
                            dismissDialog();
                            reportActivity();
                        }
                    }, width1 * 2);
                    break;
                case 15:// 打电话
                    showConfirmDialog(R.string.call_phone, mobile, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_CALL places the call straight away rather than opening the
                            // dialer, and it uses the owner's number captured during binding.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                            startActivity(intent);
                        }
                    }, false);
                    break;
                case 16:
                    finish();
                    break;
                case 22:
                    // msg.obj is the list returned by CommentModel.parseData; it becomes the
                    // adapter's list, and then the load-more footer is hidden.
                    commentAdapter.setListComment((List<CommentModel>) msg.obj);
                    commentAdapter.notifyDataSetChanged();
                    commentList.hideFooter();
                    break;
                case 23:// 评论
                    // The counter is bumped on the client rather than read back from the server,
                    // e.g. 4 becomes "5条评论:", and the comment page is then reloaded.
                    commentCount += 1;
                    commentNumText.setText(String.format("%d条评论:", commentCount));
                    loadComments();
                    break;
                case 27:
                    // msg.obj is compared with the cancel-apply label: a match calls the
                    // cancelApply service, and any other value calls createApply.
                    submitApply(msg.obj.toString().equals("取消报名"));
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageSize comes from BaseActivity; five comments are requested per page, and each tap on
        // the list footer increments pageNo.
        pageSize = 5;
        setContentView(R.layout.activity_appoint_detail);
        // The login key is cached here, so a login that happens while this screen stays alive is
        // seen only by the comment button, which reads the key again when tapped.
        loginKey = app.getLoginUser().getKey();
        bitmapManage = BitmapManage.getInstance(context);
        commentAdapter = new CommentAdapter(this, handler, 3);
        // Views must be looked up before bindListeners, which attaches listeners to the same
        // fields.
        initViews();
        bindListeners();
    }

    private void bindListeners() {

        messageLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        mapLayout.setOnClickListener(this);
        addressText.setOnClickListener(this);
        startAddressText.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        findViewById(R.id.ll_appoint_looker_root).setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        applyLayout.setOnClickListener(this);
        // Every touch on the scroll view hides the keyboard after a 200ms delay. Returning false
        // leaves the touch unconsumed, so scrolling still works.
        contentScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SystemUtils.hideSoftInput(messageEdit);
                    }
                }, 200);
                return false;
            }
        });
        // Load-more shows the loading dialog, advances the page, and relies on loadComments'
        // callbacks to dismiss that dialog.
        commentList.setFooterClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showLoading();
                pageNo += 1;
                loadComments();
            }
        });
        messageEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // reportContent mirrors the input as the user types, and Send is enabled only
                // while the text is non-empty; whitespace alone still enables it, even though the
                // text is trimmed before it is sent.
                reportContent = s.toString();
                sendText.setEnabled(reportContent.length() > 0);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        messageEdit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 点击输入框时隐藏表情列表
                faceLayout.setVisibility(View.GONE);
            }
        });
        sendText.setOnClickListener(this);
        // The emoticon checkbox shows the expression pager when checked and hides it when
        // unchecked; showCommentInput resets it to unchecked.
        emoticonsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    faceLayout.setVisibility(View.VISIBLE);
                } else {
                    faceLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showMoreWindow() {
        // 显示更多操作弹出框
        AppointMoreWindow moreWindow = new AppointMoreWindow(this, handler, isOwner, hasMobile, status);
        if (!moreWindow.isShowing()) {
            moreWindow.showAtLocation(bottomLayout, Gravity.CENTER, 0, 0);
        }
    }

    private void initViews() {
        photoUrls = new ArrayList();
        // Fixed report reasons offered by the list dialog that message 14 opens.
        expressions = new String[]{"骚扰", "色情", "广告", "虚假信息"};
        initTitle(R.string.appoint_detail);

        flipper = (ViewFlipper) findViewById(R.id.vf_appoint_detail);
        networkHandleView = (NetworkHandleView) findViewById(R.id.appoint_detail_network_handle);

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
        addressText = (TextView) findViewById(R.id.tv_address);
        noCommentText = (TextView) findViewById(R.id.tv_no_comment);
        signText = (TextView) findViewById(R.id.tv_sign);
        applySplitView = findViewById(R.id.split_apply);
        msgSplitView = findViewById(R.id.split_msg);
        statusText = (TextView) findViewById(R.id.tv_have_finish);
        pointTypeText = (TextView) findViewById(R.id.tv_point_type);
        payTypeText = (TextView) findViewById(R.id.tv_pay_type);
        haveCarText = (TextView) findViewById(R.id.tv_have_car);
        noCarText = (TextView) findViewById(R.id.tv_no_car);
        applyNumText = (TextView) findViewById(R.id.tv_apply_num);
        lookNumText = (TextView) findViewById(R.id.tv_look_num);
        commentNumText = (TextView) findViewById(R.id.tv_comment_num);

        headerImage = (RoundAngleImageView) findViewById(R.id.iv_header);
        photoImage = (ImageView) findViewById(R.id.iv_photo);
        carLogoImage = (ImageView) findViewById(R.id.iv_car_logo);
        applyImage = (ImageView) findViewById(R.id.iv_apply);
        contentImage = (ImageView) findViewById(R.id.iv_content);

        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        messageLayout = (LinearLayout) findViewById(R.id.ll_message);
        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        mapLayout = (LinearLayout) findViewById(R.id.ll_map);
        signLayout = (LinearLayout) findViewById(R.id.ll_sign);
        applyLayout = (LinearLayout) findViewById(R.id.ll_apply);

        applyText = (TextView) findViewById(R.id.cb_apply);

        audioLayout = (RelativeLayout) findViewById(R.id.rl_audio);
        audioButton = (Button) findViewById(R.id.iv_audio);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        // The bottom action bar stays hidden until showContent runs, that is, until the detail and
        // any comments have loaded.
        bottomLayout.setVisibility(View.GONE);

        contentScroll = (ScrollView) findViewById(R.id.sv_content);
        commentList = (ListViewForScrollView) findViewById(R.id.lv_comment);
        commentList.setFocusable(false);

        photosGrid = (GridView) findViewById(R.id.gv_photos);

        editView = findViewById(R.id.ll_edit);
        editLayout = (LinearLayout) findViewById(R.id.edittext_layout);
        sendText = (TextView) findViewById(R.id.tv_pop_send);
        messageEdit = (PasteEditText) findViewById(R.id.et_sendmessage);
        faceLayout = (LinearLayout) findViewById(R.id.ll_faceView);
        emoticonsCheck = (CheckBox) findViewById(R.id.cb_emoticons);
        facePager = (ViewPager) findViewById(R.id.vPager);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        // The comment box accepts several lines but shows at most three, and it wraps text instead
        // of scrolling sideways.
        messageEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);// 多行输入
        messageEdit.setGravity(Gravity.TOP);
        messageEdit.setSingleLine(false);
        messageEdit.setMaxLines(3);
        messageEdit.setHorizontallyScrolling(false);
        sendText.setEnabled(false);

        applyList = new ArrayList<ApplyListModel>();

        gridAdapter = new MyGridAdapter(context, applyList);

        commentList.addFooter();
        commentList.setAdapter(commentAdapter);
        commentList.hideFooter();
        photosGrid.setAdapter(gridAdapter);
        // 35 expression resources are loaded; createExpressionPage places the first 20 on page one
        // and the remaining 15 on page two.
        expressionList = SmileUtils.getExpressionRes(35);

        List<View> views = new ArrayList<View>();
        View v = createExpressionPage(1);
        View v2 = createExpressionPage(2);
        views.add(v);
        views.add(v2);
        facePager.setAdapter(new BasePagerAdapter(views));
        indicator.setViewPager(facePager);

        // 从上个页面获取活动ID

        activityId = getIntent().getStringExtra("id");
        activityModel = (ActivitiesModel) getIntent().getSerializableExtra("appoint");

        if (activityModel != null) {
            activityId = activityModel.getId();// if model is not null
            // Binding the passed model right away shows cached fields at once. With isHaveList
            // false it skips the viewer grid, the comment load and the status toasts; the full
            // server load still follows in onStart.
            bindActivity(activityModel, false);
        }
        Log.i("id", activityId + "sb");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posting defers the request until the current start pass ends. Because it runs on every
        // onStart, coming back from another screen reloads the detail.
        handler.post(new Runnable() {
            public void run() {
                loadDetail();
            }
        });
    }

    /**
     * Flipper child 0 holds the content and child 1 holds the network error view. This also stops
     * the error view's animation and reveals the bottom bar.
     */
    final void showContent() {
        networkHandleView.stopIconAnimation();
        bottomLayout.setVisibility(View.VISIBLE);
        if (flipper.getDisplayedChild() != 0)
            flipper.setDisplayedChild(0);
    }

    private void showLoadError(int code) {
        // The error page replaces the screen only when nothing has been bound yet; once a model
        // exists, a failed reload leaves the earlier content showing.
        if (activityModel == null) {
            if (flipper.getDisplayedChild() != 1)
                flipper.setDisplayedChild(1);
            networkHandleView.setState(code);
        }
    }

    /**
     * isHaveList is true only on the server path (loadActivityFromJson); only then are the status
     * toasts shown, the viewer grid filled and comments requested.
     */
    private synchronized void bindActivity(ActivitiesModel activity, boolean isHaveList) {
        scoreText.setText(activity.getDatingPoint());
        // parseIntSafe turns the status string into an int for the switch below; any value outside
        // -2, -1, 2 and 3 hides the status label.
        status = StringUtil.parseIntSafe(activity.getStatus());

        statusText.setVisibility(View.VISIBLE);
        switch (status) {
            case -2:// 已结束
                if (isHaveList)
                    showToast("顺风车已结束", 3000);
                statusText.setText("已结束");
                break;
            case -1:// 已取消
                if (isHaveList)
                    showToast("顺风车已取消", 3000);
                statusText.setText("已取消");
                break;
            case 2:// 待评价
                statusText.setText("待评价");
                break;
            case 3:// 已评价
                statusText.setText("已评价");
                break;
            default:
                statusText.setVisibility(View.GONE);
                break;
        }

        owner = activity.getOwner();
        if (owner != null) {
            // Owners see no message button, because a chat would be with themselves; the same flag
            // puts the apply button into MANAGE mode.
            isOwner = isCurrentUser(owner.getId());
            if (isOwner) {
                msgSplitView.setVisibility(View.GONE);
                messageLayout.setVisibility(View.GONE);
            } else {
                msgSplitView.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.VISIBLE);
            }
            mobile = owner.getMobile();
            if (!TextUtils.isEmpty(mobile))
                hasMobile = true;

            // The 100x100 compressed photo is preferred, and the original photo path is used when
            // that entry is empty.
            String photoPath = (String) owner.getUserPhotoCompression().get("100_100");

            if (TextUtils.isEmpty(photoPath))
                photoPath = owner.getUserPhoto();
            headerImage.setTag("http://images.example" + photoPath);

            // "1" 为男
            nameText.setText(owner.getFullName());
            // A gender of "1" picks the boy placeholder and the boy age label; any other value,
            // including null, picks the girl variants.
            if ("1".equals(owner.getGender())) {
                FileUtils.showImage(headerImage, "http://images.example" + photoPath,
                        FileUtils.createDisplayOptions(R.drawable.default_avatar_boy));

                boyAgeText.setVisibility(View.VISIBLE);
                boyAgeText.setText(owner.getAge());
                girlAgeText.setVisibility(View.GONE);
            } else {

                FileUtils.showImage(headerImage, "http://images.example" + photoPath,
                        FileUtils.createDisplayOptions(R.drawable.default_avatar_girl));

                boyAgeText.setVisibility(View.GONE);
                girlAgeText.setVisibility(View.VISIBLE);
                girlAgeText.setText(owner.getAge());
            }
            if (TextUtils.isEmpty(owner.getConstellationName()))
                starText.setVisibility(View.GONE);
            else {
                StringUtil.parseIntSafe(owner.getConstellation());
                starText.setText(String.format("%s座", owner.getConstellationName()));
                starText.setVisibility(View.VISIBLE);
            }
            CarModel car = owner.getMyCar();

            if (car != null) {
                String carName = car.getCarSeriesName();

                if (!TextUtils.isEmpty(carName))
                    carText.setText(carName);

                String imgLogo = car.getCarBrandLogo();

                if (!TextUtils.isEmpty(imgLogo)) {
                    carLogoImage.setVisibility(View.VISIBLE);
                    FileUtils.showCachedImage(carLogoImage, "http://images.example" + imgLogo);
                } else {
                    carLogoImage.setVisibility(View.GONE);
                }
            }

            // Distances under 1 are shown in metres, rounded, e.g. 0.4567 becomes "457m"; 1 or
            // more goes through the format_distance string resource. An unparsable value is passed
            // to parseFloatSafe and the result feeds the same check.
            float distance = StringUtil.parseFloatSafe(activity.getDistance());

            if (distance < 1.0F)
                distanceText.setText(Math.round(distance * 1000f) + "m");
            else
                distanceText.setText(getString(R.string.format_distance, distance));

            endLatitude = activity.getEndAddressLatitude();
            endLongitude = activity.getEndAddressLongitude();

            // Start and end points are stored as "lat,lng" strings, and openMap passes them to the
            // map screen together with the address texts.
            endLatLng = endLatitude + "," + endLongitude;
            startLatLng = activity.getStartAddressLatitude() + "," + activity.getStartAddressLongitude();
            endAddress = activity.getEndAddress();
            startAddress = activity.getStartAddress();
        }
        timeText.setText(activity.getTimeDistance());
        String title = activity.getSubject();
        if (!TextUtils.isEmpty(title)) {
            // 去掉回车换行
            title = title.replaceAll("\n", "");
            title = title.replaceAll("\r", "");
            contentText.setText(title);
        }
        // The subtitle is looked up in Constants.SLOGANS, and the matching position in THEME_ICONS
        // gives the icon, so both arrays must stay aligned; a subtitle that isn't found shows the
        // failure drawable.
        int themeIndex = Arrays.asList(Constants.SLOGANS).indexOf(activity.getSubtitle());
        contentImage.setImageResource(themeIndex >= 0
                ? Constants.THEME_ICONS[themeIndex]
                : R.drawable.yh_content_failed);
        String content = activity.getContent();
        if (TextUtils.isEmpty(content))
            signLayout.setVisibility(View.GONE);
        else {
            content = content.replaceAll("\n", "");
            content = content.replaceAll("\r", "");
            signText.setText(content);
        }

        lookCount = activity.getLookCount();
        lookNumText.setText(String.format("浏览%d次", lookCount));
        applyNumText.setText(String.format("%d人", lookCount));

        applyCount = activity.getApplyCount();

        commentCount = activity.getCommentCount();
        commentNumText.setText(String.format("%d条评论:", commentCount));

        addressText.setText(activity.getEndAddress());
        startAddressText.setText(activity.getStartAddress());

        String driver = activity.getWhoDrive();

        // whoDrive "1" shows the has-car label and "2" the no-car label; any other value leaves
        // both labels as they already are.
        if ("1".equals(driver)) {
            haveCarText.setVisibility(View.VISIBLE);
            noCarText.setVisibility(View.GONE);
        } else if ("2".equals(driver)) {
            haveCarText.setVisibility(View.GONE);
            noCarText.setVisibility(View.VISIBLE);
        }
        // Boolean.parseBoolean is true only for "true" in any letter case, so null or other
        // strings count as not applied and not confirmed.
        updateApplyState(Boolean.parseBoolean(activity.getHasApply()),
                Boolean.parseBoolean(activity.getHasConfirm()), status);
        updateApplyButton();

        // Gender 1 shows the female target text, 2 the male one, and anything else, unparsable
        // values included, the unrestricted text.
        switch (StringUtil.parseIntSafe(activity.getGender())) {
            case 1:// female
                pointTypeText.setText(getString(R.string.point_gril));
                break;
            case 2:// male
                pointTypeText.setText(getString(R.string.point_boy));
                break;
            default:
                pointTypeText.setText(getString(R.string.unlimit_sex));
                break;
        }

        // The photo is shown only when a compressed source exists. The full-size imageSrc is kept
        // in photoUrls for the image viewer, while the compressed one is what gets displayed here.
        if (activity.getImage().get("compressionImageSrc") != null) {
            photoImage.setVisibility(View.VISIBLE);
            photoUrls.clear();
            photoUrls.add(activity.getImage().get("imageSrc"));
            String img = "http://images.example" + activity.getImage().get("compressionImageSrc");
            photoImage.setTag(img);
            bitmapManage.displayImage(img, photoImage);
        } else {
            photoImage.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(activity.getAudio())) {
            audioLayout.setVisibility(View.GONE);
        } else {
            audioLayout.setVisibility(View.VISIBLE);
            String audioUrl = "http://images.example" + activity.getAudio();
            audioButton.setVisibility(View.VISIBLE);
            // A tap on the audio row plays the recording at the full URL; onPause stops whichever
            // player is current.
            audioLayout.setOnClickListener(new ListVoicePlayListener(this, null, audioButton, audioUrl));
        }

        if (isHaveList) {
            applyList = activity.getLookList();
            showApplyList(applyList);

            // With no comments the request is skipped and the content is revealed directly;
            // otherwise loadComments calls showContent when its response arrives.
            if (commentCount > 0) {
                loadComments();
            } else {
                showContent();
            }

        }

        // Only a freeRide value of 1 shows the free-ride label; any other value hides it.
        if (1 == activity.getFreeRide()) {

            payTypeText.setText("免费搭乘");
        } else {
            payTypeText.setVisibility(View.GONE);
        }
    }

    /**
     * Worked example for a non-owner: hasApply true, hasConfirm true and status 2 gives APPRAISE;
     * status 3 gives APPRAISED; any other status stays CONFIRMED. Owners always get MANAGE,
     * whatever the flags.
     */
    private void updateApplyState(boolean hasApply, boolean hasConfirm, int status) {
        if (isOwner) {
            state = STATE_MANAGE;
        } else {
            if (!hasApply)
                state = STATE_APPLY;
            else if (hasConfirm)
                state = STATE_CONFIRMED;
            else
                state = STATE_APPLIED;

            if (state == STATE_CONFIRMED) {
                switch (status) {
                    case 2:
                        state = STATE_APPRAISE;
                        break;
                    case 3:
                        state = STATE_APPRAISED;
                        break;
                }
            }
        }
    }

    /**
     * Every mode except APPLY shows the cancel-style icon, and the label comes from the string
     * resource chosen by state.
     */
    final void updateApplyButton() {
        int textRes = 0;
        int iconRes = R.drawable.yh_bt_icon_cancel_applicants_nor;

        switch (state) {
            case STATE_MANAGE:
                textRes = R.string.apply_manager;
                break;
            case STATE_APPLY:
                textRes = R.string.apply;
                iconRes = R.drawable.yh_bt_icon_applicants_nor;
                break;
            case STATE_APPLIED:
                textRes = R.string.has_apply;
                break;
            case STATE_CONFIRMED:
                textRes = R.string.sure_apply;
                break;
            case STATE_APPRAISE:
                textRes = R.string.appraise;
                break;
            case STATE_APPRAISED:
                textRes = R.string.hasAppraise;
                break;
        }
        applyText.setText(getString(textRes));
        applyImage.setImageResource(iconRes);
    }

    /**
     * A new model replaces any model passed in the intent, so screens opened afterwards receive
     * the server data.
     */
    private void loadActivityFromJson(JSONObject obj) throws JSONException {
        activityModel = new ActivitiesModel();
        activityModel.setDatas(obj);
        bindActivity(activityModel, true);
    }

    /**
     * A null or empty list leaves the grid showing what it already had.
     */
    private void showApplyList(List<ApplyListModel> _list) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) photosGrid.getLayoutParams();
        if (_list != null && _list.size() > 0) {
            gridAdapter.setApplyList(_list);
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Any handled click closes the keyboard first.
        SystemUtils.hideSoftInput(messageEdit);
        switch (v.getId()) {
            case R.id.iv_header:
                Intent intent2 = new Intent(context, PersonNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("owner", owner);
                intent2.putExtras(bundle);
                startActivity(intent2);
                break;
            case R.id.tv_address_start:
                openMap();
                break;
            case R.id.tv_address:
                openMap();
                break;
            case R.id.iv_photo:// 查看活动图片
                if (photoUrls != null && photoUrls.size() > 0) {
                    ShowImageViewActivity.launch(context, 0, photoUrls);
                }
                break;
            case R.id.ll_appoint_looker_root:// 浏览者列表
                intent2 = new Intent(context, AppointPeopleActivity.class);
                intent2.putExtra("activities_model", activityModel);
                intent2.putExtra("isLook", true);
                startActivity(intent2);
                break;
            case R.id.ll_comment:
                // Unlike the other buttons, this one reads the login key live. An empty key opens
                // login; otherwise a new top-level comment is started.
                if (TextUtils.isEmpty(getLoginUser().getKey())) {
                    IntentUtil.startActivityOf(context, LoginNewActivity.class);
                } else {
                    replyUserId = "";
                    showCommentInput();
                }
                break;
            case R.id.ll_message:
                if (TextUtils.isEmpty(loginKey)) {
                    IntentUtil.startActivityOf(context, LoginNewActivity.class);
                } else {
                    openChat();
                }
                break;
            case R.id.ll_more:
                if (TextUtils.isEmpty(loginKey)) {
                    IntentUtil.startActivityOf(context, LoginNewActivity.class);
                } else {
                    showMoreWindow();
                }
                break;
            case R.id.ll_apply:
                // A non-zero resource id means the action needs a confirmation dialog; MANAGE and
                // the appraisal modes open another screen straight away instead.
                int appliedResId = 0;
                if (TextUtils.isEmpty(loginKey)) {
                    IntentUtil.startActivityOf(context, LoginNewActivity.class);
                } else {
                    switch (state) {
                        case STATE_MANAGE:
                            appliedResId = 0;
                            Intent intent3 = new Intent(context, AppointPeopleActivity.class);
                            intent3.putExtra("activities_model", activityModel);
                            intent3.putExtra("isLook", false);
                            startActivity(intent3);
                            break;
                        case STATE_APPLY:
                            appliedResId = R.string.sure_join_appoint;
                            break;
                        case STATE_APPLIED:
                            appliedResId = R.string.sure_cancel_apply;
                            break;
                        case STATE_CONFIRMED:
                            appliedResId = R.string.sure_exit_appoint;
                            break;
                        case STATE_APPRAISE:
                            // 评价
                            Intent intent = new Intent(context, AppointAssessActivity.class);
                            intent.putExtra("activities_model", activityModel);
                            startActivity(intent);
                            break;
                        case STATE_APPRAISED:
                            // 已评价
                            Intent intent4 = new Intent(context, AppointAssessActivity.class);
                            intent4.putExtra("activities_model", activityModel);
                            startActivity(intent4);
                        default:
                            break;
                    }
                    if (appliedResId != 0)
                        showConfirmDialog(R.string.sure_apply, appliedResId, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming in APPLY mode calls createApply; confirming in
                                // APPLIED or CONFIRMED mode calls cancelApply.
                                submitApply(!(state == STATE_APPLY));
                            }
                        }, false);
                }
                break;
            case R.id.tv_pop_send:
                // The input panel is closed right after the request is sent, without waiting for
                // the response; the comment count only changes once message 23 arrives.
                commentText = messageEdit.getText().toString().trim();
                sendComment();
                hideCommentInput();
                break;
            default:
                break;

        }

    }

    @Override
    public void onRetryClick() {
        // Retry puts the error view into state 4 and then requests the detail again.
        showLoadError(4);
        loadDetail();
    }

    protected void shareActivity() {
        // Needs owner and activityModel to be set, so this only works after a successful binding.
        SocialShareContent content = new SocialShareContent();
        content.setImageUrl("http://images.example" + owner.getUserPhoto());
        content.setTargetUrl(activityModel.getSubject());
        content.setTitle(activityModel.getContent() + " ");
        content.setContent("http://contents.example/services/dating/?id=" + activityId);
        SocialShareUMeng share = new SocialShareUMeng(this, content);
        share.shareAll();
    }

    final void openChat() {
        // The chat is addressed by the owner's login name, with the full name as display text.
        ChatActivity.startChat(this, owner.getLoginName(), owner.getFullName());
    }

    final void showCommentInput() {
        // Opening the panel hides the bottom bar, clears earlier text, closes the emoticon pager
        // and requests focus before showing the keyboard; isEditing lets Back close it again.
        editView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        messageEdit.setText("");
        messageEdit.setHint(getString(R.string.hint_add_comment));
        faceLayout.setVisibility(View.GONE);
        emoticonsCheck.setChecked(false);
        editLayout.requestFocus();
        messageEdit.requestFocus();
        SystemUtils.showSoftInput(messageEdit);
        isEditing = true;
    }

    final void hideCommentInput() {
        editView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        isEditing = false;
        SystemUtils.hideSoftInput(messageEdit);
        isEditing = false;
    }

    /*
     * 开启地图展示详细的地址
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
     * Encodes the value as UTF-8 for a form parameter, e.g. "a b&c" becomes "a+b%26c"; the raw
     * value is returned only if the encoding cannot be found.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * A new dialog is created only when none is showing, so repeated calls during one request do
     * not stack dialogs.
     */
    public void showLoading() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogUtil.showLoadingDialog(this, "提交中…");
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 提交举报
     */
    final void reportActivity() {
        // The report names the owner as the reported user and tags it with this activity's id; a
        // success closes the input panel, and a failure only dismisses the dialog.
        showLoading();
        String lKey = app.getLoginUser().getKey();
        String param = "userId=" + owner.getId() + "&l_key=" + lKey + "&content=" + encodeParam(reportContent)
                + "&contentId=" + activityId + "&contentType=dating";
        Listener<String> listener = new Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                // 隐藏输入框
                hideCommentInput();
            }
        };
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
            }
        };
        // When post returns 1, no callback dismisses the dialog, so it is closed here with the
        // error helper instead.
        if (1 == HttpManage.post(context, "http://app.example:8082/ms/friendService.jws?report2", param, listener, errorListener))
            DialogUtil.dismissDialogWithError(context, loadingDialog);
    }

    /*
     * 提交评论
     */
    private void sendComment() {
        showLoading();
        // Line breaks are removed before encoding, so a comment always reaches the server as a
        // single line.
        commentText = commentText.replaceAll("\n", "");
        commentText = commentText.replaceAll("\r", "");
        if (1 == HttpManage.post(this, "http://app.example:8082/dating/datingService.jws?createComment", "datingId=" + activityId + "&l_key=" + loginKey
                        + "&content=" + encodeParam(commentText) + "&replyUserId=" + replyUserId,
                new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        loadingDialog.dismiss();
                        // The success path does not inspect the response body; message 23 always
                        // increments the count and reloads comments.
                        handler.sendEmptyMessage(23);
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                    }
                }))
            DialogUtil.dismissDialogWithError(context, loadingDialog);
    }

    /**
     * 结束约会
     */
    protected void finishAppoint() {
        showLoading();
        // Only a response status of "1" marks the activity as closed for finish; "0" shows the
        // error code text, and any other status or a parse failure does nothing visible.
        if (1 == HttpManage.post(this, "http://app.example:8082/dating/datingService.jws?finish", "datingId=" + activityId + "&l_key="
                        + loginKey,
                new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        loadingDialog.dismiss();
                        JSONTokener jsonParser = new JSONTokener(response);
                        try {
                            JSONObject json = (JSONObject) jsonParser.nextValue();
                            if ("1".equals(json.getString("status"))) {// 说明返回成功
                                isDeleted = true;
                            } else if ("0".equals(json.getString("status"))) {// 失败
                                showToast(json.getString("errorCode"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                    }
                }))
            DialogUtil.dismissDialogWithError(context, loadingDialog);
    }

    /**
     * 报名
     *
     * @param isDrow 是否是撤销报名
     */
    private void submitApply(final boolean isDrow) {
        showLoading();
        // isDrow picks the service path: true calls cancelApply and false calls createApply, both
        // with the same parameters.
        if (1 == HttpManage.post(this, "http://app.example:8082/dating/datingService.jws?" + (isDrow ? "cancelApply" : "createApply"), "datingId=" + activityId + "&" + "l_key=" + loginKey,
                new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        loadingDialog.dismiss();
                        try {
                            // The response must contain an "error" object; err_code 0 or 1 counts
                            // as success. Any other code shows err_msg, and a parse failure leaves
                            // state and counts unchanged.
                            JSONObject error = new JSONObject(response).getJSONObject("error");
                            int errCode = error.getInt("err_code");
                            if (errCode != 0 && errCode != 1) {
                                showToast(error.getString("err_msg"));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // The state is updated locally instead of reloading, e.g. a successful
                        // cancel from APPLIED gives APPLY and lowers applyCount by one.
                        if (isDrow) {// 撤销报名
                            state = STATE_APPLY;
                            applyCount -= 1;
                        } else {// 提交报名
                            state = STATE_APPLIED;
                            applyCount += 1;
                        }
                        updateApplyButton();
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                    }
                }))
            DialogUtil.dismissDialogWithError(context, loadingDialog);
    }

    final void loadDetail() {
        // 包含 人员列表,语音,基本信息等
        BDLocation location = app.getLocation();
        if (location == null) {
            showToast("未获取到位置信息，请稍候再试");
            return;
        }
        if (1 == HttpManage.post(this, "http://app.example:8082/dating/datingService.jws?detail", "datingId=" + activityId + "&"
                        + "l_key=" + loginKey + "&" + "longitude=" + location.getLongitude() + "&latitude="
                        + location.getLatitude(),
                new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        JSONTokener jsonParser = new JSONTokener(response);
                        try {
                            JSONObject json = (JSONObject) jsonParser.nextValue();

                            // Status "1" passes the payload to message 6; any other status shows
                            // error state 2, a parse failure state 3, a network failure state 2,
                            // and a post return of 1 state 1.
                            if ("1".equals(json.getString("status"))) {// 说明返回成功
                                Message msg = handler.obtainMessage(6, json.getJSONObject("obj"));
                                msg.sendToTarget();
                            } else
                                showLoadError(2);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showLoadError(3);
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoadError(2);
                    }
                }))
            showLoadError(1);
    }

    protected void loadComments() {
        // Requests the page given by pageNo and pageSize; the loading dialog is dismissed on both
        // paths because load-more opens one.
        if (1 == HttpManage.post(this, "http://app.example:8082/dating/datingService.jws?commentList", "l_key=" + loginKey + "&"
                        + "datingId=" + activityId + "&" + "page_no=" + pageNo + "&" + "page_size="
                        + pageSize,
                new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (loadingDialog != null) loadingDialog.dismiss();
                        JSONTokener jsonPraser = new JSONTokener(response);

                        try {
                            JSONObject json = (JSONObject) jsonPraser.nextValue();
                            String status = json.getString("status");
                            // A status other than "1" leaves the list as it was, but the content
                            // is still revealed.
                            if ("1".equals(status)) {
                                Message msg = handler.obtainMessage(22, CommentModel.parseData(json));
                                msg.sendToTarget();
                            }
                            showContent();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showLoadError(3);
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (loadingDialog != null) loadingDialog.dismiss();
                        showLoadError(2);
                    }
                }))
            showLoadError(1);
    }

    private View createExpressionPage(int index) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        // Page 1 takes items 0 to 19 and page 2 takes items 20 to the end (15 of the 35). Every
        // page ends with the delete key.
        if (index == 1)
            list.addAll(expressionList.subList(0, 20));
        else if (index == 2)
            list.addAll(expressionList.subList(20, expressionList.size()));

        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    // 文字输入框可见时，才可输入表情
                    if (messageEdit.getVisibility() == View.VISIBLE) {
                        // Expressions are added only while the input box is visible. Delete clears
                        // the box when it holds one character or fewer; otherwise
                        // SmileUtils.delete shortens the text and the cursor moves to the end.
                        if (!"delete_expression".equals(filename)) {
                            messageEdit.append(SmileUtils.replace(AppointDetailActivity.this, filename));
                        } else {
                            if (messageEdit.getText().length() <= 1)
                                messageEdit.setText("");
                            else {
                                CharSequence text = SmileUtils.delete(messageEdit.getText());

                                messageEdit.setText(text);
                                messageEdit.setSelection(text.length());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Supplies the viewer avatar grid; it reads the shared activity context, and each tap opens
     * that person's profile.
     */
    class MyGridAdapter extends BaseAdapter {
        private int itemSize;
        private List<ApplyListModel> _list;
        private LayoutInflater inflater;

        public MyGridAdapter(Context context, List<ApplyListModel> list) {
            // Eight equal cells fit across the screen minus 52dp of margins, e.g. a 1080px screen
            // at density 3 gives (1080 - 156) / 8 = 115px.
            itemSize = (DeviceUtil.getScreenWidth(AppointDetailActivity.this) - DeviceUtil.dpToPx(context, 52.0F)) / 8;
            this.inflater = LayoutInflater.from(context);
            setApplyList(list);
        }

        /**
         * null becomes an empty list, so getCount never has to check for null.
         */
        public void setApplyList(List<ApplyListModel> list) {
            if (list != null) {
                _list = list;
            } else {
                _list = new ArrayList<ApplyListModel>();
            }
        }

        @Override
        public int getCount() {
            // At most eight avatars are shown: 5 items give 5 cells, while 9 or 12 items give 8.
            return _list.size() < 9 ? _list.size() : 8;
        }

        @Override
        public Object getItem(int position) {
            return _list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_appoint_grid, null);
                holder.avatarImage = (RoundAngleImageView) convertView.findViewById(R.id.iv_header);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.avatarImage.getLayoutParams();
                // The avatar height is set only when the view is inflated; recycled views keep it.
                params.height = itemSize;
                holder.avatarImage.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ApplyListModel model = (ApplyListModel) getItem(position);
            // The owner is captured per cell, so each cell's click opens the person in that cell
            // and not the activity owner field.
            final UserModel owner = model.getOwner();
            if (owner != null) {

                try {
                    String photoPath = (String) owner.getUserPhotoCompression().get("100_100");
                    if (TextUtils.isEmpty(photoPath))
                        photoPath = owner.getUserPhoto();
                    holder.avatarImage.setTag("http://images.example" + photoPath);
                    if ("1".equals(owner.getGender())) {
                        Picasso.with(context).load("http://images.example" + photoPath).placeholder(R.drawable.default_avatar_boy).into(holder.avatarImage);
                    } else {
                        Picasso.with(context).load("http://images.example" + photoPath).placeholder(R.drawable.default_avatar_girl).into(holder.avatarImage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent(context, PersonNewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("owner", owner);
                    intent2.putExtras(bundle);
                    startActivity(intent2);

                }
            });
            return convertView;
        }

        class ViewHolder {
            RoundAngleImageView avatarImage;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops whichever voice clip is current, so the activity's audio does not keep playing
        // after the screen leaves the foreground.
        if (ListVoicePlayListener.currentListener != null) {
            ListVoicePlayListener.currentListener.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the comment panel is open only closes the panel; otherwise it is handled as
        // usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEditing) {
            hideCommentInput();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        SystemUtils.hideSoftInput(messageEdit);

        Intent intent = getIntent();

        // RESULT_UPDATED returns RESULT_OK with "isDelete" only after a close, and RESULT_REFRESH
        // sets no result. Any other value returns 333 after a close; otherwise it returns 111 with
        // lookCount and commentCount on the starting intent.
        switch (getIntent().getIntExtra(
                key_come_form_which_activity, 0)) {
            case RESULT_UPDATED:
                if (isDeleted) {
                    intent.putExtra("isDelete", isDeleted);
                    setResult(RESULT_OK, intent);
                }
                break;
            case RESULT_REFRESH:
                break;
            default:
                if (isDeleted) {
                    setResult(333);
                } else {
                    intent.putExtra("lookCount", lookCount);
                    intent.putExtra("commentCount", commentCount);
                    setResult(111, intent);
                }
                break;
        }
        super.finish();
    }

}
