/*
 * Shows the signed-in user's profile page: name, avatar, completion banner, car badges,
 * recent-posts strip and up to six wobbling impression labels in a PullView. createView binds
 * views, scales anchor points and draws any profile cached in preferences; onResume refetches it
 * over HTTP, and bindUser pushes the result into the views, a local user store and the application
 * object. Pulling the label area to its bottom gathers the labels at the centre, then spreads them
 * to lower anchors and allows shuffling their texts; releasing reverses this. The isResumed and
 * isExpanded flags coordinate the wobble loop, label rebuilding and taps.
 */
package com.altavio.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.zalnovia.db.UserDao;
import com.zalnovia.domain.User;
import com.altavio.R;
import com.altavio.activitys.ImageGirdActivity;
import com.altavio.activitys.MyNewStateActivity;
import com.altavio.activitys.MyScoreActivity;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.activitys.user.AboutActivity;
import com.altavio.activitys.user.CarInfoActivity;
import com.altavio.activitys.user.ModifyUserNewActivity;
import com.altavio.activitys.user.MyRouteActivity;
import com.altavio.activitys.user.MyWalletActivity;
import com.altavio.activitys.user.SettingNewActivity;
import com.altavio.components.CustomApplication;
import com.altavio.components.listeners.MyValueAnimatorListener;
import com.altavio.components.myview.NewStateSimpleView;
import com.altavio.components.myview.PullView;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.CarModel;
import com.altavio.models.PointModel;
import com.altavio.models.UserModel;
import com.altavio.utils.Bimp;
import com.altavio.utils.SystemUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNewNewFragment extends BaseFragment implements View.OnClickListener, PullView.OnLayoutChangedListener {
    TextView nameText;
    PullView labelsView;
    RoundedImageView headerImage;
    private LinearLayout setLayout;
    private RelativeLayout finishUserLayout;
    private TextView noFinishText;
    private String userId = "";

    private static final int DEFAULT_INDEX = 0;
    /**
     * Anchor points for collapsed labels, filled by initPoints; even label indexes use the left
     * array and odd ones the right.
     */
    private Object[] topLeftPoints;
    private Object[] topRightPoints;

    /**
     * Anchor points used while the area is expanded; computeLabelPosition doubles each coordinate
     * before subtracting a size offset.
     */
    private Object[] bottomLeftPoints;
    private Object[] bottomRightPoints;

    private String loginKey3;

    /**
     * Set in onResume and cleared in onPause; the wobble animation schedules its next cycle only
     * while this is true.
     */
    boolean isResumed = true;

    /**
     * Label area heights in pixels: collapsedHeight is 250dp, expandedHeight is the screen height
     * minus the status bar and the activity's bar. Both go to labelsView.setHeightRange and are
     * used to centre labels vertically.
     */
    private int collapsedHeight;
    private int expandedHeight;
    /**
     * True between expandLabels and collapseLabels; decides whether bindUser rebuilds the labels
     * and whether taps pull the area open or release it.
     */
    boolean isExpanded = false;

    @Bind(R.id.ll_turn)
    LinearLayout llTurn;
    @Bind(R.id.iv_car_type)
    ImageView carTypeImage;
    @Bind(R.id.iv_pass)
    ImageView passImage;
    @Bind(R.id.customView)
    NewStateSimpleView stateView;
    @Bind(R.id.tv_back)
    TextView backText;
    @Bind(R.id.sc_me_normal)
    ScrollView meScrollView;
    @Bind(R.id.tv_turn)
    TextView turnText;
    @Bind(R.id.ll_content)
    View contentRoot;
    /**
     * 无新鲜事的时候
     */
    private boolean isNewsEmpty = false;
    /**
     * Label texts from the last bound profile; showImpressionLabels swaps in shuffledLabels when
     * it holds the same texts.
     */
    List<String> impressionLabels;

    /**
     * Result code that, together with the boolean extra isChanged, makes onActivityResult reload
     * the profile.
     */
    public static final int RESULT_CHANGED = 3;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Order matters: ButterKnife must fill meScrollView and the other bound fields before
        // initViews uses them, and initPoints must run before initViews calls loadCachedUser,
        // which places labels at those points.
        View view = inflater.inflate(R.layout.page_user_new_new, container, false);
        ButterKnife.bind(this, view);
        initPoints();
        initViews(view);
        return view;
    }

    /**
     * Scales fixed layout coordinates to this screen and stores them in four arrays indexed by
     * part 0 to 2. Example on a 1080 by 1920 screen: topXLeft[0] is 1080*92/640 = 155 and
     * topYLeft[0] is 1920*206/1440 = 274. The arrays come from HashSet.toArray, so their order
     * follows the set's iteration order, not the literal order of the lists above.
     */
    private void initPoints() {
        Set<PointModel> topLeftSet = new HashSet<>();
        Set<PointModel> topRightSet = new HashSet<>();
        Set<PointModel> bottomLeftSet = new HashSet<>();
        Set<PointModel> bottomRightSet = new HashSet<>();

        Integer topXLeft[] = {scaleWidth(92), scaleWidth(36), scaleWidth(74)};
        Integer topXRight[] = {scaleWidth(248), scaleWidth(283), scaleWidth(220)};
        Integer topYLeft[] = {scaleHeight(206), scaleHeight(114), scaleHeight(62)};
        Integer topYRight[] = {scaleHeight(200), scaleHeight(100), scaleHeight(52)};
        Integer bottomXLeft[] = {scaleWidth(94), scaleWidth(46), scaleWidth(92)};
        Integer bottomXRight[] = {scaleWidth(264), scaleWidth(266), scaleWidth(234)};
        Integer bottomYLeft[] = {scaleHeight(130), scaleHeight(320), scaleHeight(490)};
        Integer bottomYRight[] = {scaleHeight(190), scaleHeight(392), scaleHeight(484)};

        for (int i = 0; i < 3; ++i) {
            topLeftSet.add(new PointModel(topXLeft[i], topYLeft[i]));
            bottomLeftSet.add(new PointModel(bottomXLeft[i], bottomYLeft[i]));

        }
        for (int i = 0; i < 3; ++i) {
            topRightSet.add(new PointModel(topXRight[i], topYRight[i]));
            bottomRightSet.add(new PointModel(bottomXRight[i], bottomYRight[i]));
        }
        Log.i("width", "" + screenWidth);
        topLeftPoints = topLeftSet.toArray();
        topRightPoints = topRightSet.toArray();
        bottomLeftPoints = bottomLeftSet.toArray();
        bottomRightPoints = bottomRightSet.toArray();
    }

    @Override
    public void onResume() {
        // userId is refreshed on every resume, so fetchUserInfo asks for the account that was
        // current at the last resume.
        userId = app.getUserModel().getId();
        isResumed = true;
        Log.i("userid", userId + "w");
        super.onResume();
        // Without a login key the request is skipped and the page keeps whatever loadCachedUser
        // drew.
        loginKey3 = CustomApplication.getInstance().getUserModel().getKey();
        if (!TextUtils.isEmpty(loginKey3)) {
            fetchUserInfo();
        }
    }

    @OnClick(R.id.tv_back)
    public void back() {
        collapseLabels();
    }

    @OnClick(R.id.tv_turn)
    public void shuffleLabels() {
        // With no labels there is nothing to shuffle, so the turn button does nothing.
        if (impressionLabels == null || impressionLabels.size() == 0) {
            return;
        }
        // Draws without replacement from a copy, leaving impressionLabels untouched: each pass
        // picks a random index below the number of items left and removes it. Example with three
        // labels: len 3 picks index 0 to 2, then len 2 picks 0 or 1, then len 1 always picks the
        // one left.
        List<String> _impressionLabels = new ArrayList<>();
        _impressionLabels.addAll(impressionLabels);
        int len1 = _impressionLabels.size();
        shuffledLabels = new ArrayList<>(len1);
        for (int i = 0, len = len1; i < len1; ++i) {
            int rand = (int) (Math.random() * len);
            shuffledLabels.add(_impressionLabels.get(rand));
            _impressionLabels.remove(rand);
            if (len != 0) {
                --len;
            }
        }

        // Starts the chain that moves each label to the centre in turn;
        // ChangeLabelAnimatorListener advances it to the next index.
        moveLabelToCenter(0);
    }

    List<String> shuffledLabels = null;

    /**
     * The name is hidden at once so it does not overlap the gathering labels; the turn row appears
     * 400 ms later, once they are under way.
     */
    private void expandLabels() {
        nameText.setVisibility(View.GONE);
        isExpanded = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                llTurn.setVisibility(View.VISIBLE);
            }
        }, 400);
        animateLabels(true);
    }

    /**
     * Mirror of expandLabels: the turn row hides at once and the name returns after 400 ms.
     * isExpanded is cleared before the animation, so taps during it are treated as collapsed.
     */
    private void collapseLabels() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nameText.setVisibility(View.VISIBLE);
            }
        }, 400);
        isExpanded = false;
        llTurn.setVisibility(View.GONE);
        animateLabels(false);
    }

    /**
     * Moves every label to the horizontal centre and to the vertical centre of the expanded or
     * collapsed height, using the default animator duration. Only the last label's animator
     * carries AnimateInListener, so the follow-up layout runs once, when that label finishes.
     */
    private void animateLabels(boolean isPulling) {
        for (int i = 0; i < labelsView.getInnerChildCount(); i++) {
            View label = labelsView.getInnerChild(i);
            float x = screenWidth / 2.0F - label.getWidth() / 2.0F;
            float y = isPulling ? expandedHeight / 2.0F - label.getHeight() / 2.0F : collapsedHeight / 2.0F - label.getHeight() / 2.0F;
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(label,
                    PropertyValuesHolder.ofFloat("x", x),
                    PropertyValuesHolder.ofFloat("y", y));
            if (i == labelsView.getInnerChildCount() - 1) {
                animator.addListener(new AnimateInListener(label, isPulling));
            }
            animator.start();
        }
    }

    /**
     * isHiding is the pulling flag: on expand the other page content is hidden as the gather
     * starts, on collapse it is shown again. When the gather ends, layoutLabels spreads the labels
     * out for that state.
     */
    private class AnimateInListener extends MyValueAnimatorListener {
        View view;
        boolean isHiding;

        public AnimateInListener(View v, boolean hide) {
            view = v;
            isHiding = hide;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            contentRoot.setVisibility(isHiding ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            layoutLabels(isHiding);
        }
    }

    /**
     * The chain ends when index reaches the number of label views. Each step records the label's
     * current x and y so the listener can send it back after swapping its text, then moves the
     * label to the centre of the expanded area over 500 ms. shuffledLabels needs at least as many
     * texts as there are label views; shuffleLabels builds it from the same list the views came
     * from.
     */
    final void moveLabelToCenter(final int index) {
        if (index >= labelsView.getInnerChildCount()) {
            return;
        }
        final TextView label = (TextView) labelsView.getInnerChild(index);
        final String labelText = shuffledLabels.get(index);
        float[] label_xy = new float[]{
                label.getX(),
                label.getY()
        };
        float x = screenWidth / 2.0F - label.getWidth() / 2.0F;
        float y = expandedHeight / 2.0F - label.getHeight() / 2.0F;
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(label,
                PropertyValuesHolder.ofFloat("x", x),
                PropertyValuesHolder.ofFloat("y", y));
        animator.addListener(new ChangeLabelAnimatorListener(label, labelText, label_xy, index));
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Targets come from computeLabelPosition: the positions saved in the tag by addLabelView when
     * collapsing, or doubled lower anchor points when expanding.
     */
    private void layoutLabels(boolean isPulling) {
        for (int i = 0; i < labelsView.getInnerChildCount(); ++i) {
            TextView label = (TextView) labelsView.getInnerChild(i);

            int[] xy = computeLabelPosition(i, label, isPulling);
            ObjectAnimator.ofPropertyValuesHolder(label,
                    PropertyValuesHolder.ofFloat("x", xy[0]),
                    PropertyValuesHolder.ofFloat("y", xy[1])).start();
        }
    }

    /**
     * Picks the bottom anchor by index pair (0 and 1 use part 0, 2 and 3 part 1, others part 2)
     * and the side by parity, then doubles it and subtracts an offset chosen by text length.
     * Example: i = 3 with a two-character label uses bottomRightPoints[1] with delta 36, giving
     * x*2-36 and y*2-36. Lengths outside 1 to 7 keep delta 0.
     */
    private int[] computeLabelPosition(int i, TextView label, boolean isPulling) {
        int[] xy;
        if (!isPulling) {
            xy = (int[]) label.getTag();
        } else {
            int part = 0;
            if (i == 0 || i == 1) {
                part = 0;
            } else if (i == 2 || i == 3) {
                part = 1;
            } else {
                part = 2;
            }
            int len = label.getText().length();
            int delta = 0;
            switch (len) {
                case 1:
                    delta = 26;
                    break;
                case 2:
                    delta = 36;
                    break;
                case 3:
                    delta = 42;
                    break;
                case 4:
                    delta = 46;
                    break;
                case 5:
                    delta = 46;
                    break;
                case 6:
                    delta = 50;
                    break;
                case 7:
                    delta = 54;
                    break;
            }
            if (i % 2 == 0) {
                xy = new int[]{
                        ((PointModel) bottomLeftPoints[part]).x * 2 - delta,
                        ((PointModel) bottomLeftPoints[part]).y * 2 - delta
                };
            } else {
                xy = new int[]{
                        ((PointModel) bottomRightPoints[part]).x * 2 - delta,
                        ((PointModel) bottomRightPoints[part]).y * 2 - delta
                };
            }
            return xy;
        }
        return xy;
    }

    @Override
    public void onPullStateChanged(boolean isPulling) {
        // Called by PullView when it is pulled to the bottom or released from it
        L.info("是否滚动到底部" + isPulling);
        if (isPulling) {
            expandLabels();
        } else {
            collapseLabels();
        }
    }

    private void initViews(View view) {
        headerImage = (RoundedImageView) view.findViewById(R.id.iv_header);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        labelsView = (PullView) view.findViewById(R.id.rl_labels);
        // dpToPx turns 250dp into pixels for the collapsed area. The hosting activity must be a
        // MainFragmentActivity, since its bar height is read through a cast.
        collapsedHeight = DeviceUtil.dpToPx(activity, 250);
        expandedHeight = screenHeight - SystemUtils.getStatusBarHeight(activity) - ((MainFragmentActivity) activity).dycBarHeight;
        labelsView.setHeightRange(collapsedHeight, expandedHeight);
        labelsView.setParentView(meScrollView);


        finishUserLayout = (RelativeLayout) view.findViewById(R.id.ll_finish_user);
        noFinishText = (TextView) view.findViewById(R.id.tv_no_finish);
        setLayout = (LinearLayout) view.findViewById(R.id.ll_set);
        // The fragment handles clicks on the about icon and on the views wired in bindListeners;
        // cached data is drawn last, once all views have been found.
        view.findViewById(R.id.iv_dyc).setOnClickListener(this);
        bindListeners();
        loadCachedUser();
    }

    /**
     * Multiplies before dividing so integer division drops only the final fraction; for example
     * 1920*130/1440 = 173.
     */
    private int scaleHeight(int baseHeight) {
        return screenHeight * baseHeight / 1440;
    }

    private int scaleWidth(int baseWidth) {
        return screenWidth * baseWidth / 640;
    }

    /**
     * Reads the profile JSON that fetchUserInfo stored under the key USER, so the page fills in
     * before any network reply; a corrupt entry is only logged.
     */
    private void loadCachedUser() {
        String user = PreferenceUtils.getString2(activity, "USER", "");
        if (!TextUtils.isEmpty(user)) {
            try {
                bindUser(new JSONObject(user));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void bindListeners() {
        // The avatar stays disabled until bindUser has run. backText.setOnClickListener replaces
        // the debouncing listener ButterKnife attached, so taps on tv_back reach onClick here.
        headerImage.setEnabled(false);
        setLayout.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        backText.setOnClickListener(this);
        finishUserLayout.setOnClickListener(this);
        labelsView.setOnLayoutChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the settings and about cases set dstClass; the other cases act directly and leave
        // it null, so nothing more is started below.
        Class<?> dstClass = null;
        switch (v.getId()) {
            case R.id.iv_header:
                // The tag is set to true only after a network load in fetchUserInfo, so a profile
                // drawn from the cache alone still shows the loading message instead of opening
                // the editor.
                if (headerImage.getTag() != null && Boolean.parseBoolean(headerImage.getTag().toString())) {
                    startActivityForResult(new Intent(activity, ModifyUserNewActivity.class), 0);
                } else {
                    T.showShort(activity, "加载个人资料中");
                }
                break;
            case R.id.tv_back:
                // Only an expanded area is released; a collapsed one is left alone.
                if (isExpanded) {
                    labelsView.animatePull(false);
                }
                break;
            case R.id.ll_finish_user:
                // Request code 0; onActivityResult refreshes the profile when the editor reports a
                // change.
                startActivityForResult(new Intent(activity, ModifyUserNewActivity.class), 0);
                break;
            case R.id.ll_set:
                dstClass = SettingNewActivity.class;
                break;
            case R.id.iv_dyc:
                //关于
                dstClass = AboutActivity.class;
                break;
        }
        if (dstClass != null) {
            activity.startActivity(new Intent(activity, dstClass));
        }
    }

    @OnClick(R.id.ll_my_album)
    public void openAlbumOrState() {
        // With no recent posts the album tile opens the image picker in publish mode, after
        // clearing the static selection held in Bimp; otherwise it opens the posts list.
        if (isNewsEmpty) {
            Bimp.imagePaths.clear();
            Bimp.bitmaps.clear();
            Bimp.sampleCount = 0;
            Intent intent = new Intent(activity, ImageGirdActivity.class);
            intent.putExtra("isFirst", true);
            intent.putExtra("type", "publish");
            startActivity(intent);
        } else {
            activity.startActivity(new Intent(activity, MyNewStateActivity.class));
        }
    }

    @OnClick(R.id.ll_my_score)
    public void openScore() {
        activity.startActivity(new Intent(activity, MyScoreActivity.class));
    }


    @OnClick(R.id.ll_my_wallet)
    public void openWallet() {
        activity.startActivity(new Intent(activity, MyWalletActivity.class));
    }


    @OnClick(R.id.ll_my_appoint)
    public void openRoute() {
        activity.startActivity(new Intent(activity, MyRouteActivity.class));
    }

    @OnClick(R.id.ll_my_car)
    public void openCarInfo() {
        activity.startActivity(new Intent(activity, CarInfoActivity.class));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the editor returns RESULT_CHANGED and sets isChanged; any other result
        // keeps the current view.
        if (resultCode == RESULT_CHANGED && data.getBooleanExtra("isChanged", false)) {
            fetchUserInfo();
        }
    }

    /**
     * Avatar path appended to the image host; bindUser prefers the 200_200 compressed version and
     * falls back to the full photo.
     */
    String photoUrl = "";

    /**
     * 添加标签到页面
     */
    private void addLabelView(String text, int x, int y) {
        // Texts of length 1 to 3, or longer than 11, keep this default: wrap width, 20dp high,
        // delta 0. Lengths 4 to 11 switch to a square whose side grows with the text, with the
        // same number used as delta. The top-left margin is the doubled anchor minus delta;
        // example with anchor (155, 274) and a six-character text: margins 260 and 498. That pair
        // is kept as the tag so computeLabelPosition can return the label there on collapse.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , DeviceUtil.dpToPx(activity, 20));
        int delta = 0;
        switch (text.length()) {
            case 4:
            case 5:
                params = new RelativeLayout.LayoutParams(DeviceUtil.dpToPx(activity, 46)
                        , DeviceUtil.dpToPx(activity, 46));
                delta = 46;

                break;
            case 6:
                params = new RelativeLayout.LayoutParams(DeviceUtil.dpToPx(activity, 50)
                        , DeviceUtil.dpToPx(activity, 50));

                delta = 50;
                break;
            case 7:
            case 8:
                params = new RelativeLayout.LayoutParams(DeviceUtil.dpToPx(activity, 56)
                        , DeviceUtil.dpToPx(activity, 56));

                delta = 56;
                break;
            case 9:
                params = new RelativeLayout.LayoutParams(DeviceUtil.dpToPx(activity, 64)
                        , DeviceUtil.dpToPx(activity, 64));
                delta = 64;
                break;
            case 10:
                params = new RelativeLayout.LayoutParams(DeviceUtil.dpToPx(activity, 72)
                        , DeviceUtil.dpToPx(activity, 72));
                delta = 72;
                break;
            case 11:
                params = new RelativeLayout.LayoutParams(DeviceUtil.dpToPx(activity, 82)
                        , DeviceUtil.dpToPx(activity, 82));
                delta = 82;
                break;

        }
        params.setMargins(x * 2 - delta, y * 2 - delta, 0, 0);
        int[] xy = new int[]{x * 2 - delta, y * 2 - delta};
        TextView label = new TextView(activity);
        label.setTextColor(activity.getResources().getColor(R.color.C7));
        label.setTextSize(12);
        label.setPadding(5, 1, 5, 1);
        label.setLayoutParams(params);
        label.setGravity(Gravity.CENTER);
        label.setText(text);
        label.setTag(xy);
        label.setBackgroundResource(R.drawable.oval_white);
        // Each new label starts its own wobble loop from its resting place.
        wobbleLabel(label, 0, 0);
        labelsView.addInnerView(label);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a label while collapsed pulls the area open; while expanded the tap does
                // nothing.
                if (!isExpanded) {
                    labelsView.animatePull(true);
                }
            }
        });

    }


    /**
     * fromY 开始view的位置
     */
    private void wobbleLabel(final TextView view, float fromX, float fromY) {
        // Random end offsets between -0.20 and 0.19 of the label's own size, since nextInt(40)
        // gives 0 to 39. Each cycle starts from the previous cycle's end so the label drifts
        // without jumping, and fillAfter holds it there between cycles.
        final float toX = (new Random().nextInt(40) - 20) / 100f;
        final float toY = (new Random().nextInt(40) - 20) / 100f;
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY
        );
        translateAnimation.setDuration(1500);
        translateAnimation.setFillAfter(true);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The loop restarts itself only while the fragment is resumed; after onPause the
                // current 1500 ms cycle finishes and no new one starts. Resuming alone does not
                // restart it; a later bindUser does, by rebuilding the labels or re-wobbling them.
                if (isResumed) {
                    wobbleLabel(view, toX, toY);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(translateAnimation);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing are treated like pause and resume, so showing the page again
        // refetches the profile; an expanded area is released before hiding.
        if (hidden) {
            if (isExpanded) {
                labelsView.animatePull(false);
            }
            onPause();
        } else {
            onResume();
        }
    }

    /**
     * Cancels each label's view animation before bindUser removes the views.
     */
    private void clearLabelAnimations() {
        if (labelsView.getInnerChildCount() > 0) {
            for (int i = 0; i < labelsView.getInnerChildCount(); i++) {
                labelsView.getInnerChild(i).clearAnimation();
            }
        }
    }

    /**
     * Handles one step of the shuffle chain for the label at index: the text is swapped while the
     * label sits at the centre, then the label returns to originalPosition.
     */
    class ChangeLabelAnimatorListener extends MyValueAnimatorListener {
        private TextView label;
        private String labelText;
        private float[] originalPosition;
        int index;

        public ChangeLabelAnimatorListener(TextView label, String labelText, float[] xy, int index) {
            this.label = label;
            this.labelText = labelText;
            this.index = index;
            this.originalPosition = xy;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // The turn button stays disabled until the last label's step ends, so a new shuffle
            // cannot start mid-chain. The next label starts 70 ms after this one, so the moves
            // overlap in a stream.
            turnText.setEnabled(false);
            /**
             * 下一个动画开始
             */
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveLabelToCenter(index + 1);
                }
            }, 70);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            label.setText(labelText);
            PropertyValuesHolder xWithValuesHolder = PropertyValuesHolder.ofFloat("x", originalPosition[0]);
            PropertyValuesHolder yValuesHolder = PropertyValuesHolder.ofFloat("y", originalPosition[1]);
            ObjectAnimator.ofPropertyValuesHolder(label, xWithValuesHolder, yValuesHolder).start();
            /**
             * 如果是最后一个标签
             */
            if (index == labelsView.getInnerChildCount() - 1) {
                turnText.setEnabled(true);
            }
        }
    }

    private void fetchUserInfo() {
        // The form-encoded parameters request activity type, car and blog images along with the
        // profile, and send the login key as l_key.
        String url = "http://api.example:8082/user/userService.jws?get2";
        String params = "userId=" + userId + "&l_key=" + loginKey3 + "&hasActivityType=true" +
                "&hasMyCar=true"
                + "&hasBlogImage=true";

        Response.Listener<String> requestSuccessListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // err_code 0 and 1 both count as success: obj is shown, the avatar is marked as
                // loaded, and the raw JSON is cached for loadCachedUser. A parse or binding
                // failure is logged and skips the steps after it.
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject error = json.getJSONObject("error");
                        int errCode = error.getInt("err_code");
                        switch (errCode) {
                            case 0:
                            case 1:
                                JSONObject obj = json.getJSONObject("obj");
                                try {
                                    bindUser(obj);
                                    headerImage.setTag(true);
                                    PreferenceUtils.putString2(activity, "USER", obj.toString());
                                } catch (Exception e) {
                                    LogUtil.e("HCDebug", e.getMessage());
                                }
                                break;
                            default:
                                L.info("加载用户信息失败");
                        }
                    } catch (Exception e) {
                        LogUtil.e("HCDebug", e.getMessage());
                    }
                }
            }
        };
        Response.ErrorListener requestErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        HttpManage.request(activity, url, params, requestSuccessListener, requestErrorListener);
    }

    /**
     * Fills the page from one profile object, so both the cache path and the network path go
     * through here. Labels are rebuilt only while collapsed; when expanded the existing views are
     * kept and only their wobble restarts, so the expanded layout is not disturbed.
     */
    private void bindUser(JSONObject data) throws JSONException {
        UserModel user = new UserModel();
        user.setDatas(data);
        String fullName = user.getFullName();
        nameText.setText(fullName);

        String percentStr = user.getPerfect();
        if (!TextUtils.isEmpty(percentStr)) {
            finishUserLayout.setVisibility(View.VISIBLE);
            noFinishText.setText(String.format("个人资料尚有%s未完善", percentStr));
        } else {
            finishUserLayout.setVisibility(View.GONE);
        }
        if (!isExpanded) {
            clearLabelAnimations();
            labelsView.clearInnerViews();
            showImpressionLabels(user);
        } else {
            for (int i = 0; i < labelsView.getInnerChildCount(); ++i) {
                TextView label = (TextView) labelsView.getInnerChild(i);
                wobbleLabel(label, 0, 0);
            }
        }

        // Prefers the 200_200 compressed photo and falls back to the full photo when that entry is
        // empty. The placeholder drawable depends on gender: 1 picks one drawable and any other
        // value the other.
        photoUrl = user.getUserPhotoCompression().get("200_200");
        if (TextUtils.isEmpty(photoUrl)) {
            photoUrl = user.getUserPhoto();
        }

        if (StringUtil.parseIntSafe(user.getGender()) == 1) {
            Picasso.with(activity).
                    load("http://images.example" + photoUrl).
                    placeholder(R.drawable.default_avatar_boy). //默认图像
                    into(headerImage);
        } else {
            Picasso.with(activity).
                    load("http://images.example" + photoUrl).
                    placeholder(R.drawable.default_avatar_girl). //默认图像
                    into(headerImage);
        }

        // Mirrors the profile into a User record that is stored through UserDao and passed to the
        // application, along with the UserModel itself.
        User hxUser = new User();
        hxUser.setUsername(user.getLoginName());
        hxUser.setNick(user.getFullName());
        String avatar200 = user.getUserPhotoCompression().get("200_200");
        hxUser.setAvatar(TextUtils.isEmpty(avatar200) ? user.getUserPhoto() : avatar200);
        hxUser.setUserId(user.getId());
        hxUser.setInfoTime("" + user.getMyInfoTime());
        new UserDao(activity).saveUser(hxUser);
        app.setUser(user);
        app.addHxContact(hxUser);
        // Enabled here, but taps still wait for the tag that fetchUserInfo sets.
        headerImage.setEnabled(true);


        // isNewsEmpty decides where the album tile leads in openAlbumOrState.
        if (user.getLastestBlogImages() != null && user.getLastestBlogImages().size() > 0) {
            isNewsEmpty = false;
        } else {
            isNewsEmpty = true;
            L.info("没有新鲜事信息");
        }
        stateView.setData(true, user.getLastestBlogImages());
        CarModel myCar = user.getMyCar();
        // Car badges update only when a car with a series name exists; audit status 3 shows the
        // passed icon and any other value the unpassed one. Without a car, the previous images
        // stay.
        if (myCar != null && !TextUtils.isEmpty(myCar.getCarSeriesName())) {
            String logo = myCar.getCarBrandLogo();
            if (!TextUtils.isEmpty(logo)) {
                FileUtils.showCachedImage(carTypeImage, "http://images.example" + logo);
            }
            if ("3".equals(myCar.getAuditStatus())) {
                passImage.setImageResource(R.drawable.m_icon_pass);
            } else {
                passImage.setImageResource(R.drawable.m_icon_unpass);

            }
        } else {
            L.info("没有车信息");
        }
    }

    /**
     * When shuffledLabels holds the same texts as the new list, its order is kept so a refresh
     * does not undo a shuffle. At most six labels are placed: indexes 0 and 1 at part 0, 2 and 3
     * at part 1, 4 and 5 at part 2, even ones on the left and odd ones on the right. The first
     * empty text stops placement, so labels after it are not shown.
     */
    private void showImpressionLabels(UserModel user) {
        impressionLabels = user.getImpressionLabel2();
        if (shuffledLabels != null && shuffledLabels.size() > 0 && impressionLabels != null
                && shuffledLabels.size() == impressionLabels.size() && shuffledLabels.containsAll(impressionLabels)) {
            impressionLabels = shuffledLabels;
        }
        if (impressionLabels != null && impressionLabels.size() > 0) {
            turnText.setVisibility(View.VISIBLE);
            int labelCount = impressionLabels.size();
            labelCount = labelCount > 6 ? 6 : impressionLabels.size();
            for (int i = 0; i < labelCount; ++i) {
                String labelText = impressionLabels.get(i);
                if (!TextUtils.isEmpty(labelText)) {

                    int part = 0;
                    if (i == 0 || i == 1) {
                        part = 0;
                    } else if (i == 2 || i == 3) {
                        part = 1;
                    } else {
                        part = 2;
                    }
                    if (i % 2 == 0) {
                        addLabelView(labelText, ((PointModel) topLeftPoints[part]).x, ((PointModel) topLeftPoints[part]).y);
                    } else {
                        addLabelView(labelText, ((PointModel) topRightPoints[part]).x, ((PointModel) topRightPoints[part]).y);
                    }

                } else {
                    break;
                }
            }
        } else {
            turnText.setVisibility(View.GONE);
        }
    }
}
