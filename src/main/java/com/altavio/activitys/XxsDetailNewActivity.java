/*
 * Shows one post in detail: the author header, a header view holding the post, a grid of up to
 * eight people who liked it, and a paged comment list with a comment bar and an emoticon panel. A
 * post passed in the intent is bound at once, then the server copy is fetched and bound again, and
 * that second bind loads the comments. Comment, delete, blacklist and report requests each go
 * through their own helper, whose callbacks update the screen. The popup menu and the comment
 * adapter send actions back through the shared handler as message codes. finish reports comment
 * count, like and delete state both as the activity result and to a static listener.
 */
package com.altavio.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.T;
import com.zalnovia.adapter.ExpressionAdapter;
import com.zalnovia.utils.SmileUtils;
import com.zalnovia.widget.ExpandGridView;
import com.zalnovia.widget.PasteEditText;
import com.altavio.R;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.adapters.BasePagerAdapter;
import com.altavio.adapters.CommentAdapter;
import com.altavio.components.ListViewForScrollView;
import com.altavio.components.MyScrollView;
import com.altavio.components.RoundAngleImageView;
import com.altavio.components.XxsPopWindow;
import com.altavio.components.myview.NewStateHeaderView;
import com.altavio.indicator.CirclePageIndicator;
import com.altavio.models.ActivityCommentModel;
import com.altavio.models.BlogModel;
import com.altavio.models.UserModel;
import com.altavio.share.SocialShareContent;
import com.altavio.share.SocialShareUMeng;
import com.altavio.utils.SystemUtils;
import com.altavio.utils.httphelper.GetModelHelper;
import com.altavio.utils.httphelper.SimpleHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新鲜事详情
 */
public class XxsDetailNewActivity extends BaseActivity implements MyScrollView.OnScrollListener,NewStateHeaderView.OnNewStateListener{
    @Bind(R.id.iv_title_header)
    RoundAngleImageView ivTitleHeader;
    @Bind(R.id.layout_btns_hold)
    FrameLayout layoutBtnsHold;
    @Bind(R.id.gv_photos)
    GridView gvPhotos;
    @Bind(R.id.tv_width)
    TextView tvWidth;
    /**
     * Comment list placed inside the scroll view; its footer is shown only while a further page
     * may exist.
     */
    @Bind(R.id.lv_comment)
    ListViewForScrollView lvComment;
    @Bind(R.id.layout_iv_back)
    RelativeLayout layoutIvBack;
    @Bind(R.id.tv_title_name)
    TextView tvTitleName;
    @Bind(R.id.layout_iv_more)
    RelativeLayout layoutIvMore;
    @Bind(R.id.ll_content)
    LinearLayout llContent;
    /**
     * Its scroll position switches between the two title bars, and any touch on it closes the
     * comment input.
     */
    @Bind(R.id.sv_content)
    MyScrollView svContent;
    /**
     * Title bar shown once the content has scrolled past the header view; llTitle1 is shown
     * otherwise.
     */
    @Bind(R.id.ll_title)
    LinearLayout llTitle;
    @Bind(R.id.ll_title1)
    LinearLayout llTitle1;
    @Bind(R.id.ll_all_comments)
    LinearLayout llAllComments;
    /**
     * Shows the like total, but only when there are more than eight likers to show.
     */
    @Bind(R.id.tv_more)
    TextView tvMore;
    /**
     * Checking it opens the emoticon panel and hides the keyboard; unchecking reverses this.
     */
    @Bind(R.id.cb_emoticons)
    CheckBox cbEmoticons;
    @Bind(R.id.et_sendmessage)
    PasteEditText etSendMessage;
    @Bind(R.id.tv_pop_send)
    TextView tvPopSend;
    @Bind(R.id.tv_no_comment)
    TextView tvNoComment;
    @Bind(R.id.edittext_layout)
    LinearLayout edittextLayout;
    @Bind(R.id.ll_photos)
    LinearLayout llPhotos;
    /**
     * Holds the two emoticon pages built by createExpressionPage, with indicator marking the
     * current one.
     */
    @Bind(R.id.vPager)
    ViewPager vPager;
    @Bind(R.id.indicator)
    CirclePageIndicator indicator;
    @Bind(R.id.ll_faceView)
    LinearLayout llFaceView;
    /**
     * Spinner shown with tvDesc inside llLoading while the post is fetched; on failure they show
     * the error text instead.
     */
    @Bind(R.id.iv_loading)
    ImageView ivLoading;
    @Bind(R.id.ll_loading)
    LinearLayout llLoading;
    @Bind(R.id.tv_desc)
    TextView tvDesc;
    /**
     * Emoticon names, split between the two pager pages.
     */
    private List<String> expressionRes;//表情数据源
    /**
     * These keys label the result extras that finish puts into the result intent.
     */
    public final static String EXTRA_COMMENT_NUM = "comment_num";
    public final static String EXTRA_HAS_PRAISE = "has_praise";
    public final static String EXTRA_COMMENT_LIST = "comment_list";
    public final static String EXTRA_DELETE_XXS = "delete_xxs";
    public final static String EXTRA_HAS_CHANGED_COMMENT = "has_changed_comment";
    /**
     * Read from the launching intent; when true, finish also reports the result to resultListener.
     */
    public final static String EXTRA_IS_COME_FROM_MAIN = "is_come_from_main";
    /**
     * Window coordinates of the like grid, captured on first window focus; element 1, the y value,
     * is the scroll target in showCommentInput.
     */
    int[] windowPosition;
    /**
     * Set to true only after a successful delete, and returned to the caller under
     * EXTRA_DELETE_XXS.
     */
    boolean isDeleted = false;//标识是否删除
    @Bind(R.id.customView)
    NewStateHeaderView customView;
    @Bind(R.id.ll_edit)
    View llEdit;
    /**
     * True while a comment or delete request or a like refresh is running; the back button and the
     * back key are ignored meanwhile.
     */
    public boolean isSubmitting = false;
    private UserModel owner;//博主
    private UserModel currentUser;
    /**
     * Null until bindBlog runs; a post from the intent or from the server sets it.
     */
    BlogModel blog;//新鲜事
    /**
     * Id used to fetch the post; replaced by the id of a post passed in the intent.
     */
    private String blogId;//新鲜事id
    private ScaleAnimation scaleAnimation;
    private MyGridAdapter gridAdapter;
    CommentAdapter commentAdapter;
    private SocialShareUMeng shareUMeng;
    /**
     * Starts from the post's own count and is replaced by the server total after every comment
     * load.
     */
    int commentNum = 0;//评论数
    private boolean hasPraise = false;
    /**
     * Set after a comment has been posted, so the caller knows its comment data has changed.
     */
    public boolean hasChangedComment = false;
    boolean isComeFromMain = false;
    /**
     * The same list is handed to gridAdapter; bindBlog replaces it with the post's own liker list.
     */
    List<UserModel> commendUsers = new ArrayList<UserModel>();//点赞列表
    /**
     * Makes onWindowFocusChanged record the grid position only on the first focus change.
     */
    private boolean isFirstFocus = true;
    /**
     * Decides which blacklist request message 12 sends and which success message blacklistHelper
     * shows.
     */
    boolean isBlacklisted = false;//默认没有加入黑名单
    /**
     * Tracks whether the emoticon panel is open, so closeInputPanel knows whether it must also
     * hide the panel.
     */
    boolean isEmoticonsShown = false;//默认没有显示表情面板
    boolean isCommentPending = false;
    /**
     * Empty for a top-level comment, otherwise the id of the user being replied to; it is sent
     * with the comment.
     */
    String replyUserId = "";
    private String commentContent = "";//点击评论发布内容
    String reportContent = "";//举报内容
    String[] reportReasons = null;//举报原因
    /**
     * Holds "true" or "false" and is sent as joinBlack; message 12 sets it to the opposite of
     * isBlacklisted.
     */
    String blackFlag = null;//用于拉黑判断
    /**
     * Static so that the main list can register before this page is launched; onDestroy clears it,
     * so one registration lasts for one page.
     */
    public static OnMainListFragmentResultListener resultListener;//返回到主页调用

    /**
     * Built while the activity is constructed, so messages run on the thread that constructed it;
     * the popup menu and CommentAdapter both receive this handler and send the codes below.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Sharing reuses the share content built on the first call.
                case 10://分享
                    share();
                    break;
                // Nothing is deleted until the user confirms in the dialog.
                case 11://删除新鲜事
                    AlertDialogUtil.showConfirmDialog(context, "删除新鲜事", "确定删除当前新鲜事？", "取消", "删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteBlog();
                        }
                    }, false);
                    break;
                // Sends the opposite of the current state: when blacklisted, the request asks for
                // removal.
                case 12://拉黑or取消拉黑
                    if (isBlacklisted) {
                        blackFlag = "false";
                    } else {
                        blackFlag = "true";
                    }
                    reportUser();
                    break;
                case 14://举报投诉
                    // The list dialog is given twice 260 dp as its width, for example 1040 px on a
                    // screen with 2 px per dp.
                    int width1 = DeviceUtil.dpToPx(context, 260);
                    showListDialog(R.string.pull_public, reportReasons, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position indexes reportReasons directly, so the dialog shows
                            // those four reasons in that order.
                            reportContent = reportReasons[position];
                            dismissDialog();
                            reportContentToServer();
                        }
                    }, width1 * 2);
                    break;
                // msg.obj must be an ActivityCommentModel; its user id becomes the reply target
                // before the input opens.
                case 2222://回复评论(二级评论)
                    ActivityCommentModel model = (ActivityCommentModel) msg.obj;
                    replyUserId = model.getUserId();
                    LogUtil.info("replyUserId", replyUserId + "vvv");
                    showCommentInput();
                    etSendMessage.setHint("回复 " + model.getUserName() + ":");
                    // Places the cursor at the length of the trimmed text, which is the end unless
                    // the text ends in whitespace.
                    etSendMessage.setSelection(etSendMessage.getText().toString().trim().length());
                    break;
                // Sent with a 1500 ms delay after a delete succeeds, so the success message is
                // visible before the page closes.
                case 9090://删除成功关闭当前页面
                    finish();
                    break;
                // Reloads the comments using the current pageNo.
                case 1:
                    loadComments();
                    break;
            }
        }
    };

    /**
     * Puts the post under "blog" and its id under "blogId", the two extras that initViews reads.
     */
    public static void start(Context context, BlogModel blogModel, String blogId) {
        Intent intent = new Intent(context, XxsDetailNewActivity.class);
        intent.putExtra("blog", blogModel);
        intent.putExtra("blogId", blogId);
        context.startActivity(intent);
    }

    /**
     * 收起表情面板并弹出软键盘
     */
    private void hideInputPanel() {
        // Unchecking triggers the checkbox listener, which hides the emoticon panel at once when
        // the edit bar is visible and shows the keyboard.
        cbEmoticons.setChecked(false);
        edittextLayout.requestFocus();
        SystemUtils.showSoftInput(etSendMessage);
    }

    /**
     * Hides the keyboard at once; the emoticon panel, when open, is hidden 100 ms later.
     */
    final void closeInputPanel() {
        SystemUtils.hideSoftInput(etSendMessage);
        if (isEmoticonsShown) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    llFaceView.setVisibility(View.GONE);
                }
            }, 100);
        }
    }

    @OnClick(R.id.layout_iv_more)
    public void showMoreMenu() {
        closeInputPanel();
        // An empty login key means the user is signed out, so the login page opens instead of the
        // menu.
        if (TextUtils.isEmpty(getUserModel().getKey())) {//未登录时
            IntentUtil.startActivityOf(context, LoginNewActivity.class);
        } else if (owner != null) {
            // The popup gets whether the post is the current user's own and the blacklist state,
            // so it can offer the matching actions.
            final XxsPopWindow window = new XxsPopWindow(this, handler, isCurrentUser(owner.getId()), isBlacklisted);
            // The popup is shown 150 ms after the input panel starts closing, and only if it is
            // not already showing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!window.isShowing()) {
                        window.showAtLocation(tvTitleName, Gravity.CENTER, 0, 0);
                    }
                }
            }, 150);

        }
    }

    /**
     * 返回上一页
     */
    @OnClick(R.id.layout_iv_back)
    public void back() {
        // While a request is running the tap is ignored entirely; otherwise the input closes and
        // the page finishes 150 ms later.
        if (!isSubmitting) {
            closeInputPanel();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    XxsDetailNewActivity.this.finish();
                }
            }, 150);
        }
    }

    /**
     * 发表评论
     */
    @OnClick(R.id.tv_pop_send)
    public void sendComment() {
        // The trimmed text is stored in commentContent, which submitComment sends.
        commentContent = etSendMessage.getText().toString().trim();
        if (!TextUtils.isEmpty(commentContent)) {
            submitComment();
            closeInputPanel();//隐藏软键盘和表情
        }
    }

    /**
     * Sets isSubmitting before the request starts, so the page cannot be left until a callback
     * clears it.
     */
    private void submitComment() {
        isSubmitting = true;
        loadingDialog = DialogUtil.showLoadingDialog(this, "提交中…");
        //去掉换行
        commentContent = commentContent.replaceAll("\n", "");
        commentContent = commentContent.replaceAll("\r", "");
        // Comment text and reply id are URL-encoded; for example "a b&c" becomes "a+b%26c", so it
        // cannot split the form fields. The post id and login key are added unencoded.
        String params = "blogId=" + blog.id + "&l_key=" + loginKey + "&content=" + encodeParam(commentContent) + "&replyUserId=" + encodeParam(replyUserId);
        commentHelper.postRequest("http://api.service.example:8082/sns/miniBlogService.jws?comment", params);
    }

    /**
     * Returns "" for null, so an unset reply id is sent as an empty value. Every Java platform
     * must support UTF-8, so the catch branch is not expected to run.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Callbacks for the comment post; both of them clear isSubmitting.
     */
    private SimpleHelper commentHelper = new SimpleHelper(this) {
        @Override
        public void onSuccess(JSONObject result) throws Exception {
            isSubmitting = false;
            etSendMessage.setText("");
            etSendMessage.setHint(getString(R.string.hint_add_comment));
            // Resetting to page 0 makes the reload replace the list, so the new comment appears in
            // the first page.
            pageNo = 0;
            DialogUtil.dismissDialog(context, loadingDialog);
            blog.hasComment = true;
            hasChangedComment = true;
            // The reload is queued on the current thread's looper, so it runs after this callback
            // returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    loadComments();
                }
            });
        }

        @Override
        public void onFailure(String errMsg) {
            // The input text is kept, so the same comment can be sent again.
            isSubmitting = false;
            DialogUtil.dismissDialogWithMessage(context, loadingDialog, errMsg);
        }
    };

    @OnClick(R.id.tv_more)
    public void showAppointPeople() {//点赞的人
        // Opens the liker list for this post, identified by blog.id, with the type and flags that
        // list expects.
        Intent intent = new Intent(context, AppointPeopleActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("isLook", true);
        intent.putExtra("blogId", blog.id);
        intent.putExtra("isShowCareBtn", true);
        startActivity(intent);
    }

    /**
     * 删除新鲜事
     */
    protected void deleteBlog() {
        // The loading dialog and isSubmitting stay on until one of the deleteHelper callbacks
        // runs.
        loadingDialog = DialogUtil.showLoadingDialog(this, "提交中…");
        isSubmitting = true;
        String params = "id=" + blog.id + "&l_key=" + loginKey;
        deleteHelper.postRequest("http://api.service.example:8082/sns/miniBlogService.jws?delete", params);
    }

    private SimpleHelper deleteHelper = new SimpleHelper(this) {
        @Override
        public void onSuccess(JSONObject result) throws Exception {
            isSubmitting = false;
            isDeleted = true;
            DialogUtil.dismissDialogWithMessage(context, loadingDialog, "删除新鲜事成功");
            // finish runs after the delay and returns isDeleted as true.
            handler.sendEmptyMessageDelayed(9090, 1500);
        }

        @Override
        public void onFailure(String errMsg) {
            // On failure the page stays open and shows the server's message.
            isSubmitting = false;
            isDeleted = false;
            DialogUtil.dismissDialogWithMessage(context, loadingDialog, errMsg);
        }
    };

    /**
     * Requires owner to be set, since its id identifies the user being blacklisted.
     */
    final void reportUser() {
        loadingDialog = DialogUtil.showLoadingDialog(context, "提交中…");
        String key = appSession.getCurrentUser().getKey();
        String params = "userId=" + owner.getId() + "&l_key=" + key;
        // blackFlag is added only when set; message 12 always sets it before calling here.
        if (!TextUtils.isEmpty(blackFlag)) {
            params += "&joinBlack=" + blackFlag;
        }
        blacklistHelper.postRequest("http://api.service.example:8082/ms/friendService.jws?report2", params);
    }

    private SimpleHelper blacklistHelper = new SimpleHelper(this) {
        @Override
        public void onSuccess(JSONObject result) throws Exception {
            // Toggles the local state only after the server confirms, so a failed request leaves
            // the menu state unchanged.
            if (isBlacklisted) {
                DialogUtil.dismissDialogWithMessage(context, loadingDialog, "取消拉黑成功");
                isBlacklisted = false;
            } else {
                DialogUtil.dismissDialogWithMessage(context, loadingDialog, "拉黑成功");
                isBlacklisted = true;
            }
        }

        @Override
        public void onFailure(String errMsg) {
            DialogUtil.dismissDialogWithMessage(context, loadingDialog, errMsg);
        }
    };


    /**
     * 举报新鲜事
     */
    final void reportContentToServer() {
        // Uses the same endpoint as the blacklist request but adds the reason, post id and content
        // type.
        loadingDialog = DialogUtil.showLoadingDialog(context, "提交中…");
        String key = appSession.getCurrentUser().getKey();
        // Only the chosen reason is URL-encoded; the user id, key and post id are sent as they
        // are.
        String params = "userId=" + owner.getId() + "&l_key=" + key + "&content=" + encodeParam(reportContent) + "&contentId=" + blog.id + "&contentType=miniBlog";
        reportHelper.postRequest("http://api.service.example:8082/ms/friendService.jws?report2", params);
    }

    private SimpleHelper reportHelper = new SimpleHelper(this) {
        @Override
        public void onSuccess(JSONObject result) throws Exception {
            // The success message is shown only when a reason was recorded.
            if (!TextUtils.isEmpty(reportContent)) {
                DialogUtil.dismissDialogWithMessage(context, loadingDialog, "投诉成功");
            }
        }

        @Override
        public void onFailure(String errMsg) {
            DialogUtil.dismissDialogWithMessage(context, loadingDialog, errMsg);
        }
    };


    /**
     * The share content is built on the first call only and reused afterwards, so it reflects the
     * post as bound at that time.
     */
    final void share() {
        if (shareUMeng == null) {
            //菜单分享数据
            SocialShareContent content = new SocialShareContent();
            // Uses the 640_0 variant of the first image, and only when the post has images.
            if (blog.images != null && blog.images.size() > 0) {
                content.setImageUrl("http://images.media.example" + (String) blog.images.get(0).getCompressionImgUrl().get("640_0"));
            }

            content.setTargetUrl("搭一程新鲜事分享");
            content.setTitle("关注新鲜事(" + blog.content + ")");
            content.setContent("http://contents.service.example/services/pai/?id=" + blogId);
            shareUMeng = new SocialShareUMeng(this, content);
        }
        shareUMeng.shareAll();
    }

    /**
     * Order matters: views must be bound before initViews uses them, and initViews may already
     * bind a post from the intent, which loadBlog then checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xxs_detail_new);
        ButterKnife.bind(this);
        initViews();
        bindListeners();
        loadBlog();//加载新鲜事
    }


    /**
     * Wires the emoticon toggle, the comment field and the scroll view; it must run after views
     * are bound.
     */
    private void bindListeners() {
        cbEmoticons.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The panel appears 150 ms after the keyboard starts hiding.
                if (isChecked) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            llFaceView.setVisibility(View.VISIBLE);
                        }
                    }, 150);
                    SystemUtils.hideSoftInput(etSendMessage);
                    isEmoticonsShown = true;
                } else {
                    // When the edit bar is visible the panel closes at once and the keyboard takes
                    // its place; otherwise it closes after 100 ms.
                    if (llEdit.getVisibility() == View.VISIBLE) {
                        llFaceView.setVisibility(View.GONE);
                        SystemUtils.showSoftInput(etSendMessage);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                llFaceView.setVisibility(View.GONE);
                            }
                        }, 100);
                    }
                    isEmoticonsShown = false;
                }
            }
        });
        etSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field itself always starts a top-level comment, clearing any earlier
                // reply target.
                replyUserId = ""; //一级评论id为空
                showCommentInput();
            }
        });
        svContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeInputPanel();
                // Returning false leaves the touch to the scroll view, so scrolling still works
                // while the input closes.
                return false;
            }
        });

    }



    private void initViews() {
        // Index order here is the order shown in the report dialog of message 14.
        reportReasons = new String[]{"骚扰", "色情", "广告", "虚假信息"};
        scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);//在中心
        scaleAnimation.setDuration(200);


        // The adapter gets the handler so that tapping a comment can send message 2222 to start a
        // reply.
        commentAdapter = new CommentAdapter(this, handler, 2);
        lvComment.setFocusable(false);
        // The footer is attached before the adapter is set, then hidden until a full page of
        // comments arrives.
        lvComment.addFooter();
        lvComment.setAdapter(commentAdapter);
        lvComment.hideFooter();
        lvComment.setFooterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each footer tap requests the next page, and loadComments appends it because
                // pageNo is then above 0.
                pageNo += 1;
                loadComments();
            }
        });
        svContent.setOnScrollListener(this);

        gridAdapter = new MyGridAdapter(context, commendUsers);
        gvPhotos.setAdapter(gridAdapter);
        etSendMessage.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        etSendMessage.setGravity(Gravity.TOP);
        etSendMessage.setSingleLine(false);
        // The input wraps onto up to three visible lines and accepts at most 150 characters.
        etSendMessage.setMaxLines(3);
        etSendMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
        etSendMessage.setHorizontallyScrolling(false);
        etSendMessage.setText("");
        etSendMessage.setHint(getString(R.string.hint_add_comment));
        etSendMessage.requestFocus();

        //初始化表情需要参数
        expressionRes = SmileUtils.getExpressionRes(35);
        List<View> views = new ArrayList<View>();
        View gv1 = createExpressionPage(1);
        View gv2 = createExpressionPage(2);
        views.add(gv1);
        views.add(gv2);
        vPager.setAdapter(new BasePagerAdapter(views));
        indicator.setViewPager(vPager);


        //上次界面有新鲜事传新鲜事过来,没有的话通过id请求获取
        currentUser = appSession.getCurrentUser();
        // This local variable shadows the field; bindBlog is what sets the field.
        BlogModel blog = (BlogModel) getIntent().getSerializableExtra("blog");
        blogId = getIntent().getStringExtra("blogId");
        isComeFromMain = getIntent().getBooleanExtra(EXTRA_IS_COME_FROM_MAIN, false);
        // A post from the intent is shown at once without loading comments; the fetch in loadBlog
        // binds it again and loads them.
        if (blog != null) {
            llLoading.setVisibility(View.GONE);
            blogId = blog.id;
            bindBlog(blog, false);
        }
    }

    /**
     * Builds one emoticon page from a slice of expressionRes plus a delete key at the end. With 35
     * names, page 1 gets names 0 to 19 plus delete (21 cells) and page 2 gets names 20 to 34 plus
     * delete (16 cells).
     */
    private View createExpressionPage(int i) {
        View viewPic = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gvFace = (ExpandGridView) viewPic.findViewById(R.id.gridview);
        List<String> mList = new ArrayList<String>();
        if (i == 1) {
            mList.addAll(expressionRes.subList(0, 20));
        } else if (i == 2) {
            mList.addAll(expressionRes.subList(20, expressionRes.size()));
        }
        mList.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, mList);
        gvFace.setAdapter(expressionAdapter);
        gvFace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    // Any other cell name is read as a static field of SmileUtils, and that
                    // field's value is turned into the emoticon text appended to the input.
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class clz = Class.forName("com.zalnovia.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        etSendMessage.append(SmileUtils.getSmiledText(context, (String) field.get(null), etSendMessage.getTextSize()));
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(etSendMessage.getText())) {

                            // Deletes backwards from the cursor: with "hi[x]" and the cursor at 5,
                            // the text from the last "[" is "[x]"; if SmileUtils knows that key,
                            // all three characters go, otherwise only the character before the
                            // cursor.
                            int selectionStart = etSendMessage.getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0) {
                                String body = etSendMessage.getText().toString().substring(0, selectionStart);
                                int tempSelectionStart = body.lastIndexOf("[");// 获取最后一个表情的位置
                                if (tempSelectionStart != -1) {
                                    CharSequence cs = body.substring(tempSelectionStart, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        etSendMessage.getEditableText().delete(tempSelectionStart, selectionStart);
                                    else
                                        etSendMessage.getEditableText().delete(selectionStart - 1, selectionStart);
                                } else {
                                    etSendMessage.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                }
            }
        });
        // Each page fills the pager's width and is as tall as its grid.
        viewPic.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return viewPic;
    }


    /**
     * Shows the loading state only when no post has been bound yet; a post from the intent stays
     * visible while it is refreshed.
     */
    private void loadBlog() {
        if (blog == null) {
            llContent.setVisibility(View.GONE);
            llLoading.setVisibility(View.VISIBLE);
            DialogUtil.showLoadingState(llLoading, tvDesc, ivLoading);
        }
        BDLocation location = appSession.getLastLocation();
        // The request is sent only when a last location is known, since it includes longitude and
        // latitude.
        if (location != null) {
            String params = "l_key=" + loginKey + "&id=" + blogId + "&longitude=" + location.getLongitude() + "&latitude=" + location.getLatitude();
            blogHelper.postRequest("http://api.service.example:8082/sns/miniBlogService.jws?get3", params);
        }
    }

    /**
     * Callbacks for the post fetch.
     */
    private GetModelHelper blogHelper = new GetModelHelper<BlogModel>(this, BlogModel.class) {
        @Override
        public void onFailure(String errMsg) {
            // Replaces the loading state with the error only when nothing is on screen, and hides
            // the menu since there is no post to act on.
            if (blog == null) {
                layoutIvMore.setVisibility(View.GONE);
                DialogUtil.showStateMessage(llLoading, tvDesc, ivLoading, errMsg);
            }
            // On this exact message the page closes through the base finish, so no activity result
            // is set; the listener still receives the delete flag.
            if (TextUtils.equals("新鲜事已删除", errMsg)) {
                T.showShort(context, errMsg);
                XxsDetailNewActivity.super.finish();
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DELETE_XXS, true);
                if (isComeFromMain&&resultListener!=null) {
                    resultListener.onResult(intent);
                }
            }
        }

        @Override
        public void onModelLoaded(BlogModel model, JSONObject response) {
            // Binding with reload set also loads the comments when the post has any.
            if (model != null) {//帖子存在
                bindBlog(model, true);
                llLoading.setVisibility(View.GONE);
                llContent.setVisibility(View.VISIBLE);
                // A comment that was waiting for the post opens the input once the post is shown.
                if (isCommentPending) {//等待评论
                    showCommentInput();
                }
            } else {
                T.showShort(XxsDetailNewActivity.this, "新鲜事已被取消");
                finish();
            }
        }
    };

    /**
     * Opens the keyboard, then 300 ms later scrolls so the like grid sits 24 dp (with likers) or
     * 34 dp (without) below the top.
     */
    final void showCommentInput() {
        hideInputPanel();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Relies on windowPosition having been filled by the first onWindowFocusChanged.
                Log.i("xy", "" + windowPosition[1]);
                //滚动到点赞列表的位置
                if (commendUsers != null && commendUsers.size() > 0) {//有点赞用户；
                    svContent.scrollTo(0, windowPosition[1] - DeviceUtil.dpToPx(context, 24));
                } else {//没有点赞用户
                    svContent.scrollTo(0, windowPosition[1] - DeviceUtil.dpToPx(context, 34));
                }
            }
        }, 300);
    }

    /**
     * The grid position is recorded only on the first call, once the layout has been placed in the
     * window.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (isFirstFocus) {
            isFirstFocus = false;
            windowPosition = new int[2];
            gvPhotos.getLocationInWindow(windowPosition);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Called twice for an intent-supplied post: first without loading comments, then with server
     * data and a comment reload.
     */
    private void bindBlog(BlogModel blog, boolean isReloadComment) {
        this.blog = blog;
        UserModel owner = blog.getOwner();
        this.owner = owner;
        hasPraise = blog.hasCommend;
        commentNum = blog.commentNum;//评论数
        // The comment bar appears only once a post is bound.
        llEdit.setVisibility(View.VISIBLE);
        if (owner != null) {
            // 头部头像
            String avatar = (String) owner.getUserPhotoCompression().get("200_200");
            if (TextUtils.isEmpty(avatar)) {
                avatar = owner.getUserPhoto();
            }
            FileUtils.showImage(ivTitleHeader, "http://images.media.example" + avatar, FileUtils.createDisplayOptions(R.drawable.default_avatar_boy));
            tvTitleName.setText(owner.getFullName());
        }

        // The header view is set up before the post is passed to it.
        customView.setIsShowSplitView(false);
        customView.setIsShowMoreAction(false);
        customView.setIsUseInnerInputPop(false);
        customView.setBlog(blog);
        //更新点赞GridView
        commendUsers = blog.getCommendUserList();
        if (commendUsers != null && commendUsers.size() > 0) {//点赞图标
            llPhotos.setVisibility(View.VISIBLE);
            // For example 12 likers with a total of 150 shows "99+", with 42 it shows " 42"; eight
            // or fewer likers hide the counter.
            if (commendUsers.size() > 8) {
                if (blog.commendNum > 99) {
                    tvMore.setText("99+");
                } else {
                    tvMore.setText(" " + blog.commendNum);
                }
                tvMore.setVisibility(View.VISIBLE);
                tvWidth.setVisibility(View.GONE);
            } else {
                tvMore.setVisibility(View.GONE);
                tvWidth.setVisibility(View.VISIBLE);
            }
            gridAdapter.setUsers(commendUsers);
            gridAdapter.notifyDataSetChanged();
        } else {
            llPhotos.setVisibility(View.GONE);
            tvMore.setVisibility(View.GONE);
        }
        // Comments are fetched only for a reload and when the post reports at least one.
        if (isReloadComment && blog.commentNum > 0) {
            loadComments();//加载评论
        }
    }


    /**
     * Fetches page pageNo of comments; page 0 replaces the list and later pages are appended.
     */
    protected void loadComments() {
        String params = "l_key=" + loginKey + "&blogId=" + blog.id + "&page_no=" + pageNo + "&page_size=" + pageSize;
        HttpManage.request(this, "http://api.service.example:8082/sns/miniBlogService.jws?listComment", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jError = jsonObject.getJSONObject("error");
                        int errCode = jError.getInt("err_code");
                        String errMsg = jError.getString("err_msg");
                        // Codes 0 and 1 are both treated as success; any other code shows the
                        // server's message.
                        if (errCode == 0 || errCode == 1) {
                            List<ActivityCommentModel> items = new ArrayList<>();
                            JSONArray jArray = jsonObject.getJSONArray("list");
                            JSONObject jProperty = jsonObject.getJSONObject("property");
                            // The server total replaces the local count even when this page is
                            // empty.
                            commentNum = jProperty.getInt("total_size");
                            if (jArray.length() > 0) {
                                llAllComments.setVisibility(View.VISIBLE);
                                for (int i = 0; i < jArray.length(); i++) {
                                    ActivityCommentModel comment = new ActivityCommentModel();
                                    JSONObject commentJson = jArray.getJSONObject(i);
                                    comment.setDatas(commentJson);
                                    items.add(comment);
                                }
                                if (pageNo == 0) {
                                    commentAdapter.setItems(items);
                                } else {
                                    commentAdapter.addItems(items);
                                }
                                // A page shorter than pageSize is the last one, so the footer
                                // hides; a full page keeps the footer to load more.
                                if (items.size() < pageSize) {//不足一页
                                    lvComment.hideFooter();
                                    tvNoComment.setVisibility(View.VISIBLE);
                                } else {
                                    lvComment.addFooter();
                                    tvNoComment.setVisibility(View.GONE);
                                    lvComment.showMoreHint();
                                    lvComment.setFooterDividersEnabled(false);
                                }
                            } else {//评论为空
                                // An empty first page clears the list; an empty later page keeps
                                // the comments already shown.
                                if (pageNo == 0) {
                                    commentAdapter.setItems(items);
                                }
                                llAllComments.setVisibility(View.GONE);
                                lvComment.hideFooter();
                                tvNoComment.setVisibility(View.VISIBLE);
                                if (pageNo > 0) {
                                    llAllComments.setVisibility(View.VISIBLE);
                                } else {
                                    llAllComments.setVisibility(View.GONE);
                                }
                            }
                            // Writes the total back to the post so that the header view's comment
                            // button shows it.
                            blog.commentNum = commentNum;
                            customView.setCommentBtnStyle(blog);
                        } else {
                            showError(errMsg);
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.error("HCDebug", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    @Override
    public void onMoreAction() {

    }

    /**
     * Rebuilds the liker area from commendUsers, using the same rules as bindBlog, after the
     * header view reports a like change.
     */
    @Override
    public void onPraiseChanged(BlogModel model) {
        isSubmitting = true;
        hasPraise = model.hasCommend;
        if (commendUsers != null && commendUsers.size() > 0) {//点赞图标
            llPhotos.setVisibility(View.VISIBLE);
            if (commendUsers.size() > 8) {
                if (blog.commendNum > 99) {
                    tvMore.setText("99+");
                } else {
                    tvMore.setText(" " + blog.commendNum);
                }
                tvMore.setVisibility(View.VISIBLE);
                tvWidth.setVisibility(View.GONE);
            } else {
                tvMore.setVisibility(View.GONE);
                tvWidth.setVisibility(View.VISIBLE);
            }
        } else {
            llPhotos.setVisibility(View.GONE);
            tvMore.setVisibility(View.GONE);
        }
        gridAdapter.setUsers(commendUsers);
        gridAdapter.notifyDataSetChanged();
        isSubmitting = false;
    }

    private void removeUser(UserModel model, List<UserModel> users) {
        if (!users.contains(model)) {
            for (UserModel userModel : users) {
                if (TextUtils.equals(userModel.getId(), model.getId())) {
                    users.remove(userModel);
                    return;
                }
            }
        } else {
            users.remove(model);
        }
    }


    /**
     * Signed-out users are sent to login; otherwise a top-level comment input opens with the
     * default hint.
     */
    @Override
    public void onCommentClick(BlogModel model) {
        if (TextUtils.isEmpty(getUserModel().getKey())) {//未登录时
            IntentUtil.startActivityOf(context, LoginNewActivity.class);
        } else {
            replyUserId = "";//一级评论id为空
            etSendMessage.setHint(getString(R.string.hint_add_comment));
            showCommentInput();
        }
    }

    /**
     * 根据svContent的滑动位置切换标题栏
     */
    @Override
    public void onScrolled(int scrollY) {
        // For example, with the header view at top 400 the compact title bar takes over once the
        // scroll passes 530.
        if (scrollY > customView.getTop() + 130) {
            llTitle1.setVisibility(View.GONE);
            llTitle.setVisibility(View.VISIBLE);
        } else {
            llTitle1.setVisibility(View.VISIBLE);
            llTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Passes owner to the profile page under "owner".
     */
    @OnClick(R.id.iv_title_header)
    public void openAuthorProfile() {
        Intent intent = new Intent(context, PersonNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("owner", owner);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Grid of liker avatars, with at most eight cells and square-ish cells sized from the screen
     * width.
     */
    class MyGridAdapter extends BaseAdapter {
        private List<UserModel> users;
        Context context;
        private int itemSize;
        private LayoutInflater inflater;

        public MyGridAdapter(Context context, List<UserModel> users) {
            this.context = context;
            int colunmWidth = DeviceUtil.getScreenWidth((Activity) context);
            // Splits the screen width minus 100 dp into eight: 1080 px with 3 px per dp gives
            // (1080 - 300) / 8 = 97 px.
            itemSize = (colunmWidth - DeviceUtil.dpToPx(context, 100)) / 8;
            inflater = LayoutInflater.from(context);
            setUsers(users);
        }

        /**
         * A null list is replaced by an empty one, so getCount never sees null.
         */
        public void setUsers(List<UserModel> users) {
            if (users != null) {
                this.users = users;
            } else {
                this.users = new ArrayList<>();
            }
        }

        /**
         * Caps the grid at eight cells: 5 users give 5 and 12 give 8.
         */
        @Override
        public int getCount() {
            //最多显示8个头像
            return users.size() < 9 ? users.size() : 8;
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and sizes a cell only when no recycled view is available; recycled cells
            // keep their holder in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_appoint_grid, null);
                holder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_header);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.avatar.getLayoutParams();
                // Only the height is set to itemSize; the width comes from the cell layout.
                params.height = itemSize;
                holder.avatar.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final UserModel userModel = (UserModel) getItem(position);
            if (userModel != null) {
                try {
                    // Uses the 100_100 version of the photo and falls back to the original when it
                    // is empty.
                    String avatarUrl = (String) userModel.getUserPhotoCompression().get("100_100");
                    if (TextUtils.isEmpty(avatarUrl)) {
                        avatarUrl = userModel.getUserPhoto();
                    }
                    // The tag holds the full image URL of the user now shown in this cell.
                    holder.avatar.setTag("http://images.media.example" + avatarUrl);
                    if ("1".equals(userModel.getGender())) {//男生
                        FileUtils.showCachedImage(holder.avatar, "http://images.media.example" + avatarUrl);
                    } else {
                        FileUtils.showCachedImage(holder.avatar, "http://images.media.example" + avatarUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A new listener is set on every call, so a recycled cell opens the profile of the
            // user it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PersonNewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("owner", userModel);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            RoundAngleImageView avatar;
        }
    }

    /**
     * Every normal close returns the comment count, like state, delete flag, change flag and
     * current comment list.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_COMMENT_NUM, commentNum);
        intent.putExtra(EXTRA_HAS_PRAISE, hasPraise);
        intent.putExtra(EXTRA_DELETE_XXS, isDeleted);
        intent.putExtra(EXTRA_HAS_CHANGED_COMMENT, hasChangedComment);
        // The adapter's items are passed as they are, cast to Serializable for the intent.
        intent.putExtra(EXTRA_COMMENT_LIST, (Serializable) commentAdapter.items);
        setResult(RESULT_OK, intent);
        super.finish();
        // The listener is called after the result is set, with the same intent, and only when the
        // page was opened from the main list.
        if(isComeFromMain&&resultListener!=null){
            resultListener.onResult(intent);
        }
    }


    /**
     * Replaces any earlier listener; only one can be registered at a time.
     */
    public static void setResultListener(OnMainListFragmentResultListener listener) {
        resultListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a request runs, the back key is swallowed so the page stays open until its
        // callback finishes.
        if (isSubmitting && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clears the static listener, so nothing is reported through it after this page is gone.
        resultListener = null;
        super.onDestroy();
    }

    /**
     * 定义回调接口，
     * 实现在这个回调中处理刷新操作
     */
    public static interface OnMainListFragmentResultListener {
        /**
         * Receives the result intent built in finish, or one carrying only the delete flag when
         * the post was found deleted.
         */
        void onResult(Intent intent);
    }
}
