/*
 * Shows one blog post as a header card: the owner's avatar, name, age, distance and time, the
 * text, the first image, and praise and comment buttons. setBlog fills the views and restyles both
 * buttons. onClick sends each tap to a popup, an image dialog, a praise request or the listener. A
 * praise tap disables the button and posts a toggle request through PraiseHelper. Its callbacks
 * flip the local praise state, restyle the button if the view still shows that blog, re-enable it
 * and tell the listener. The comment input popup is static, so every instance and the static
 * helpers share it.
 */
package com.altavio.components.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.components.CommentInputPop;
import com.altavio.components.CustomApplication;
import com.altavio.components.UserInfoPop;
import com.altavio.components.dialog.ShowImgDialog;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.ActivityCommentModel;
import com.altavio.models.BlogModel;
import com.altavio.models.UserModel;
import com.altavio.utils.httphelper.SimpleHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 动态头部视图：显示发布者信息、内容、图片及点赞／评论按钮
 */
public class NewStateHeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * Filled by ButterKnife.bind in init from the inflated layout; each id must exist there.
     */
    @Bind(R.id.img_header_icon)
    RoundedImageView imgIcon;
    @Bind(R.id.btn_header_more_action)
    ImageButton btnMoreAction;//堵头部位置的更多功能按钮
    @Bind(R.id.tv_header_name)
    TextView tvName;
    @Bind(R.id.tv_header_age)
    TextView tvAge;
    @Bind(R.id.tv_header_distance)
    TextView tvDistance;
    @Bind(R.id.tv_header_time)
    TextView tvTime;
    @Bind(R.id.tv_header_comment_content)
    TextView tvCommentContent;
    @Bind(R.id.ll_header_comment_pic)
    ImageView imgCommentPic;
    @Bind(R.id.tv_header_praise_go)
    TextView tvGoPraise;
    @Bind(R.id.tv_header_comment_go)
    public TextView tvGoComment;
    @Bind(R.id.view_header_split)
    View splitView;

    /**
     * Off by default, so a comment tap only reaches the listener until setIsUseInnerInputPop(true)
     * is called.
     */
    private boolean useInnerInputPop;//是否使用内部的评论输入弹框
    private BlogModel blog;
    private String lastImgUrl;
    private OnNewStateListener listener;

    private UserInfoPop userInfoPop;
    private ShowImgDialog imgDialog;
    /**
     * Static, so one popup serves every header view; it is created on first use by
     * showCommentInput and dropped by clearCommentPop.
     */
    private static CommentInputPop commentInputPop;

    private PraiseHelper praiseHelper;
    /**
     * The blog a praise request was sent for. The success callback updates this object even if
     * setBlog has since bound another blog.
     */
    private BlogModel praiseBlog;
    private ScaleAnimation praiseAnimation;

    public NewStateHeaderView(Context context) {
        super(context);
        init(context);
    }

    public NewStateHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The layout must be inflated before binding, or the bound views would not be found.
        inflate(context, R.layout.view_new_state_header, this);
        ButterKnife.bind(this);

        // A hosting context that implements the interface becomes the default listener;
        // setOnNewStateListener can replace it.
        if (context instanceof OnNewStateListener)
            listener = (OnNewStateListener) context;

        if (praiseAnimation == null) {
            // Grows the praise button to twice its size around its centre over 200 ms, played when
            // a praise succeeds.
            praiseAnimation = new ScaleAnimation(1f, 2f, 1f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            praiseAnimation.setDuration(200);
        }

        imgIcon.setOnClickListener(this);
        btnMoreAction.setOnClickListener(this);
        tvGoPraise.setOnClickListener(this);
        tvGoComment.setOnClickListener(this);
        imgCommentPic.setOnClickListener(this);
    }


    public void setBlog(@NonNull BlogModel blog) {
        this.blog = blog;

        UserModel user = blog.getOwner();
        // With no owner, nothing is refreshed, so the views keep the previous blog's content; only
        // the blog field changes.
        if (user != null) {
            // Prefers the 200_200 compressed avatar and falls back to the full photo when that
            // entry is empty.
            String url = (String) user.getUserPhotoCompression().get("200_200");
            if (TextUtils.isEmpty(url))
                url = user.getUserPhoto();

            int resid;
            // Gender "1" picks the boy placeholder and the man icon; any other value, including
            // null, picks the girl ones.
            if ("1".equals(user.getGender())) {
                FileUtils.showImage(imgIcon, "http://images.host.example" + url, FileUtils.createDisplayOptions(R.drawable.default_avatar_boy));
                resid = R.drawable.icon_man;
            } else {
                FileUtils.showImage(imgIcon, "http://images.host.example" + url, FileUtils.createDisplayOptions(R.drawable.default_avatar_girl));
                resid = R.drawable.icon_woman;
            }

            tvAge.setText(user.getAge());
            tvAge.setBackgroundResource(R.drawable.round_color_c8);
            tvAge.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);

            tvName.setText(user.getFullName());

            // Distances of 1 or more stay in kilometres; smaller ones are shown in metres, e.g.
            // 0.35 becomes "350m" and 2.5 becomes "2.5km", formatted for the default locale.
            if (blog.distance >= 1)
                tvDistance.setText(String.format("%skm", NumberFormat.getInstance().format(blog.distance)));
            else
                tvDistance.setText(String.format("%sm", NumberFormat.getInstance().format(blog.distance * 1000)));

            tvTime.setText(blog.getTimeDistance());

            String description = blog.content.trim();
            if (TextUtils.isEmpty(description)) {
                tvCommentContent.setVisibility(GONE);
            } else {
                tvCommentContent.setVisibility(VISIBLE);
                tvCommentContent.setText(description);
            }

            // Only the first image is shown. With no images the drawable is cleared as well as
            // hidden, so a reused view does not keep an old picture.
            if (blog.images != null && !blog.images.isEmpty()) {
                imgCommentPic.setVisibility(VISIBLE);
                String description_url = "http://images.host.example" + blog.images.get(0).getImgUrl();
                FileUtils.showImage(imgCommentPic, description_url, FileUtils.createDisplayOptions(R.drawable.moren_pic_300_300));
            } else {
                imgCommentPic.setImageDrawable(null);
                imgCommentPic.setVisibility(GONE);
            }

            setPraiseBtnStyle(blog);
            setCommentBtnStyle(blog);
        }
    }


    /**
     * 设置赞按钮的状态
     *
     * @param blog the blog data
     */
    public void setPraiseBtnStyle(@NonNull BlogModel blog) {
        // Shows the count when positive, otherwise the placeholder label; the icon is highlighted
        // when the current user has praised.
        tvGoPraise.setText(blog.commendNum > 0 ? blog.commendNum + "" : "点赞");
        int resId = blog.hasCommend ? R.drawable.icon_praise_hl : R.drawable.icon_praise_nor;
        tvGoPraise.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * 是否显示分隔条
     *
     * @param show is show?
     */
    public void setIsShowSplitView(boolean show) {
        splitView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置评论按钮的状态
     *
     * @param blog the blog data
     */
    public void setCommentBtnStyle(@NonNull BlogModel blog) {
        tvGoComment.setText(blog.commentNum > 0 ? blog.commentNum + "" : "评论");
        int resId = blog.hasComment ? R.drawable.icon_comment_hl : R.drawable.icon_comment_nor;
        tvGoComment.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * 设置是否显示更多按钮
     *
     * @param show is show?
     */
    public void setIsShowMoreAction(boolean show) {
        btnMoreAction.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 清理评论弹框
     */
    public static void clearCommentPop() {
        // After this, the next showCommentInput builds a new popup with the context it is given.
        if (commentInputPop != null) {
            commentInputPop = null;
        }
    }

    /**
     * 设置是否使用内部的评论弹框
     *
     * @param use use
     */
    public void setIsUseInnerInputPop(boolean use) {
        this.useInnerInputPop = use;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_header_icon://点击了用户头像
                // The user popup is created once per view and rebound to the current owner on each
                // tap.
                if (userInfoPop == null) {
                    userInfoPop = new UserInfoPop(getContext());
                }
                userInfoPop.bindUser(blog.getOwner());
                userInfoPop.showAtLocation(v, Gravity.CENTER, 0, 0);
                break;

            case R.id.btn_header_more_action://点击了更多功能按钮
                if (listener != null) listener.onMoreAction();
                break;

            case R.id.ll_header_comment_pic://点击了图片区域
                if (blog.images != null && !blog.images.isEmpty()) {
                    String url = blog.images.get(0).getImgUrl();
                    // The dialog is rebuilt only when the first image's url differs from the one
                    // last shown; tapping the same picture again reuses the dialog.
                    if (imgDialog == null || !url.equals(lastImgUrl)) {
                        lastImgUrl = blog.images.get(0).getImgUrl();
                        ArrayList<String> images = new ArrayList<>(1);
                        images.add(lastImgUrl);
                        imgDialog = new ShowImgDialog(getContext(), images, 0, false);
                    }
                    if (!imgDialog.isShowing())
                        imgDialog.show();
                }
                break;

            case R.id.tv_header_praise_go://点击了赞
                // Disabled until PraiseHelper's onSuccess or onFailure re-enables it, which blocks
                // duplicate requests while one is in flight.
                tvGoPraise.setEnabled(false);
                sendPraise(blog);
                break;

            case R.id.tv_header_comment_go://点击了评论
                if (useInnerInputPop)
                    showCommentInput(getContext(), v, blog, null);

                // The listener is told about every comment tap, whether or not the inner popup was
                // shown.
                if (listener != null) listener.onCommentClick(blog);
                break;
        }
    }


    /**
     * The context is used only when the shared popup is first created; later calls reuse it and
     * just rebind the blog.
     */
    public static void showCommentInput(Context context, View from, BlogModel blog, ActivityCommentModel commentModel) {
        if (commentInputPop == null) {
            commentInputPop = new CommentInputPop(context);
        }
        commentInputPop.setBlog(blog);
        commentInputPop.showAtLocation(from, Gravity.BOTTOM, 0, 0);

        // A non-null comment model is applied after showing, so the popup is set up to answer that
        // comment.
        if (commentModel != null) {
            commentInputPop.setActivityComment(commentModel);
        }
    }

    /**
     * 重置评论输入弹框
     */
    public static void resetCommentInput() {
        // Only a popup that is currently showing is dismissed and cleared.
        if (commentInputPop != null && commentInputPop.isShowing()) {
            commentInputPop.dismissAndSetClear(true);
        }
    }

    /**
     * 通知数据改变的监听，例如评论数／点赞数
     */
    public interface OnNewStateListener {
        void onMoreAction();

        void onPraiseChanged(BlogModel blog);

        void onCommentClick(BlogModel blog);
    }

    /**
     * 设置状态监听
     *
     * @param listener 监听对象
     */
    public void setOnNewStateListener(OnNewStateListener listener) {
        this.listener = listener;
    }


    private void sendPraise(BlogModel blog) {
        // The loading indicator shown here is dismissed in both onSuccess and onFailure.
        BaseActivity.showLoading(getContext());

        if (praiseHelper == null)
            praiseHelper = new PraiseHelper(getContext());

        praiseBlog = blog;

        // action is 0 when the blog is already praised, which removes the praise, and 1 otherwise,
        // which adds it.
        String params = "blogId=" + blog.id + "&l_key=" + CustomApplication.getInstance().getUserModel().getKey()
                + "&action=" + (blog.hasCommend ? 0 : 1);

        praiseHelper.postRequest("http://api.host.example:8082/sns/miniBlogService.jws?commend", params);
    }

    class PraiseHelper extends SimpleHelper {

        public PraiseHelper(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(JSONObject result) throws Exception {
            BaseActivity.dismissLoading();

            BlogModel blog = praiseBlog;
            List<UserModel> praiseList = blog.getCommendUserList();
            UserModel user = CustomApplication.getInstance().getUserModel();
            if (blog.hasCommend) {
                blog.hasCommend = false;
                blog.commendNum--;
                // Removing on undo and inserting at the front on praise keeps the user in the
                // praise list at most once.
                if (praiseList.contains(user))
                    praiseList.remove(user);
            } else {
                blog.hasCommend = true;
                blog.commendNum++;
                if (!praiseList.contains(user))
                    praiseList.add(0, user);
            }

            // Compared by identity: if setBlog has bound another blog meanwhile, the model is
            // still updated but this view is not restyled.
            if (blog == NewStateHeaderView.this.blog) {
                tvGoPraise.startAnimation(praiseAnimation);
                setPraiseBtnStyle(blog);
            }
            // Re-enabled in every case, even when the view now shows another blog.
            tvGoPraise.setEnabled(true);

            if (listener != null)
                listener.onPraiseChanged(blog);
        }

        @Override
        public void onFailure(String message) {
            BaseActivity.dismissLoading();
            tvGoPraise.setEnabled(true);
            // Falls back to the network error text when the server gives no message.
            T.showShortToast(NewStateHeaderView.this.getContext(), TextUtils.isEmpty(message) ? "数据获取失败，请检查网络后刷新" : message);
        }
    }


    /**
     * 空监听的简单实现
     */
    public static abstract class SimpleNewStateListener implements OnNewStateListener {

        @Override
        public void onMoreAction() {
        }

        @Override
        public void onPraiseChanged(BlogModel blog) {
        }

        @Override
        public void onCommentClick(BlogModel blog) {
        }
    }
}
