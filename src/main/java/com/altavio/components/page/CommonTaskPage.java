/*
 * Fills the task and reward page from a TaskScoreModel: createView inflates the layout and binds
 * the text views, and setModel fills each task row with its done status and point text.
 * setLoginDays colors the login-days line in three spans. Clicking the invite row opens sharing,
 * and clicking the publish row resets the Bimp image state and opens PublishActivity;
 * onActivityResult passes results to the share SSO handler. Colors and texts are loaded only in
 * setModel, so bindPointItem relies on setModel having set them first.
 */
package com.altavio.components.page;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.models.AbsModel;
import com.altavio.R;
import com.altavio.activitys.PublishActivity;
import com.altavio.models.TaskScoreModel;
import com.altavio.share.SocialShareUMeng;
import com.altavio.utils.Bimp;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 任务页面
 *
 */
public class CommonTaskPage extends BasePage implements View.OnClickListener {
    private TextView loginDetail, getLogin, scoreLogin;
    private TextView getAppointment, scoreAppointment;
    private TextView getComment, scoreComment;
    private TextView getShare, scoreShare;
    private TextView getInvite, scoreInvite;
    private TextView getPublic, scorePublic;

    SocialShareUMeng shareHelper;
    int highlightColor;
    int normalColor;
    String gotText;
    String notDoneText;

    public CommonTaskPage(Activity activity) {
        super(activity);
        // The host must be a BaseActivity, or the cast throws.
        shareHelper = new SocialShareUMeng((BaseActivity)activity);
    }

    @Override
    public View createView() {
        View rootView = View.inflate(this.activity, R.layout.page_task_common, null);
        bindViews(rootView);
        bindClickListeners();
        return rootView;
    }

    @Override
    public void setModel(AbsModel model) {
        super.setModel(model);
        // Loaded on each setModel call, before bindPointItem and the k6 block read them.
        highlightColor = activity.getResources().getColor(R.color.C11);
        normalColor = activity.getResources().getColor(R.color.C1);
        gotText = activity.getString(R.string.got);
        notDoneText = activity.getString(R.string.not_done);
        // Any other model type throws ClassCastException here.
        TaskScoreModel tm = (TaskScoreModel)model;

        // 登录详情
        if(tm.k1!=null) {
            // If k1 is null, the login line keeps the "0" set in bindViews.
            setLoginDays(tm.k1.count);
            scoreLogin.setText(activity.getString(R.string.score_increase, tm.k1.point));
            scoreLogin.setVisibility(View.VISIBLE);
        }

        bindPointItem(tm.k2, scoreAppointment, getAppointment);
        bindPointItem(tm.k3, scoreComment, getComment);
        bindPointItem(tm.k4, scoreShare, getShare);

        // 邀请好友
        if(tm.k5!=null) {
            if(!TextUtils.isEmpty(tm.k5.point)) {
                scoreInvite.setText(activity.getString(R.string.score_increase, tm.k5.point));
                scoreInvite.setVisibility(View.VISIBLE);
            }
        }

        // 跳蚤市场
        if(tm.k6!=null){
            // Status 1 marks the publish task as got, removes its background, colors it and
            // disables further clicks.
            if(tm.k6.status == 1) {
                getPublic.setText(gotText);
                getPublic.setBackgroundResource(0);
                getPublic.setTextColor(highlightColor);
                getPublic.setEnabled(false);
            }
            if(!TextUtils.isEmpty(tm.k6.point)) {
                scorePublic.setText(activity.getString(R.string.score_increase, tm.k6.point));
                scorePublic.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Status 1 shows the got text in the highlight color; any other status, or a null item, shows
     * not-done in the normal color. The score appears only when the point string is non-empty, and
     * the get view is always made visible.
     */
    private void bindPointItem(TaskScoreModel.PointModel point, TextView score, TextView get) {
        if(point!=null) {
            if(point.status==1) {
                get.setText(gotText);
                get.setTextColor(highlightColor);
            } else {
                get.setText(notDoneText);
                get.setTextColor(normalColor);
            }
            if(!TextUtils.isEmpty(point.point)) {
                score.setText(activity.getString(R.string.score_increase, point.point));
                score.setVisibility(View.VISIBLE);
            }
        } else {
            get.setText(notDoneText);
            get.setTextColor(normalColor);
        }
        get.setVisibility(View.VISIBLE);
    }

    private void bindViews(View rootView) {
        // 登录详情
        loginDetail = (TextView) rootView.findViewById(R.id.tv_award_login_detail);
        // Shows a zero count before any model arrives; activity is already set because BasePage
        // assigns it before calling createView.
        setLoginDays("0");

        getLogin = (TextView) rootView.findViewById(R.id.tv_get_login);
        scoreLogin = (TextView) rootView.findViewById(R.id.tv_score_login);

        // 预约详情
        getAppointment = (TextView) rootView.findViewById(R.id.tv_get_appointment);
        scoreAppointment = (TextView) rootView.findViewById(R.id.tv_score_appointment);

        // 写房评详情
        getComment = (TextView) rootView.findViewById(R.id.tv_get_comment);
        scoreComment = (TextView) rootView.findViewById(R.id.tv_score_comment);

        // 分享房源
        getShare = (TextView) rootView.findViewById(R.id.tv_get_share);
        scoreShare = (TextView) rootView.findViewById(R.id.tv_score_share);

        // 邀请好友
        getInvite = (TextView) rootView.findViewById(R.id.tv_get_invite);
        scoreInvite = (TextView) rootView.findViewById(R.id.tv_score_invite);

        // 跳蚤市场
        getPublic = (TextView) rootView.findViewById(R.id.tv_get_public);
        scorePublic = (TextView) rootView.findViewById(R.id.tv_score_public);
    }

    /**
     * Only the invite and publish rows respond to clicks.
     */
    private void bindClickListeners() {
        getInvite.setOnClickListener(this);
        getPublic.setOnClickListener(this);
    }

    /**
     * Empty, because the data arrives through setModel.
     */
    @Override
    public void loadData(boolean isCacheUse) {
    }

    // 设置登陆天数
    public void setLoginDays(String loginDays) {
        String fullText;
        fullText = activity.getString(R.string.login_days, loginDays);
        // Requires the formatted string to have exactly 5 characters before the days value.
        // Example: loginDays "12" gives end 7, so characters 0–5 and 7 to the end use C11 and the
        // digits 5–7 use C1.
        int end = 5 + loginDays.length();
        int textEnd = fullText.length();
        final SpannableString styledText = new SpannableString(fullText);
        styledText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.C11)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.C1)), 5, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.C11)), end, textEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        loginDetail.setText(styledText);
        loginDetail.setVisibility(View.VISIBLE);
    }

    // 点击
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_get_invite: // 邀请好友
                shareHelper.shareAll();
                break;
            case R.id.tv_get_public: // 跳蚤市场
                // Clears the static Bimp image state so the publish screen starts empty.
                Bimp.imagePaths.clear();
                Bimp.bitmaps.clear();
                Bimp.sampleCount=0;
                intent = new Intent(activity, PublishActivity.class);
                activity.startActivityForResult(intent, 1);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Asks the share config for an SSO handler for this request code; only a non-null handler
        // receives the authorization result.
        UMSsoHandler ssoHandler = shareHelper.shareService.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            Log.d("HCDebug", "#### ssoHandler.authorizeCallBack");
        }
    }
}
