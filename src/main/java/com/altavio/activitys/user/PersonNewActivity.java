/*
 * Shows a user's profile page, either the signed-in user's own or another user's, picked by an
 * "otherUserId" extra or a serialized "owner" UserModel. onCreate wires up the views and
 * listeners. onStart and returning child screens call loadUserInfo, and the UserModel parsed from
 * its JSON is spread by bindUser over the text views, label groups, photo strip, car block and
 * appointment block. For another user, a top menu and a bottom bar offer follow, unfollow,
 * blacklist toggling, reporting and chat; each sends a request and then updates the shared isCared
 * and isBlack flags. Scrolling fades and pins the top button bar, and finish returns those flags
 * or a change flag to the caller, depending on where the page was opened from.
 */
package com.altavio.activitys.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.StringUtil;
import com.zalnovia.activitys.ChatActivity;
import com.altavio.R;
import com.altavio.activitys.HerAppointActivity;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.activitys.MyNewStateActivity;
import com.altavio.adapters.SimpleImageAdapter;
import com.altavio.components.AutoNextLineLinearLayout;
import com.altavio.components.HorizontalListView;
import com.altavio.components.JScrollView;
import com.altavio.components.JScrollView.OnScrollListener;
import com.altavio.components.ListPopCenter;
import com.altavio.components.dialog.ShowImgDialog;
import com.altavio.components.myview.NewStateSimpleView;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.ActivitiesModel;
import com.altavio.models.CarModel;
import com.altavio.models.LastBlogImagesModel;
import com.altavio.models.UserModel;
import com.altavio.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click handler for the profile buttons and its own scroll listener for
 * the JScrollView, so both kinds of event land in onClick and onScroll below.
 */
public class PersonNewActivity extends BaseActivity implements OnClickListener, OnScrollListener {

    /**
     * Intent extra key read in onCreate; its int value picks which result finish sends back. If
     * the extra is missing the value is 0, which falls into finish's default branch.
     */
    public static final String EXTRA_COME_FROM = "key_come_from_which_activity";

    /**
     * Origin values for EXTRA_COME_FROM. FROM_CARE makes finish return the follow and blacklist
     * flags; FROM_BLACK returns a result only while the user is still blacklisted.
     */
    public static final int FROM_CARE = 1;
    public static final int FROM_BLACK = 2;

    private TextView girlAgeText;

    private TextView constellationText;

    private TextView signText;

    private TextView distanceText;

    private TextView jobText;

    private TextView emotionText;

    private TextView addressText;

    private TextView birthCityText;

    private TextView salaryText;

    private TextView appointSexText;

    private TextView carSexText;

    private LinearLayout labelsLayout;

    /**
     * Id of the signed-in user, read from the session in initViews; isOtherUser and loadUserInfo
     * compare it with otherUserId, so it must be set before either runs.
     */
    private String myUserId;

    /**
     * Session key of the signed-in user, sent as l_key on the profile, follow and unfollow
     * requests.
     */
    private String myKey;

    /**
     * Id of the profile owner, taken from the intent. When it is empty or equals myUserId, the
     * page shows the signed-in user's own profile.
     */
    private String otherUserId;

    LinearLayout loadingLayout;
    TextView descText;
    ImageView loadingImage;
    ImageView backgroundImage;

    private ImageView appointImage;

    private LinearLayout addFriendLayout;

    private LinearLayout contactLayout;

    private LinearLayout carInfoLayout;

    private LinearLayout appointLayout;

    RelativeLayout bottomLayout;

    private int comeFromActivity;

    JScrollView scrollView;

    /**
     * Top bar holding the back and more buttons. onScroll changes its background alpha and moves
     * it, and it never sits higher than btnsScrollView's top.
     */
    private FrameLayout btnsHoldLayout;

    private View btnsScrollView;

    private RelativeLayout moreLayout;

    private RelativeLayout backLayout;

    /**
     * Relative photo path chosen by bindUser and appended to the image host, both for the round
     * header and for the blurred background.
     */
    String photoUrl;

    BitmapManage bitmapManage;

    private View splitView;

    /**
     * The profile currently shown; null until bindUser runs. The follow, unfollow, chat and
     * state-view actions read its id and names.
     */
    private UserModel user;

    /**
     * Reason text sent by submitReport. An empty value means a plain blacklist toggle, a non-empty
     * value means a report, and the response handler tells the two apart this way.
     */
    String reportContent;

    private TextView appointContentText;

    private TextView titleText;

    /**
     * Latest appointment of the profile owner, or null; it decides whether the appointment row is
     * shown and is passed on when that row is tapped.
     */
    private ActivitiesModel appointment;

    private FrameLayout picsRoot;

    private HorizontalListView picsList;

    SimpleImageAdapter picsAdapter;
    private RelativeLayout carAndStateLayout;
    private TextView carNameText;
    private ImageView carBrandImage;
    private ImageView backImage;
    private ImageView moreImage;
    private ImageView identifyImage;
    private NewStateSimpleView stateView;

    private AutoNextLineLinearLayout interestLabels;

    private AutoNextLineLinearLayout musicLabels;

    private AutoNextLineLinearLayout foodLabels;

    private LinearLayout interestLayout;



    private LinearLayout musicLayout;



    private LinearLayout foodLayout;





    /**
     * Image viewer for the photo strip; it is created on the first tap and reused afterwards by
     * jumping to the tapped page.
     */
    ShowImgDialog imgDialog;

    private RoundedImageView headerImage;

    private TextView nameText;

    private TextView boyAgeText;

    /**
     * Sticky change flag. Once a child screen returns isChanged=true it stays true, triggers
     * reloads in onActivityResult and is returned by finish.
     */
    private boolean changed = false;

    /**
     * Sent as the joinBlack parameter, as the text "true" or "false". It is null until a menu
     * choice sets it and keeps its last value for later submits.
     */
    String joinBlack = null;

    /**
     * Whether the signed-in user follows this profile. setCareState writes it as the inverse of
     * its argument, so follow-button visibility and this flag stay opposite.
     */
    private boolean isCared = false;

    /**
     * Picks the label colours in addLabel: 1 for interests, 2 for music, anything else for food.
     * bindUser sets it before filling each group.
     */
    private int labelType = 0;

    /**
     * Main-thread handler. Message 111 carries a list of image URLs in obj and a start page in
     * arg1, and opens a new viewer dialog on that page. A null or empty list is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    ArrayList<String> urls = (ArrayList<String>) msg.obj;
                    int showPage = msg.arg1;

                    if (urls != null && urls.size() > 0) {
                        new ShowImgDialog(context, urls, showPage, false);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Whether this profile is on the signed-in user's blacklist. bindUser sets it for relation
     * type 2, and submitReport changes it after a successful request.
     */
    boolean isBlack = false;

    /**
     * Fades and pins the top bar as the content scrolls, using an eased ratio of the scroll offset
     * to the name's top edge.
     */
    @Override
    public void onScroll(int scrollY) {
        // Top of the placeholder view inside the scrolled content. It is the lowest position the
        // bar may take, so until the scroll passes it the bar stays at the placeholder, and after
        // that it follows scrollY to stay at the top of the viewport.
        int topOfBtnsWithOffset = btnsScrollView.getTop();

        int realScrollY = Math.max(scrollY, topOfBtnsWithOffset);
        int maxY = nameText.getTop();
        // Example: if the name sits 400 px down and scrollY is 200, rate is 0.5. Any scroll beyond
        // 400 is clamped to 1, so the bar stays fully opaque.
        float rate = 1.0f * scrollY / maxY;
        if (rate > 1) {
            rate = 1f;
        }
        // Cosine easing from 0 to 1. For rate 0.5, cos(π/2) is 0, so mainRate is 0.5 and alpha is
        // 127. For rate 1, cos(π) is -1, so alpha is 255.
        float mainRate = 0.5f * (1 - (float) Math.cos(rate * Math.PI));

        int alpha = (int) (255 * mainRate);
        // Alpha passes 200 once rate is above about 0.69. From there on, the opaque bar gets the
        // dark icons and the title; below that point, the transparent bar keeps the other icon set
        // and hides the title.
        if (alpha > 200) {
            backImage.setImageResource(R.drawable.top_back);
            moreImage.setImageResource(R.drawable.top_icon_more);
            titleText.setVisibility(View.VISIBLE);
            scrollView.requestLayout();
        } else {
            backImage.setImageResource(R.drawable.top_back_56);
            moreImage.setImageResource(R.drawable.top_icon_more_56);
            titleText.setVisibility(View.GONE);
        }


        btnsHoldLayout.getBackground().setAlpha(alpha);
        // Positions the bar by hand at realScrollY with its current height and full screen width.
        // The next regular layout pass would put it back, which is why onScroll also runs once
        // after the first layout.
        btnsHoldLayout.layout(0, realScrollY, screenWidth, realScrollY + btnsHoldLayout.getHeight());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_new);
        // Read before initViews, which may already call bindUser; finish relies on this value.
        comeFromActivity = getIntent().getIntExtra(EXTRA_COME_FROM, 0);

        // initViews must run before initListeners, because the listeners are attached to the views
        // it looks up.
        initViews();

        initListeners();
    }

    private void initListeners() {
        // The back button only finishes; the overridden finish then sets the result for the
        // caller.
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appointLayout.setOnClickListener(this);
        loadingLayout.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        addFriendLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        scrollView.setOnScrollListener(this);
        stateView.setOnClickListener(this);
        // Taps on the photo strip open the shared viewer at the tapped position. If the viewer is
        // already showing, the tap is ignored.
        picsList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (imgDialog == null) {
                    imgDialog = new ShowImgDialog(context, picsAdapter.imageUrls, position, false);
                } else if (!imgDialog.isShowing()) {
                    imgDialog.showPage(position);
                }
            }
        });
        // Runs onScroll once after the first full layout, so the bar's alpha, icons and position
        // match the starting scroll offset. It then removes itself so it does not fire on every
        // later layout.
        findViewById(R.id.wholeLayout).getViewTreeObserver()
                .addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        onScroll(scrollView.getScrollY());
                        findViewById(R.id.wholeLayout).getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });

    }

    /**
     * For another user's profile, shows the more menu and leaves the bottom bar to loadUserInfo,
     * which shows it on success. For the user's own profile, hides both.
     */
    private void refreshBottomBar() {
        if (isOtherUser()) {
            moreLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True only when an other-user id is present and differs from the signed-in id. It needs
     * myUserId to be set, which initViews does.
     */
    final boolean isOtherUser() {
        return !StringUtil.isEmpty(otherUserId) && !myUserId.equals(otherUserId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // OR-ing keeps changed true once set. If no result Intent comes back, data is null, so
            // the catch block runs and nothing reloads.
            changed = changed || data.getBooleanExtra("isChanged", false);
            if (changed) {
                loadUserInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        scrollView = (JScrollView) findViewById(R.id.scrollView);

        picsRoot = findView(R.id.fl_xxs_pis_root);
        picsList = findView(R.id.lv_xxs_pics);
        picsAdapter = new SimpleImageAdapter(this);
        picsList.setAdapter(picsAdapter);

        carAndStateLayout = findView(R.id.rl_car_and_state_root);
        stateView = findView(R.id.new_state_simple_view);

        btnsHoldLayout = (FrameLayout) findViewById(R.id.layout_btns_hold);
        btnsScrollView = findViewById(R.id.layout_btns_scroll);
        bitmapManage = BitmapManage.getInstance(context);
        backLayout = (RelativeLayout) findViewById(R.id.layout_iv_back);

        headerImage = (RoundedImageView) findViewById(R.id.iv_header);
        nameText = (TextView) findViewById(R.id.tv_name);
        boyAgeText = (TextView) findViewById(R.id.tv_boy_age);
        girlAgeText = (TextView) findViewById(R.id.tv_girl_age);
        constellationText = (TextView) findViewById(R.id.tv_constella);
        emotionText = (TextView) findViewById(R.id.tv_emotion);
        jobText = (TextView) findViewById(R.id.tv_job);
        signText = (TextView) findViewById(R.id.tv_sign);
        carSexText = (TextView) findViewById(R.id.tv_car_sex);
        appointSexText = (TextView) findViewById(R.id.tv_appoint_sex);
        distanceText = (TextView) findViewById(R.id.tv_distance_and_time);
        titleText = (TextView) findViewById(R.id.tv_title_name);
        birthCityText = (TextView) findViewById(R.id.tv_birthCity);
        salaryText = (TextView) findViewById(R.id.tv_money);
        addressText = (TextView) findViewById(R.id.tv_address);
        labelsLayout = (LinearLayout) findViewById(R.id.ll_labels);
        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        appointImage = (ImageView) findViewById(R.id.iv_appoint);
        appointLayout = (LinearLayout) findViewById(R.id.ll_appoint);
        carInfoLayout = (LinearLayout) findViewById(R.id.ll_car_info);
        carNameText = (TextView) findViewById(R.id.tv_car_name);
        carBrandImage = (ImageView) findViewById(R.id.iv_car_brand);
        identifyImage = (ImageView) findViewById(R.id.iv_identify);
        appointContentText = (TextView) findViewById(R.id.tv_appoint_content);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);

        backImage = (ImageView) findViewById(R.id.iv_back);
        moreImage = (ImageView) findViewById(R.id.iv_more);

        descText = (TextView) findViewById(R.id.tv_desc);

        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);

        descText = (TextView) findViewById(R.id.tv_desc);



        interestLabels = (AutoNextLineLinearLayout) findViewById(R.id.fgl_interest_labels);
        musicLabels = (AutoNextLineLinearLayout) findViewById(R.id.fgl_music_labels);
        foodLabels = (AutoNextLineLinearLayout) findViewById(R.id.fgl_food_labels);

        interestLayout = (LinearLayout) findViewById(R.id.ll_interest);

        musicLayout = (LinearLayout) findViewById(R.id.ll_music);

        foodLayout = (LinearLayout) findViewById(R.id.ll_food);

        moreLayout = (RelativeLayout) findViewById(R.id.layout_iv_more);
        bottomLayout = (RelativeLayout) findViewById(R.id.ll_bottom);
        addFriendLayout = (LinearLayout) findViewById(R.id.ll_add_friend);
        splitView = findViewById(R.id.v_split1);
        // Hides the follow button until real data arrives. addFriendLayout and splitView must
        // already be looked up at this point, because setCareState uses both.
        setCareState(false);
        contactLayout = (LinearLayout) findViewById(R.id.ll_contact);
        // The session user supplies both the id used to spot one's own profile and the key sent
        // with every request.
        myUserId = session.getCurrentUser().getId();
        myKey = session.getCurrentUser().getKey();
        // Makes the top bar start opaque; the first onScroll call after layout sets its real
        // alpha.
        btnsHoldLayout.getBackground().setAlpha(255);

        otherUserId = getIntent().getStringExtra("otherUserId");

        // A serialized owner lets the page draw at once without waiting for the network. Its id
        // overrides the otherUserId extra, and the loading layer is hidden.
        UserModel user = (UserModel) getIntent().getSerializableExtra("owner");

        if (user != null) {
            loadingLayout.setVisibility(View.GONE);
            otherUserId = user.getId();
            bindUser(user);
        }

        // Called only after otherUserId has its final value, because isOtherUser depends on it.
        refreshBottomBar();
        Log.i("otherId", otherUserId + "sb");
    }



    @Override
    protected void onStart() {
        // Refetches the profile every time the page becomes visible, so edits made on other
        // screens show up without any extra signal.
        super.onStart();
        loadUserInfo();
    }



    /**
     * Adds one rounded tag to a label group, with colours chosen by labelType; padding values are
     * raw pixels. The group is made visible once it has a child, which holds after every add.
     */
    private void addLabel(AutoNextLineLinearLayout parent, String str) {
        TextView tView = new TextView(context);
        tView.setGravity(Gravity.CENTER);
        tView.setPadding(18, 5, 18, 9);
        if (labelType == 1) {
            tView.setBackgroundResource(R.drawable.round_color_b2e1ff_round_20);
            tView.setTextColor(getResources().getColor(R.color.label_interest));
        } else if (labelType == 2) {
            tView.setBackgroundResource(R.drawable.round_color_bee776_round_20);
            tView.setTextColor(getResources().getColor(R.color.label_music));
        } else {
            tView.setBackgroundResource(R.drawable.round_color_ffdb85_round_20);
            tView.setTextColor(getResources().getColor(R.color.label_food));
        }
        tView.setText(str);
        parent.addView(tView);
        if (parent.getChildCount() > 0) {
            parent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes every part of the page from a UserModel and stores it as the current user. It is
     * called both from initViews with an intent model and from parseUser after a network load, so
     * each section sets its own visibility.
     */
    private void bindUser(UserModel user) {
        this.user = user;
        nameText.setText(user.getFullName());
        titleText.setText(user.getFullName());
        float distance = StringUtil.parseFloatSafe(user.getDistance());
        // Distances under 1 are shown in metres, rounded: for example, 0.3456 becomes 346 m.
        // Larger values go through the format_distance string, for example 2.5. A non-empty time
        // distance is appended after " | ".
        String distanceString = distance < 1 ? Math.round(distance * 1000)
                + "m" : getString(R.string.format_distance, distance);
        if (!TextUtils.isEmpty(user.getTimeDistance())){
            distanceString = distanceString + " | " +user.getTimeDistance();
        }
        distanceText.setText(distanceString);

        // Prefers the 200_200 compressed photo and falls back to the full photo path when that
        // entry is empty.
        photoUrl = (String) user.getUserPhotoCompression().get("200_200");
        if (TextUtils.isEmpty(photoUrl)) {
            photoUrl = user.getUserPhoto();
        }
        // Gender 1 selects the male wording, age view and default avatar. Any other value,
        // including one that fails to parse, selects the female variants.
        int gender = StringUtil.parseIntSafe(user.getGender());
        final boolean isMan = gender == 1;
        appointSexText.setText(isMan ? "他的顺风车" : "她的顺风车");
        carSexText.setText(isMan ? "他的爱车" : "她的爱车");
        boyAgeText.setVisibility(isMan ? View.VISIBLE : View.GONE);
        if (isMan) {
            boyAgeText.setText(user.getAge());
        }
        girlAgeText.setVisibility(isMan ? View.GONE : View.VISIBLE);
        if (!isMan) {
            girlAgeText.setText(user.getAge());
        }

        FileUtils.showImage(headerImage, "http://images.example" + photoUrl,
                FileUtils.createDisplayOptions(isMan ? R.drawable.default_avatar_boy : R.drawable.default_avatar_girl));

        // Starts the blurred background load 50 ms later on the main thread's looper, after the
        // header image load has been started. isMan chooses the placeholder style.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                bitmapManage.loadBlurImage("http://images.example" + photoUrl, backgroundImage, isMan);
            }
        }, 50);

        CarModel carModel = user.getMyCar();
        // The car block is shown only when a series name exists. The brand logo is optional, and
        // the verified badge is shown only when the audit status string is "3".
        if (carModel != null && !TextUtils.isEmpty(carModel.getCarSeriesName())) {
            carInfoLayout.setVisibility(View.VISIBLE);
            carNameText.setText(carModel.getCarSeriesName());
            String carLogo = carModel.getCarBrandLogo();
            if (!TextUtils.isEmpty(carLogo)) {
                FileUtils.showCachedImage(carBrandImage, "http://images.example" + carLogo);
            }
            if ("3".equals(carModel.getAuditStatus())) {
                identifyImage.setVisibility(View.VISIBLE);
            }
        } else {
            carInfoLayout.setVisibility(View.GONE);
        }

        // Removes carriage returns and newlines so the signature stays on one line, then trims it
        // and adds a leading space.
        String sibString = user.getSign().replaceAll("\r", "").replaceAll("\n", "");
        sibString = sibString.trim();
        signText.setText(String.format(" %s", sibString));

        // Each group is cleared before being refilled, so reloading does not duplicate tags.
        // labelType must be set first because addLabel reads it.
        if (!TextUtils.isEmpty(this.user.getMyInterest())) {
            labelType = 1;
            interestLabels.removeAllViews();
            // For example, "running,,chess" splits into three parts; the empty middle part is
            // skipped here.
            String[] strs = this.user.getMyInterest().split(",");
            for (String str : strs) {
                if (!TextUtils.isEmpty(str))
                    addLabel(interestLabels, str);
            }
            interestLayout.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(this.user.getMyMusic())) {
            labelType = 2;
            musicLabels.removeAllViews();
            String[] strs = this.user.getMyMusic().split(",");
            for (String str : strs) {
                addLabel(musicLabels, str);
            }
            musicLayout.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(this.user.getMyFood())) {
            labelType = 3;
            foodLabels.removeAllViews();
            String[] strs = this.user.getMyFood().split(",");
            for (String str : strs) {
                addLabel(foodLabels, str);
            }
            foodLayout.setVisibility(View.VISIBLE);
        }





        // Relation type 2 marks the profile as blacklisted. Other values leave isBlack as it was.
        switch (StringUtil.parseIntSafe(user.getRelationType())) {
            case 2:
                isBlack = true;
                break;
            default:
                break;
        }

        // Stores the follow flag and hides the follow button when already following; setCareState
        // writes isCared back to the same value.
        isCared = Boolean.parseBoolean(user.getFavorite());
        setCareState(!isCared);
        labelsLayout.removeAllViews();

        List<String> labels = this.user.getImpressionLabel();

        // All labels are joined only to measure their total length. If the combined text is longer
        // than 20 characters, at most 4 labels are shown, otherwise at most 5. For example, five
        // labels of 6 characters give 30 characters, so only the first four appear. Empty labels
        // are skipped but still count toward the cap.
        if (labels != null && labels.size() > 0) {
            int num = labels.size();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < num; i++) {
                sb.append(labels.get(i));
            }
            if (sb.length() > 20) {
                num = num > 4 ? 4 : num;
            } else {
                num = num > 5 ? 5 : num;
            }
            for (int i = 0; i < num; i++) {
                String label = labels.get(i);
                if (!TextUtils.isEmpty(label))
                    addImpressionLabel(label);
            }
        } else {
            // A profile with no impression labels gets a single default label instead.
            addImpressionLabel(getString(R.string.new_routed_people));
        }

        // Missing optional fields show this text as a hint rather than as text.
        String noneString = getString(R.string.no_now);

        if (!TextUtils.isEmpty(user.getSalary())) {
            salaryText.setText(user.getSalary());
        } else {
            salaryText.setHint(noneString);
        }

        if (!TextUtils.isEmpty(user.getArea())) {
            birthCityText.setText(user.getArea());
        } else {
            birthCityText.setHint(noneString);
        }

        if (!TextUtils.isEmpty(user.getCurrentAddress())) {
            addressText.setText(user.getCurrentAddress());
        } else {
            addressText.setHint(noneString);
        }

        if (!TextUtils.isEmpty(user.getEmotionalState())) {
            int index = StringUtil.parseIntSafe(user.getEmotionalState());

            // Values outside 1..4 fall back to 1 before being turned into a zero-based index. For
            // example, "3" gives MARITAL_STATUSES[2], and "7" or "0" gives MARITAL_STATUSES[0].
            index = index > 4 ? 1 : index < 1 ? 1 : index;
            emotionText.setText(Constants.MARITAL_STATUSES[index - 1]);
        } else {
            emotionText.setHint(noneString);
        }

        if (!TextUtils.isEmpty(user.getOccupation())) {
            // Values outside 1..11 fall back to 2, so "0" gives OCCUPATIONS[1]. A non-numeric
            // value throws NumberFormatException, which on the network path ends in loadUserInfo's
            // catch block.
            int index = Integer.parseInt(user.getOccupation());
            index = index > 11 ? 2 : index < 1 ? 2 : index;
            jobText.setText(Constants.OCCUPATIONS[index - 1]);
        } else {
            jobText.setHint(noneString);
        }

        // The same image list feeds both the photo strip and the state view.
        ArrayList<LastBlogImagesModel> imgs = user.getLastestBlogImages();
        if (imgs.size() > 0) {
            picsRoot.setVisibility(View.VISIBLE);
            picsAdapter.setItems(imgs);
        } else {
            picsRoot.setVisibility(View.GONE);
        }

        stateView.setData(false, imgs);

        // The shared car-and-state container is hidden only when both of its children are hidden.
        if (carInfoLayout.getVisibility() == View.GONE && stateView.getVisibility() == View.GONE) {
            carAndStateLayout.setVisibility(View.GONE);
        } else {
            carAndStateLayout.setVisibility(View.VISIBLE);
        }

        appointment = user.getLastestDating();

        if (appointment == null) {
            appointLayout.setVisibility(View.GONE);
        } else {
            appointLayout.setVisibility(View.VISIBLE);
            // SLOGANS and THEME_ICONS are read as parallel arrays: the subtitle's position in one
            // picks the icon in the other. A subtitle that is not found gets the fallback
            // drawable.
            int index = Arrays.asList(Constants.SLOGANS).indexOf(appointment.getSubtitle());
            appointImage.setImageResource(index >= 0 ? Constants.THEME_ICONS[index]
                    : R.drawable.yh_content_failed);
            String content = appointment.getSubject();
            appointContentText.setText(content);
        }

        if (!TextUtils.isEmpty(user.getConstellation())) {
            // Index 0 and index 1 both map to the first sign; any other value n maps to entry n-1.
            // For example, "5" gives ZODIAC_SIGNS[4].
            int index = Integer.parseInt(user.getConstellation());

            constellationText
                    .setText(index == 0 ? Constants.ZODIAC_SIGNS[0] : Constants.ZODIAC_SIGNS[index - 1]);
        } else {
            constellationText.setText("");
        }
    }

    /**
     * Fetches the profile with the blog images, car and latest appointment included, and turns the
     * loading layer into a loading, failed or network-error state. Tapping that layer calls this
     * method again as a retry.
     */
    private void loadUserInfo() {
        DialogUtil.showLoadingState(loadingLayout, descText, loadingImage);
        String userId = myUserId;
        // Loads the other user when a distinct id is present, otherwise the signed-in user.
        if (!StringUtil.isEmpty(otherUserId) && !myUserId.equals(otherUserId)) {
            userId = otherUserId;
        }
        String content = "userId=" + userId + "&l_key=" + myKey;
        String url = "http://api.example:8082/user/userService.jws?get2";
        String other = "&hasBlogImage=true&hasMyCar=true&hasDating=true";
        int result = HttpManage.sendRequest(this, url, content + other, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jObject = new JSONObject(response);
                        JSONObject err = jObject.getJSONObject("error");
                        int errCode = err.getInt("err_code");
                        // Error codes 0 and 1 both count as success. Code 4 shows the failed state
                        // with a fixed network message. Any other code shows the server's err_msg.
                        switch (errCode) {
                            case 0:
                            case 1:
                                JSONObject jsonObject = jObject.getJSONObject("obj");
                                // The user's own profile JSON is cached in preferences under
                                // "USER". For another user's profile, the bottom action bar is
                                // revealed only once data has loaded.
                                if (!isOtherUser()) {
                                    PreferenceUtils.putString2(context, "USER",
                                            jsonObject.toString());
                                } else {
                                    bottomLayout.setVisibility(View.VISIBLE);
                                }
                                loadingLayout.setVisibility(View.GONE);
                                parseUser(jsonObject);
                                break;

                            case 4:
                                DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
                                showMessage("数据获取失败,请检查网络");
                                break;
                            default:
                                String msg = err.getString("err_msg");
                                LogUtil.e(context.getClass().getName(), msg);
                                DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
                                showMessage("" + msg);
                                break;
                        }

                    } catch (Exception e) {
                        // Any parse or binding exception, including one thrown by bindUser, ends
                        // here and shows the failed state with the fixed message.
                        L.info("" + e.getMessage());
                        e.printStackTrace();
                        DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
                        showMessage("数据获取失败,请检查网络");
                    }

                } else {
                    DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
            }
        });

        // A return value of 1 from sendRequest switches straight to the network-error state; the
        // listeners above handle everything else.
        if (result == 1) {
            DialogUtil.showNetworkErrorState(loadingLayout, descText, loadingImage);
        }
    }

    /**
     * Sends the unfollow request for the bound user behind a blocking dialog. It requires user to
     * be set, which holds once the menu is reachable.
     */
    protected void removeFavorite() {
        loadingDialog = DialogUtil.showLoadingDialog(this, "提交中…");
        String url = "http://api.example:8082/user/favoriteService.jws?delete";
        String content = "userId=" + user.getId() + "&l_key=" + myKey;
        int result = HttpManage.sendRequest(this, url, content, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject err = jsonObject.getJSONObject("error");
                        int errCode = err.getInt("err_code");
                        // err_msg is read before the switch, so a success response without it
                        // throws JSONException: the dialog closes and the follow state is left
                        // unchanged.
                        String msg = err.getString("err_msg");
                        switch (errCode) {
                            case 0:
                            case 1:
                                // true here means "show the follow button", so isCared becomes
                                // false.
                                setCareState(true);
                                DialogUtil.dismissDialogWithMessage(context, loadingDialog, "取消关注成功");
                                break;
                            default:
                                DialogUtil.dismissDialogWithMessage(context, loadingDialog, msg);
                                break;

                        }
                    } catch (JSONException e) {
                        DialogUtil.dismissDialog(context, loadingDialog);
                    }
                } else {
                    DialogUtil.dismissDialog(context, loadingDialog);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.dismissDialog(context, loadingDialog);
            }
        });

        if (result == 1) {
            DialogUtil.dismissDialogWithError(context, loadingDialog);
        }
    }

    /**
     * Sends the follow request for the bound user. The response handling mirrors removeFavorite,
     * but ends in the opposite state.
     */
    protected void care() {
        loadingDialog = DialogUtil.showLoadingDialog(this, "提交中…");
        String url = "http://api.example:8082/user/favoriteService.jws?add";
        String content = "userId=" + user.getId() + "&l_key=" + myKey;
        int result = HttpManage.sendRequest(this, url, content, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject err = jsonObject.getJSONObject("error");
                        int errCode = err.getInt("err_code");
                        String msg = err.getString("err_msg");
                        switch (errCode) {
                            case 0:
                            case 1:
                                // Hides the follow button and sets isCared to true, so the more
                                // menu will now offer unfollow.
                                setCareState(false);
                                DialogUtil.dismissDialogWithMessage(context, loadingDialog, "关注成功");
                                break;
                            default:
                                DialogUtil.dismissDialogWithMessage(context, loadingDialog, msg);
                                break;
                        }
                    } catch (JSONException e) {
                        DialogUtil.dismissDialog(context, loadingDialog);
                    }
                } else {
                    DialogUtil.dismissDialog(context, loadingDialog);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.dismissDialog(context, loadingDialog);
            }
        });

        if (result == 1) {
            DialogUtil.dismissDialogWithError(context, loadingDialog);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the clicks registered with this activity. The more, chat and follow actions
        // first require a login key and open the login screen when it is empty.
        switch (v.getId()) {
            case R.id.ll_loading:
                loadUserInfo();
                break;
            case R.id.iv_header:
                if (user != null && !TextUtils.isEmpty(user.getUserPhoto())) {
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(user.getUserPhoto());
                    // Sends the full-size photo as a one-item list to the handler, which opens the
                    // viewer at page 0.
                    handler.obtainMessage(111, 0, 0, urls)
                            .sendToTarget();
                }
                break;
            case R.id.ll_appoint:
                // Passes the latest appointment and the owner id to the appointment screen.
                Intent ia = new Intent(context, HerAppointActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("her_appoint", appointment);
                ia.putExtras(b);
                ia.putExtra("userId", otherUserId);
                startActivity(ia);
                break;
            case R.id.new_state_simple_view:
                Intent intent = new Intent(this, MyNewStateActivity.class);
                intent.putExtra("other_user", user);
                startActivity(intent);

                break;
            case R.id.layout_iv_more:
                // 顶部菜单弹窗
                if (TextUtils.isEmpty(getLoginUser().getKey())) {
                    IntentUtil.startActivityOf(context, LoginNewActivity.class);
                } else {
                    // Clears any earlier report text, so a blacklist toggle chosen from this menu
                    // is sent without content.
                    reportContent = "";
                    showMorePopup();
                }
                break;

            case R.id.ll_contact:
                // 底部聊天
                if (TextUtils.isEmpty(getLoginUser().getKey())) {
                    IntentUtil.startActivityOf(context, LoginNewActivity.class);
                } else {
                    // Chat is started with the bound user's login name and display name, so user
                    // must already be set.
                    String loginName = user.getLoginName();
                    String name = user.getFullName();
                    ChatActivity.start(context, loginName, name);
                }
                break;
            case R.id.ll_add_friend:
                // 底部关注
                if (TextUtils.isEmpty(getLoginUser().getKey())) {
                    IntentUtil.startActivityOf(context, LoginNewActivity.class);
                } else {
                    // Follow goes straight to the request, without a confirmation step.
                    care();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Entries of the more menu, reused and rebuilt each time the menu opens.
     */
    ArrayList<String> popItems = new ArrayList<String>(3);

    private void showMorePopup() {
        // The menu order is: unfollow (only when following), then blacklist or un-blacklist, then
        // report. For example, when not following, position 0 is the blacklist toggle.
        popItems.clear();
        if (isCared) {
            popItems.add(getString(R.string.cancel_care));
        }
        popItems.add(isBlack ? getString(R.string.cancel_pull_black) : getString(R.string.pull_black));
        popItems.add(getString(R.string.pull_public));

        String[] items = new String[popItems.size()];

        ListPopCenter pop = new ListPopCenter(this, popItems.toArray(items));
        pop.setListener(new ListPopCenter.Listener() {

            @Override
            public void onSelected(int pos) {

                String item = popItems.get(pos);
                // The choice is matched by its text, not its position, because positions shift
                // depending on whether the unfollow entry is present.
                if (item.equals(getString(R.string.cancel_care))) {
                    showConfirmDialog(R.string.cancel_care, R.string.sure_cancel_care, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            removeFavorite();
                        }
                    }, false);
                } else if (item.equals(getString(R.string.cancel_pull_black))
                        || item.equals(getString(R.string.pull_black))) {
                    // Asks for the opposite of the current blacklist state. reportContent was
                    // cleared when the menu opened, so submitReport treats this as a toggle.
                    joinBlack = String.valueOf(!isBlack);
                    submitReport();
                } else if (item.equals(getString(R.string.pull_public))) {
                    showReportReasons();
                }
            }
        });

        pop.show();
    }

    /**
     * Shows the four report reasons. Choosing one sends that reason's text as reportContent.
     */
    final void showReportReasons() {
        String[] m_list = new String[]{getString(R.string.pull_public1),
                getString(R.string.pull_public2), getString(R.string.pull_public3),
                getString(R.string.pull_public4)
        };
        ListPopCenter pop = new ListPopCenter(this, m_list);
        pop.setListener(new ListPopCenter.Listener() {

            @Override
            public void onSelected(int pos) {
                // Every report also asks the server to blacklist the user.
                joinBlack = "true";
                switch (pos) {
                    case 0:
                        reportContent = getString(R.string.pull_public1);
                        submitReport();
                        break;
                    case 1:
                        reportContent = getString(R.string.pull_public2);
                        submitReport();
                        break;
                    case 2:
                        reportContent = getString(R.string.pull_public3);
                        submitReport();
                        break;
                    case 3:
                        reportContent = getString(R.string.pull_public4);
                        submitReport();
                        break;
                    default:
                        break;
                }

            }
        });
        pop.show();
    }

    /**
     * Sends a blacklist toggle or a report for otherUserId, with the optional content and
     * joinBlack parameters. The response handler then updates isBlack according to which of the
     * two was sent.
     */
    final void submitReport() {
        loadingDialog = DialogUtil.showLoadingDialog(context, "提交中…");
        // The key is read again from the session here; it comes from the same current user as
        // myKey.
        String marsk = session.getCurrentUser().getKey();
        String url = "http://api.example:8082/ms/friendService.jws?report2";
        String content = "userId=" + otherUserId + "&l_key=" + marsk;
        // Both parameters are left out when empty, so a request may carry only the id and key.
        if (!TextUtils.isEmpty(reportContent)) {
            content += "&content=" + reportContent;
        }
        if (!TextUtils.isEmpty(joinBlack)) {
            content += "&joinBlack=" + joinBlack;
        }

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject error = jsonObject.getJSONObject("error");
                        int errCode = error.getInt("err_code");
                        String msg = error.getString("err_msg");
                        switch (errCode) {
                            case 0:
                            case 1:
                                // A non-empty reportContent means this was a report, and the user
                                // is now counted as blacklisted.
                                if (!TextUtils.isEmpty(reportContent)) {
                                    DialogUtil.dismissDialogWithMessage(context, loadingDialog, "投诉成功");
                                    isBlack = true;
                                } else if (isBlack) {
                                    DialogUtil.dismissDialogWithMessage(context, loadingDialog, "取消拉黑成功");
                                    isBlack = false;
                                } else {
                                    // Blacklisting also marks the user as not followed, then
                                    // closes the page so finish reports the new state.
                                    DialogUtil.dismissDialogWithMessage(context, loadingDialog, "拉黑成功");
                                    isBlack = true;
                                    setCareState(true);
                                    finish();
                                }
                                break;
                            default:
                                DialogUtil.dismissDialogWithMessage(context, loadingDialog, msg);
                                break;
                        }
                    } catch (JSONException e) {
                        DialogUtil.dismissDialog(context, loadingDialog);
                        e.printStackTrace();
                    }
                } else {
                    DialogUtil.dismissDialog(context, loadingDialog);
                }
            }
        };

        Response.ErrorListener eListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.dismissDialog(context, loadingDialog);
            }
        };

        // As in the other requests, a return value of 1 closes the dialog with the error variant
        // at once.
        int result = HttpManage.sendRequest(context, url, content, listener, eListener);
        if (result == 1) {
            DialogUtil.dismissDialogWithError(context, loadingDialog);
        }
    }

    /**
     * Sends the back key through the overridden finish so the result for the caller is set, and
     * consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handler = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler = true;
            finish();
        } else {
            handler = super.onKeyDown(keyCode, event);
        }
        return handler;
    }

    /**
     * Adds a white impression tag 20 dp high to the header label row. The margin and padding are
     * raw pixels, and the text size is 12 sp.
     */
    private void addImpressionLabel(String str) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, DeviceUtil.dpToPx(context, 20));
        params.leftMargin = 14;
        TextView tView = new TextView(context);
        tView.setTextColor(context.getResources().getColor(R.color.white));
        tView.setTextSize(12);
        tView.setPadding(14, 0, 14, 0);
        tView.setLayoutParams(params);
        tView.setGravity(Gravity.CENTER);
        tView.setText(str);
        tView.setBackgroundResource(R.drawable.label_white);
        labelsLayout.addView(tView);
    }

    /**
     * Replaces the current user with a new model filled from the JSON. A JSONException from
     * setDatas propagates to loadUserInfo's catch block.
     */
    private void parseUser(JSONObject jsonObject) throws JSONException {
        user = new UserModel();
        user.setDatas(jsonObject);
        bindUser(user);
    }

    /**
     * The argument means "show the follow button", so isCared is stored as its inverse, and the
     * divider is shown or hidden together with the button.
     */
    private void setCareState(boolean care) {
        isCared = !care;
        addFriendLayout.setVisibility(care ? View.VISIBLE : View.GONE);
        splitView.setVisibility(!care ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the caller's result according to where the page was opened from, before the activity
     * closes.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        switch (comeFromActivity) {
            case FROM_CARE:
                intent.putExtra("isCare", isCared);
                intent.putExtra("isBlack", isBlack);
                setResult(512, intent);
                break;
            case FROM_BLACK:
                // With FROM_BLACK, result 333 is set only while the user is still blacklisted;
                // otherwise no result is set here.
                if (isBlack) {
                    setResult(333);
                }
                break;
            default:
                // Any other origin receives result code 3 with the sticky changed flag.
                intent.putExtra("isChanged", changed);
                setResult(3, intent);
                break;
        }
        super.finish();
    }
}
