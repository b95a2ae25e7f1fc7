/*
 * Shows one activity's detail screen and lets the user favorite it, apply or cancel, share it,
 * chat with the organiser, open its map point and comment with emoticons. onCreate builds the
 * comment adapter, finds the views, wires the listeners and calls fetchDetail. fetchDetail parses
 * the server reply and passes it to showActivity, which fills the views and then loads the web
 * body and the first comment page. Most state is kept in shared fields: activityId and loginKey go
 * into every request, applied and favorited drive the buttons, and commentCount with pageNo and
 * pageSize drives paging. The comment adapter posts to the handler field to start replies, and
 * onClick dispatches clicks by view id.
 */
package com.altavio.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.IntentUtil;
import com.zalnovia.activitys.ChatActivity;
import com.zalnovia.adapter.ExpressionAdapter;
import com.zalnovia.utils.SmileUtils;
import com.zalnovia.widget.ExpandGridView;
import com.zalnovia.widget.PasteEditText;
import com.altavio.R;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.adapters.BasePagerAdapter;
import com.altavio.adapters.CommentAdapter;
import com.altavio.components.ListViewForScrollView;
import com.altavio.components.ListViewForScrollView.IFooterClickListener;
import com.altavio.components.RoundImageView;
import com.altavio.indicator.CirclePageIndicator;
import com.altavio.models.ActivitiesModel;
import com.altavio.models.ActivityCommentModel;
import com.altavio.models.UserModel;
import com.altavio.share.SocialShareContent;
import com.altavio.share.SocialShareUMeng;
import com.altavio.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the click listener for most views in bindClickListeners, so onClick tells them
 * apart by view id.
 */
@Deprecated
public class AcDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;

    private TextView subjectView;

    private TextView subtitleView;

    private TextView peopleCountView;

    private TextView contentView;

    private TextView addressView;

    private TextView costView;

    private LinearLayout shareLayout;

    private LinearLayout commentLayout;

    LinearLayout addressLayout;

    // 三块布局
    private LinearLayout commentsLayout;

    private LinearLayout allDetailLayout;

    private LinearLayout allCommentLayout;

    private ImageView imageView;

    private ImageView applyImage;

    private RoundImageView headerImage;

    private WebView webView;

    TextView commentCountView;

    private TextView userNameView;

    private TextView peopleLimitView;

    private LinearLayout applyLayout;

    // Tab布局使用
    RadioButton commentRadio;

    private RadioButton detailRadio;

    LinearLayout detailLayout;

    private LinearLayout editLayout;

    LinearLayout faceLayout;

    ImageButton favoriteButton;

    LinearLayout bottomLayout;

    TextView noCommentView;

    Button callButton;

    LinearLayout loadingLayout;

    ImageView loadingImage;

    TextView descText;

    /**
     * Model passed in the Intent under "ac"; when present, it is shown at once, before the server
     * reply arrives.
     */
    private ActivitiesModel activityModel;

    // 编辑部分控件
    TextView sendText;

    PasteEditText messageEdit;

    CheckBox emoticonCheck;

    View editPanel;

    private ViewPager viewPager;

    private List<String> expressions;

    /**
     * First read from the "id" extra and replaced by the passed model's id when "ac" is given;
     * sent as activityId in every request.
     */
    private String activityId;

    private String userPhoto;

    /**
     * Sent as l_key; it may be empty for a guest, and it is re-read in onResume so a login made on
     * another screen takes effect on return.
     */
    private String loginKey;

    private String endLatitude;

    private String endLongitude;

    /**
     * "latitude,longitude" text built in showActivity and sent to the map screen as its "lat"
     * extra.
     */
    private String endLocation;

    private String endAddress;

    private String subject;

    private TextView applyText;

    /**
     * Last model passed to showActivity; it is null until then, and share and chat return early
     * while it is null.
     */
    ActivitiesModel activity;

    private SocialShareUMeng shareHelper;

    boolean pendingFlag = false;

    int pendingCount;

    // 用于评论列表框的显示
    CommentAdapter commentAdapter;

    ListViewForScrollView commentListView;

    ScrollView scrollView;

    /**
     * True while the edit panel replaces the bottom bar; the back key and any touch on the scroll
     * view close the editor while it is set.
     */
    boolean inCommentMode = false;

    /**
     * Organiser passed to the profile screen on an avatar tap; null until a model has been shown.
     */
    UserModel owner;

    private ProgressDialog progressDialog = null;

    /**
     * 记录回复评论的用户ID 无回复对象时ID为空; 针对活动评论,回复评论时ID对应我
     */
    String replyUserId = "";

    /**
     * 评论内容
     */
    private String commentContent = "";

    /**
     * 参与人数
     */
    private String peopleCount = "";

    // 是否已报名
    boolean applied = false;

    /**
     * Total comments according to the server, plus one for each successful submit; compared with
     * pageNo * pageSize to decide whether more pages exist.
     */
    int commentCount = 0;

    // 参与方式, 0 为约伴
    private int joinType = 0;

    // 是否已收藏
    boolean favorited = false;

    /**
     * CommentAdapter receives this handler in onCreate and posts reply requests to it; the comment
     * click also uses it to delay scrolling.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new AcDetailActivity$1(this);

    @Override
    protected void onPause() {
        // 隐藏输入法面板
        SystemUtils.hideKeyboard(messageEdit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a login or logout done while this screen was hidden.
        loginKey = application.getUserModel().getKey();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // The adapter must exist before initViews, which attaches it to the comment list.
        commentAdapter = new CommentAdapter(AcDetailActivity.this, handler, 1);
        // Read before fetchDetail, which sends it with the detail request.
        loginKey = application.getUserModel().getKey();
        // 初始化界面
        initViews();
        // Listeners are bound only after initViews has looked up the views; reversing these calls
        // would dereference null views.
        bindClickListeners();
        fetchDetail();
    }

    private void bindClickListeners() {
        shareLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        commentsLayout.setOnClickListener(this);
        callButton.setOnClickListener(this);
        loadingLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        sendText.setOnClickListener(this);
        applyLayout.setOnClickListener(this);
        favoriteButton.setOnClickListener(this); // 收藏或取消收藏

        titleLeftView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // 设置页脚点击监听
        commentListView.setFooterClickListener(new IFooterClickListener() {

            @Override
            public void onFooterClick() {
                if (commentCount <= pageNo * pageSize) {
                    commentListView.hideFooterView();
                    commentListView.setLoadFinishFlag(true);
                } else {
                    commentListView.showFooterLoadingView();
                }
                pageNo++;
                loadComments();
            }
        });

        // Any touch on the page closes the open editor; returning false lets the scroll view still
        // handle the touch.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (inCommentMode) {
                    hideCommentEditor();
                }
                return false;
            }
        });

        messageEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is not trimmed here, so text made only of spaces still enables the send
                // button.
                if (s.length() > 0) {
                    sendText.setEnabled(true);
                } else {
                    sendText.setEnabled(false);
                }
            }
        });

        // Tapping the text field means typing, so the emoticon panel is closed and its toggle
        // reset.
        messageEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                faceLayout.setVisibility(View.GONE);
                emoticonCheck.setChecked(false);
            }
        });

        // The emoticon panel and the keyboard are not shown together: checking the box hides the
        // keyboard, and unchecking only hides the panel.
        emoticonCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    faceLayout.setVisibility(View.VISIBLE);
                    SystemUtils.hideKeyboard(messageEdit);
                } else {
                    faceLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reverses showCommentEditor: it brings the bottom bar back and closes the keyboard, but
     * leaves the typed text in place.
     */
    final void hideCommentEditor() {
        editPanel.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        inCommentMode = false;
        SystemUtils.hideKeyboard(messageEdit);
        inCommentMode = false;
    }

    private void initViews() {
        setTitleText(R.string.activity_detail);

        scrollView = (ScrollView) findViewById(R.id.sv_content);
        favoriteButton = (ImageButton) findViewById(R.id.ib_right);
        favoriteButton.setImageResource(R.drawable.like_selector);

        titleView = (TextView) findViewById(R.id.tv_title);
        subjectView = (TextView) findViewById(R.id.tv_title1);
        subtitleView = (TextView) findViewById(R.id.tv_title2);
        peopleCountView = (TextView) findViewById(R.id.tv_people);

        contentView = (TextView) findViewById(R.id.tv_content);
        addressView = (TextView) findViewById(R.id.tv_address);
        costView = (TextView) findViewById(R.id.tv_cost);
        noCommentView = (TextView) findViewById(R.id.tv_no_comment);

        peopleLimitView = (TextView) findViewById(R.id.tv_people_limit);

        userNameView = (TextView) findViewById(R.id.tv_name);
        commentCountView = (TextView) findViewById(R.id.tv_comment_num);

        applyText = (TextView) findViewById(R.id.cb_apply);

        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);

        commentsLayout = (LinearLayout) findViewById(R.id.ll_comments);
        allCommentLayout = (LinearLayout) findViewById(R.id.ll_all_comment);
        allDetailLayout = (LinearLayout) findViewById(R.id.ll_all_detail);

        detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
        applyLayout = (LinearLayout) findViewById(R.id.ll_apply);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);

        imageView = (ImageView) findViewById(R.id.iv_image);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = screenWidth;
        // The image keeps a 5:3 ratio to the screen width; e.g. a width of 1080 gives a height of
        // 648.
        layoutParams.height = (int) (screenWidth * 3 / 5 + 0.5f);
        imageView.setLayoutParams(layoutParams);

        applyImage = (ImageView) findViewById(R.id.iv_apply);

        detailRadio = (RadioButton) findViewById(R.id.rb_detail);
        commentRadio = (RadioButton) findViewById(R.id.rb_comment);

        headerImage = (RoundImageView) findViewById(R.id.iv_header);
        webView = (WebView) findViewById(R.id.web_content);
        callButton = (Button) findViewById(R.id.bt_call);
        // The screen opens on the detail tab; the comment tab is selected only by a click.
        detailRadio.setChecked(true);

        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        descText = (TextView) findViewById(R.id.tv_desc);

        // 添加footerView
        commentListView = (ListViewForScrollView) findViewById(R.id.lv_comment);
        // Keeps the nested list from taking focus inside the scroll view.
        commentListView.setFocusable(false);
        // The footer is created here but hidden until the footer click logic shows it for paging.
        commentListView.initFooter();
        commentListView.setAdapter(commentAdapter);
        commentListView.hideFooter();

        // 表情部分
        editPanel = findViewById(R.id.ll_edit);
        editLayout = (LinearLayout) findViewById(R.id.edittext_layout);
        /**
         * 发表评论
         */
        sendText = (TextView) findViewById(R.id.tv_pop_send);
        messageEdit = (PasteEditText) findViewById(R.id.et_sendmessage);

        // 表情选择布局
        faceLayout = (LinearLayout) findViewById(R.id.ll_faceView);
        emoticonCheck = (CheckBox) findViewById(R.id.cb_emoticons);
        // 表情显示
        viewPager = (ViewPager) findViewById(R.id.vPager);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        // Together these lines let the comment box wrap onto up to three lines, with text starting
        // at the top.
        messageEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageEdit.setGravity(Gravity.TOP);
        messageEdit.setSingleLine(false);
        messageEdit.setMaxLines(3);
        messageEdit.setHorizontallyScrolling(false);
        // Send starts disabled and is switched by the text watcher in bindClickListeners.
        sendText.setEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Cached content is used first here; showActivity switches to no-cache just before it
        // loads the activity page.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setFocusable(false);
        webView.setWebViewClient(new LetoClient());

        /**
         * 表情选择布局，共两页
         */
        expressions = SmileUtils.getExpressionRes(35);
        List<View> views = new ArrayList<View>();
        View gv1 = createExpressionPage(1);
        View gv2 = createExpressionPage(2);
        views.add(gv1);
        views.add(gv2);
        viewPager.setAdapter(new BasePagerAdapter(views));
        indicator.setViewPager(viewPager);

        activityId = getIntent().getStringExtra("id");

        userPhoto = getIntent().getStringExtra("userPhoto");
        // The avatar from the caller is shown early; showActivity replaces it once a model
        // arrives.
        if (!TextUtils.isEmpty(userPhoto)) {
            BitmapManage.getInstance(context).loadImage("http://images.example" + userPhoto, headerImage);
        }

        activityModel = (ActivitiesModel) getIntent().getSerializableExtra("ac");
        // A passed model is shown without comments; fetchDetail still runs from onCreate and shows
        // the server copy with comments.
        if (activityModel != null) {
            loadingLayout.setVisibility(View.GONE);
            activityId = activityModel.getId();
            showActivity(activityModel, false);
        }

        Log.i("id", activityId + "sb");
    }

    @Override
    public void onClick(View view) {
        // Every click routed here closes the keyboard first, including the send click.
        SystemUtils.hideKeyboard(messageEdit);
        switch (view.getId()) {
        // The loading area also serves as a retry button after a failed or blocked load.
        case R.id.ll_loading:
            fetchDetail();
            break;

        // 头像
        case R.id.iv_header:
            Intent intent = new Intent(context, PersonNewActivity.class);
            Bundle bundle = new Bundle();
            // owner is still null if the detail has not loaded yet, and the profile screen then
            // receives a null extra.
            bundle.putSerializable("owner", owner);
            intent.putExtras(bundle);
            startActivity(intent);
            break;

        case R.id.ll_apply: // 报名、取消报名
            // Guests are sent to login instead of applying; the same key check guards comment,
            // call and favorite.
            if (TextUtils.isEmpty(getLoginUser().getKey())) {
                IntentUtil.start(context, LoginNewActivity.class);
                return;
            }
            // joinType 0 hands the whole flow to the companion screen with the count, address and
            // subject from showActivity; any other type asks for confirmation, then applyActivity
            // toggles the state.
            if (joinType == 0) {
                Intent intent1 = new Intent(context, YueBanActivity.class);
                intent1.putExtra("id", activityId);
                intent1.putExtra("people", peopleCount);
                Log.i("people1", peopleCount);
                intent1.putExtra("endAddress", endAddress);
                intent1.putExtra("subject", subject);
                startActivity(intent1);
            } else {
                if (applied) {
                    showConfirmDialog(R.string.sure_apply, R.string.sure_cancel_apply,
                            new AcDetailActivity$10(this), false);

                } else {
                    showConfirmDialog(R.string.sure_apply, R.string.sure_join_act,
                            new AcDetailActivity$11(this), false);
                }
            }
            break;

        case R.id.ll_comment:
            if (TextUtils.isEmpty(getLoginUser().getKey())) {
                IntentUtil.start(context, LoginNewActivity.class);
                return;
            }
            // 加入评论
            commentRadio.setChecked(true);
            detailRadio.setChecked(false);
            allDetailLayout.setVisibility(View.GONE);
            allCommentLayout.setVisibility(View.VISIBLE);
            replyUserId = ""; // 无回应对象
            showCommentEditor();
            // The scroll to the bottom is delayed 300 ms so that it runs after the editor has been
            // shown.
            handler.postDelayed(new Runnable() {
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 300);
            break;

        case R.id.ll_detail: // 切换详情显示模式
            commentRadio.setChecked(false);
            detailRadio.setChecked(true);
            allDetailLayout.setVisibility(View.VISIBLE);
            allCommentLayout.setVisibility(View.GONE);
            break;

        case R.id.ll_comments: // 切换显示模式
            commentRadio.setChecked(true);
            detailRadio.setChecked(false);
            allDetailLayout.setVisibility(View.GONE);
            allCommentLayout.setVisibility(View.VISIBLE);
            break;

        case R.id.bt_call: // 联系发起人
            if (TextUtils.isEmpty(getLoginUser().getKey())) {
                IntentUtil.start(context, LoginNewActivity.class);
                return;
            }
            // Chat needs the organiser's login name, which only exists after a model has been
            // shown.
            if (activity == null) {
                return;
            }
            String rongUserId = activity.getLoginName();
            ChatActivity.startChat(AcDetailActivity.this, rongUserId, activity.getUserName());
            break;

        case R.id.ll_address:
            // 显示地图详情
            Intent intent0 = new Intent(context, ShowPointActivity.class);
            intent0.putExtra("searchType", 6);
            intent0.putExtra("address", endAddress);
            intent0.putExtra("lat", endLocation);
            startActivity(intent0);
            break;

        case R.id.ll_share:
            showShareDialog();
            break;

        /**
         * 发送评论信息
         */
        case R.id.tv_pop_send:
            // commentContent must be set before submitComment, which reads this field rather than
            // the text box.
            commentContent = messageEdit.getText().toString().trim();
            submitComment();
            hideCommentEditor();
            break;

        case R.id.ib_right:
            if (TextUtils.isEmpty(getLoginUser().getKey())) {
                IntentUtil.start(context, LoginNewActivity.class);
                return;
            }
            // Cancelling needs confirmation, but adding happens at once; the button is disabled
            // until the response listener or the error listener re-enables it.
            if (favorited) {
                showConfirmDialog(R.string.cancel_care, R.string.sure_cancel_like, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelFavorite();
                    }
                }, false);
            } else {
                this.addFavorite();
                favoriteButton.setEnabled(false);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the editor is open, back only closes it; the event is consumed so the screen
            // stays open.
            if (inCommentMode) {
                hideCommentEditor();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends activityId and l_key to the favorite endpoint; the response is handled by
     * AcDetailActivity$12, and a transport error re-enables the button and shows a failure dialog.
     */
    private void addFavorite() {
        String url = "http://appb.example:8082/activity2/activityService.jws?collectionActivityFavorite";
        StringBuilder builder = new StringBuilder();
        builder.append("activityId=").append(activityId).append("&l_key=").append(loginKey);
        int result = HttpManage.request(this, url, builder.toString(), new AcDetailActivity$12(this),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        favoriteButton.setEnabled(true);
                        DialogUtil.showRequestFailed(context, loadingDialog);
                    }
                });
        // A return of 1 from HttpManage.request is handled as no network and gets its own dialog.
        if (result == 1) {
            DialogUtil.showNetworkUnavailable(context, loadingDialog);
        }
    }

    /**
     * Mirror of addFavorite for removal: on err_code 0 or 1 it clears favorited, restores the
     * plain icon and lowers the user's favorite count by one, e.g. 5 becomes "4".
     */
    protected void cancelFavorite() {
        String url = "http://appb.example:8082/activity2/activityService.jws?deleteActivityFavorite";
        StringBuilder builder = new StringBuilder();
        builder.append("activityId=").append(activityId).append("&l_key=").append(loginKey);
        int result = HttpManage.request(this, url, builder.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    try {
                        JSONObject errorData = new JSONObject(result).getJSONObject("error");
                        int errorCode = errorData.getInt("err_code");
                        String errorMsg = errorData.getString("err_msg");
                        // err_code 为 0 或 1 时均视为成功
                        if (errorCode == 0 || errorCode == 1) {
                            favorited = false;
                            showToast("取消收藏成功");
                            favoriteButton.setImageResource(R.drawable.titlebar_icon_collection_nor);
                            int recommendLikeCount = getLoginUser().getActivityFavoriteCount();
                            getLoginUser().setActivityFavoriteCount(recommendLikeCount - 1 + "");
                        } else {
                            DialogUtil.showError(context, loadingDialog, errorMsg);
                        }
                    } catch (JSONException e) {
                        DialogUtil.showRequestFailed(context, loadingDialog);
                    }
                } else {
                    DialogUtil.showRequestFailed(context, loadingDialog);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.showRequestFailed(context, loadingDialog);
            }
        });
        if (result == 1) {
            DialogUtil.showNetworkUnavailable(context, loadingDialog);
        }
    }

    /**
     * 报名参加活动
     */
    final void applyActivity() {
        // loadingDialog is set before the request so the dialog helpers in the callbacks can refer
        // to it.
        loadingDialog = DialogUtil.showProgress(this, "提交中…");
        // The endpoint follows the current state, e.g. applied false sends "apply", and a success
        // then flips applied to true and the button to its cancel look.
        String url = "http://appb.example:8082/activity2/activityService.jws?" + (applied ? "cancelApply" : "apply");
        StringBuilder builder = new StringBuilder();
        builder.append("activityId=").append(activityId).append("&l_key=").append(loginKey);

        int result = HttpManage.request(this, url, builder.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    try {
                        JSONObject errorData = new JSONObject(result).getJSONObject("error");
                        int errorCode = errorData.getInt("err_code");
                        String errorMsg = errorData.getString("err_msg");
                        // err_code 为 0 或 1 时均视为成功
                        if (errorCode == 0 || errorCode == 1) {
                            // State is flipped only after the server confirms, so a failed request
                            // leaves the button as it was.
                            applied = !applied;
                            updateApplyButton();
                            showToast(applied ? "报名成功" : "取消成功");
                        } else {
                            DialogUtil.showError(context, loadingDialog, errorMsg);
                        }
                    } catch (JSONException e) {
                        DialogUtil.showRequestFailed(context, loadingDialog);
                    }
                } else {
                    DialogUtil.showRequestFailed(context, loadingDialog);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.showRequestFailed(context, loadingDialog);
            }
        });

        if (result == 1) {
            DialogUtil.showNetworkUnavailable(context, loadingDialog);
        }
    }

    /**
     * 更改报名按钮状态
     */
    final void updateApplyButton() {
        // Only called for join types other than 0; the companion type keeps its own label set in
        // showActivity.
        if (applied) {
            applyText.setText(getString(R.string.cancel_apply));
            applyImage.setImageResource(R.drawable.yh_bt_icon_cancel_applicants_nor);
        } else {
            applyImage.setImageResource(R.drawable.yh_bt_icon_applicants_nor);
            applyText.setText(getString(R.string.apply));
        }
    }

    private void showShareDialog() {
        if (activity == null) {
            return;
        }
        // The share content is built on the first share and reused, so later shares keep the
        // subject and image from that moment.
        if (shareHelper == null) {
            SocialShareContent content = new SocialShareContent();
            if (activity.getImagesCompression() != null && activity.getImagesCompression().size() > 0) {
                // Uses the "0_300" entry of the first compressed image map, when the list is
                // non-empty.
                content.setImageUrl("http://images.example" + activity.getImagesCompression().get(0).get("0_300"));
            }
            content.setTitle("行云周边活动");
            content.setText("关注活动(" + activity.getSubject() + ")");
            content.setTargetUrl("http://contents.example/services/act/?id=" + activityId);
            shareHelper = new SocialShareUMeng(this, content);
        }
        shareHelper.openShare();
    }

    /***
     * 获取活动详情
     * 
     */
    private void fetchDetail() {
        // The loading area is shown before anything else, so each exit below replaces it with a
        // message or hides it.
        DialogUtil.showLoading(loadingLayout, descText, loadingImage);
        BDLocation location = application.getLocation();
        // Without a device location, no request is sent; the loading area shows a retry message,
        // and tapping it calls this method again.
        if (null == location) {
            DialogUtil.showStateMessage(loadingLayout, descText, loadingImage, "未获取到位置信息，请稍候再试");
            return;
        }
        String url = "http://appb.example:8082/activity2/activityService.jws?getActivity";
        StringBuilder builder = new StringBuilder();
        builder.append("l_key=").append(loginKey).append("&activityId=").append(activityId).append("&longitude=")
                .append(location.getLongitude()).append("&latitude=").append(location.getLatitude());
        int result = HttpManage.request(this, url, builder.toString(), new Response.Listener<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    // The reply is parsed with fastjson into Pager; an "error" entry in its data
                    // map means failure, whatever else the map holds.
                    Pager page = JSON.parseObject(result, Pager.class);
                    Object data = page.getData().get("error");
                    if (null != data) {
                        Map<String, String> errorMap = (Map<String, String>) data;
                        DialogUtil.showStateMessage(loadingLayout, descText, loadingImage, errorMap.get("err_msg"));
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        // Address and call buttons are re-enabled here because an earlier
                        // no-network attempt may have disabled them.
                        addressLayout.setEnabled(true);
                        callButton.setEnabled(true);
                        data = page.getData().get("activity");
                        if (null != data) {
                            // The generic map is written back to JSON and parsed again to turn it
                            // into a typed ActivitiesModel.
                            ActivitiesModel activitiesModel = JSON.parseObject(JSON.toJSONString(data),
                                    ActivitiesModel.class);
                            showActivity(activitiesModel, true);
                        }
                    }
                } else {
                    DialogUtil.showLoadFailed(loadingLayout, descText, loadingImage);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.showLoadFailed(loadingLayout, descText, loadingImage);
            }
        });
        if (result == 1) {
            // With no network, the loading area shows a failure, and the address and call buttons
            // are disabled until a later load succeeds.
            DialogUtil.showLoadFailed(loadingLayout, descText, loadingImage);
            showToast("获取数据失败,请检查网络");
            addressLayout.setEnabled(false);
            callButton.setEnabled(false);
        }
    }

    // 加载评论列表
    @SuppressWarnings("unchecked")
    protected void loadComments() {
        String url = "http://appb.example:8082/activity2/activityService.jws?activityCommentList";
        StringBuilder builder = new StringBuilder();
        builder.append("l_key=").append(loginKey).append("&activityId=").append(activityId).append("&page_no=")
                .append(pageNo).append("&page_size=").append(pageSize);
        HttpManage.request(this, url, builder.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    Pager page = JSON.parseObject(result, Pager.class);
                    Object data = page.getData().get("error");
                    if (null != data) {
                        Map<String, String> errorMap = (Map<String, String>) data;
                        showToast(errorMap.get("err_msg"));
                    } else {
                        List<Object> listData = (List<Object>) page.getData().get("comment");
                        // An empty page leaves the list and the "no comment" view unchanged.
                        int itemCount = listData.size();
                        if (itemCount > 0) {
                            noCommentView.setVisibility(View.GONE);
                            List<ActivityCommentModel> list = JSON.parseArray(JSON.toJSONString(listData),
                                    ActivityCommentModel.class);
                            // The adapter receives the current total as text along with the new
                            // items.
                            commentAdapter.setCount(commentCount + "");
                            commentAdapter.addList(list);
                            commentAdapter.notifyDataSetChanged();
                            // 实现自动隐藏
                            if (itemCount < pageSize) {
                                if (itemCount > 6) {
                                    commentListView.hideFooterView();
                                    commentListView.setLoadFinishFlag(true);
                                }
                            }
                        }
                    }
                } else {
                    showToast("获取数据失败,请检查网络");
                }
                // The refresh indicator is stopped on every outcome, including errors and empty
                // pages.
                commentListView.stopRefreshAction();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commentListView.stopRefreshAction();
            }
        });
    }

    /**
     * 显示活动信息
     * 
     * @param model
     * @param loadComment
     *            is load comment or not;
     */
    private void showActivity(ActivitiesModel model, boolean loadComment) {
        activity = model;
        owner = model.getOwner();
        joinType = model.getJoinType();
        String imageUrl = null;
        // The main image is taken from the "0_300" entry of the first compressed image; with none,
        // a null URL is passed and the placeholder drawable is used.
        if (null != model.getImagesCompression() && model.getImagesCompression().size() > 0) {
            imageUrl = "http://images.example" + model.getImagesCompression().get(0).get("0_300");
        }
        imageView.setTag(imageUrl);
        FileUtils.loadImage(imageView, imageUrl, FileUtils.displayOptions(R.drawable.moren_pic_300_300));

        // Prefers the "100_100" compressed avatar and falls back to the full photo when that entry
        // is empty or missing.
        String photo = model.getUserPhotoCompression().get("100_100");
        if (TextUtils.isEmpty(photo)) {
            photo = model.getUserPhoto();
        }
        headerImage.setTag("http://images.example" + photo);
        // Gender "1" uses the boy placeholder; any other value, including null, uses the girl
        // placeholder.
        if ("1".equals(model.getGender())) {
            FileUtils.loadImage(headerImage, "http://images.example" + photo,
                    FileUtils.displayOptions(R.drawable.default_avatar_boy));
        } else {
            FileUtils.loadImage(headerImage, "http://images.example" + photo,
                    FileUtils.displayOptions(R.drawable.default_avatar_girl));
        }
        subject = model.getSubject();
        userNameView.setText(model.getUserName());
        subjectView.setText(subject);
        subtitleView.setText(model.getSubtitle());
        peopleCount = model.getDatingCount();
        peopleCountView.setText(peopleCount + "人参加");
        contentView.setText(model.getContent());
        addressView.setText(model.getEndAddress());
        costView.setText(model.getFeeDescription());
        peopleLimitView.setText(model.getNumber());
        commentCountView.setText("共" + model.getCommentCount() + "条评论");
        commentCount = model.getCommentCount();
        endLatitude = model.getEndAddressLatitude();
        endLongitude = model.getEndAddressLongitude();
        // E.g. latitude "30.25" and longitude "120.16" give "30.25,120.16".
        endLocation = endLatitude + "," + endLongitude;
        endAddress = model.getEndAddress();
        // Only the values 0 and 1 change favorited; any other value leaves the previous state and
        // icon.
        int isCollection = model.getIsCollection();
        if (isCollection == 0) {
            favoriteButton.setImageResource(R.drawable.titlebar_icon_collection_nor);
            favorited = false;
        } else if (1 == isCollection) {
            favoriteButton.setImageResource(R.drawable.titlebar_icon_collection_hl);
            favorited = true;
        }
        // 处理报名勾选
        int activityApplicants = model.getActivityApplicants();
        // For joinType 0 only the label is set; applied and the button image are left unchanged.
        if (joinType == 0) {
            applyText.setText("约伴");
        } else {
            applyText.setText("报名");
            if (1 == activityApplicants) {
                applied = true;
            } else {
                applied = false;
            }
            updateApplyButton();
        }
        Log.i("hasApply", activityApplicants + "");
        if (loadComment) {
            // Bypasses the cache so the activity page is fetched fresh whenever server data is
            // shown.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.loadUrl("http://contents.example/activity/?id=" + activityId);
            // A count of 0 skips the request, and the list stays empty.
            if (activity.getCommentCount() > 0) {
                // 加载评论列表
                loadComments();
            }
        }
    }

    /**
     * webView设置
     * 
     */
    private class LetoClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * After 50 ms on a Timer thread, it switches the WebView back to cache-first and reloads the
     * page.
     */
    private void scheduleDelayedTask() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.reload();
            }
        }, 50);
    }

    /**
     * 
     * 显示评论框
     * ***************评论模块*******************************************************
     */
    final void showCommentEditor() {
        bottomLayout.setVisibility(View.GONE);
        messageEdit.setText("");
        messageEdit.setHint(getString(R.string.hint_add_comment));
        // Unchecking the box also hides the emoticon panel through its listener, so the keyboard
        // is the only input shown.
        emoticonCheck.setChecked(false);
        editPanel.setVisibility(View.VISIBLE);
        editLayout.requestFocus();
        SystemUtils.showKeyboard(messageEdit);
        inCommentMode = true;
    }

    /**
     * 评论信息提交
     */
    private void submitComment() {
        loadingDialog = DialogUtil.showProgress(AcDetailActivity.this, "提交中…");
        // Line breaks are removed after the trim in onClick, so a comment with several lines is
        // sent as one line.
        commentContent = commentContent.replaceAll("\n", "");
        commentContent = commentContent.replaceAll("\r", "");
        String url = "http://appb.example:8082/activity2/activityService.jws?createActivityComment";
        StringBuilder builder = new StringBuilder();
        // Only the content is URL-encoded; replyUserId is appended as it is and is empty for a
        // plain comment.
        builder.append("activityId=").append(activityId).append("&l_key=").append(loginKey).append("&content=")
                .append(Uri.encode(commentContent)).append("&replyUserId=").append(replyUserId);

        int result = HttpManage.request(this, url, builder.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    try {
                        JSONObject errorData = new JSONObject(result).getJSONObject("error");
                        int errorCode = errorData.getInt("err_code");
                        // err_code 为 0 或 1 时均视为成功
                        if (errorCode == 0 || errorCode == 1) {
                            // A success restarts the list from page 0, so the new comment is
                            // fetched along with the others, e.g. a count of 5 now shows 6.
                            commentCount++;
                            commentAdapter.clearList();
                            pageNo = 0;
                            commentAdapter.notifyDataSetChanged();
                            commentCountView.setText("共" + commentCount + "条评论");
                            loadComments();
                            noCommentView.setVisibility(View.GONE);
                            showToast("提交成功");
                        } else {
                            DialogUtil.showError(context, loadingDialog, errorData.getString("err_msg"));
                        }
                    } catch (JSONException e) {
                        DialogUtil.showRequestFailed(context, loadingDialog);
                    }
                } else {
                    DialogUtil.showRequestFailed(context, loadingDialog);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.showRequestFailed(context, loadingDialog);
            }
        });

        if (result == 1) {
            DialogUtil.showNetworkUnavailable(context, loadingDialog);
        }
    }

    /**
     * 表情创建table
     * 
     * @param page
     * @return
     */
    private View createExpressionPage(int page) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (page == 1) {
            list.addAll(expressions.subList(0, 20));
        } else if (page == 2) {
            list.addAll(expressions.subList(20, expressions.size()));
        }
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    if (!"delete_expression".equals(filename)) { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class<?> cl = Class.forName("com.zalnovia.utils.SmileUtils");
                        // The clicked name is looked up as a public static field of SmileUtils;
                        // its value is turned into styled text and appended at the end of the box.
                        Field field = cl.getField(filename);
                        messageEdit.append(SmileUtils.getSmiledText(AcDetailActivity.this,
                                (String) field.get(null)));
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(messageEdit.getText())) {
                            // Deleting works backwards from the cursor; at position 0 nothing is
                            // removed.
                            int selectionStart = messageEdit.getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0) {
                                String body = messageEdit.getText().toString();
                                String tempStr = body.substring(0, selectionStart);
                                int i = tempStr.lastIndexOf("["); // 获取最后一个表情的位置
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i, selectionStart);
                                    // E.g. text "ab[x]" with the cursor at 5: the last '[' is at
                                    // 2, so the whole "[x]" is removed if SmileUtils knows it as a
                                    // key; otherwise only the character at index 4 is removed.
                                    if (SmileUtils.containsKey(cs.toString()))
                                        messageEdit.getEditableText().delete(i, selectionStart);
                                    else
                                        messageEdit.getEditableText().delete(selectionStart - 1, selectionStart);
                                } else {
                                    messageEdit.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

            }
        });
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
