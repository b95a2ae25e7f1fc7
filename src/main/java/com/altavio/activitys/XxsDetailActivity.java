/*
 * Shows the detail screen of one feed post: its owner's avatar, age and distance, the text,
 * full-width images, a grid of users who liked it, and a paged comment list, with actions to like,
 * comment, reply, chat or share, delete and report. onCreate builds the views and listeners, then
 * loadBlogDetail posts to the server; the reply is parsed into blogModel, and bindBlog fills every
 * view and, for that server copy only, asks for the first comment page. A post passed in the
 * intent is drawn at once and is then replaced when the server copy arrives. The inherited page
 * counter mPageNo is shared by loadComments, the list footer and sendComment. finish always
 * returns the session's comment count and the like state to the caller.
 */
package com.altavio.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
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
import com.altavio.components.RoundAngleImageView;
import com.altavio.components.XxsPopWindow;
import com.altavio.components.photoView.LoadingPhoteView;
import com.altavio.components.photoView.PhotoViewAttacher;
import com.altavio.indicator.CirclePageIndicator;
import com.altavio.indicator.IconPagerAdapter;
import com.altavio.models.ActivityCommentModel;
import com.altavio.models.BlogModel;
import com.altavio.models.ImageModel;
import com.altavio.models.UserModel;
import com.altavio.share.SocialShareContent;
import com.altavio.share.SocialShareUMeng;
import com.altavio.utils.SystemUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Activity for one post, driven by the layout activity_xxs_detail; it gets its context,
 * application, screen width, page counter, page size, progress dialog and back view from
 * BaseActivity.
 */
@Deprecated
public class XxsDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Login key sent as l_key with every detail, comment and like request; read once in onCreate,
	 * so a login made while this screen is open is not picked up for those calls.
	 */
	private String loginKey;// 用户登录后在服务器的key
	LinearLayout loadingLayout;// 加载提示部分
	ImageView loadingIcon;
	TextView descText;
	RoundAngleImageView headerImage;// 用户头像
	TextView nameText, boyAgeText, girlAgeText, distanceText, timeText;// 姓名，年龄，时间，距离
	TextView contentText;// 内容
	ScrollView scrollView;// 为了监控滚动事件
	LinearLayout picturesLayout;// 图片列表
	/**
	 * Grid of liked users' avatars; it is hidden when the post has no likers.
	 */
	GridView photosGrid;// 已点赞用户
	ListViewForScrollView commentListView;// 评论列表
	CommentAdapter commentAdapter;
	/**
	 * Likers list shown by gridAdapter; bindBlog replaces it with the model's list, and
	 * toggleCommend adds or removes the current user at its front.
	 */
	List<UserModel> commendUsers = new ArrayList<UserModel>();
	MyGridAdapter gridAdapter;

	/**
	 * Handles messages that CommentAdapter and XxsPopWindow send through this handler, so their
	 * taps run on the main thread against this activity's state.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A reply to a comment: the bundle carries the target's replyUserId and userName, and
			// replyUserId is then sent with the next comment.
			case CommentAdapter.REPLY_COMMENT:// 回复评论
				Bundle bundle = msg.getData();
				String userId = bundle.getString("replyUserId");
				String userName = "回复 " + bundle.getString("userName") + " :";
				replyUserId = userId;
				// Must come before setHint: scrollToComments calls showInput, which resets the
				// hint to the default prompt and would overwrite the "reply to" text.
				scrollToComments();
				inputEdit.setHint(userName);
				break;
			case XxsPopWindow.DELETE_BLOG:// 删除新鲜事
				deleteBlog();
				break;
			case XxsPopWindow.THREE_REPORT:// 举报
				// Cleared so reportUser sends no joinBlack parameter and its success message is
				// the plain report message, not the blacklist one.
				joinBlackValue = null;
				reportUser();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Relative paths of the post's images, in display order; the full-screen pager reads both its
	 * count and its URLs from this list, adding the media host prefix when it loads.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	LinearLayout messageLayout;// 私信或分享
	LinearLayout moreLayout;
	private Dialog photoDialog;// 放大图片的布局

	/**
	 * One LoadingPhoteView per image, rebuilt by each showPhotos call; MyPageAdapter takes pages
	 * from it by position, so it must match imageUrls in size and order.
	 */
	private List<View> photoViews;// 显示照片的View
	/**
	 * Page the full-screen viewer opens on; set by the tapped image's click listener just before
	 * showPhotos runs.
	 */
	int currentPhotoIndex;// 当前图片的下标
	LinearLayout commentLayout;
	TextView moreText;
	TextView chatText;
	TextView commentText;// 评论
	TextView praiseText;// 点赞
	TextView lookText;// 浏览
	LinearLayout bottomLayout;// 底部布局
	LinearLayout praiseLayout;// 点赞
	TextView widthText;
	ImageView praiseIcon;// 点赞图标
	TextView commentNumText, noCommentText;
	BlogModel blogModel;
	private String blogId;
	UserModel currentUser;
	UserModel blogOwner;

	/**
	 * True from showInput until hideCommentInput; while set, the back view and the back key close
	 * the input bar instead of leaving the screen.
	 */
	boolean inputShowing = false;
	/**
	 * Current like state, first taken from the model's hasCommend and then flipped only after the
	 * server accepts a toggle.
	 */
	boolean hasPraised = false;
	/**
	 * Set when the post belongs to the logged-in user; the chat button then becomes a share
	 * button.
	 */
	private boolean isSelfBlog = false;
	boolean loaded = false;
	/**
	 * Empty for a top-level comment; filled with a user id when replying, and reset to empty when
	 * the comment button is tapped.
	 */
	String replyUserId = "";
	private String commentContent = "";
	String reportContent = "";
	String[] reportReasons = null;
	/**
	 * When not empty it is added to the report request as joinBlack; the value "true" switches the
	 * success message to the blacklist one.
	 */
	String joinBlackValue = null;
	/**
	 * Set when the owner's relation type is "2"; passed to XxsPopWindow to choose its menu
	 * entries.
	 */
	boolean isRelated = false;
	ScaleAnimation scaleAnimation;
	private LinearLayout inputLayout;
	TextView sendText;
	PasteEditText inputEdit;
	CheckBox emoticonCheckBox;
	LinearLayout faceLayout;
	private ViewPager facePager;
	private List<String> expressionNames;
	/**
	 * Post handed over through the "blog" intent extra; if present it is bound at once so the
	 * screen is not blank while the detail request runs.
	 */
	private BlogModel intentBlog;// 从其他界面直接照下来的完整的model
	/**
	 * Number of comments sent successfully on this screen; finish returns it as comment_num.
	 */
	int commentCount;

	private SocialShareUMeng shareHelper;

	/**
	 * Order matters here: commentAdapter must exist before initViews attaches it to the list,
	 * initViews must find the views before bindListeners uses them, and loadBlogDetail needs
	 * loginKey.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xxs_detail);
		commentAdapter = new CommentAdapter(this, handler, 2);
		loginKey = mApplication.getCurrentUser().getKey();
		openComment = getIntent().getBooleanExtra("comment", false);
		// Grows the like icon to twice its size around its own centre over 200 ms; played after
		// each successful like toggle.
		scaleAnimation = new ScaleAnimation(1f, 2f, 1f, 2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(200);
		initViews();
		bindListeners();
		loadBlogDetail();
	}

	/**
	 * Finds every view, sets up the comment input and the two emoji pages, and binds a post passed
	 * in the intent without loading comments, since the server copy loaded later does that.
	 */
	private void initViews() {
		setTitleText(R.string.xxs_comment);
		reportReasons = new String[] { "骚扰", "色情", "广告", "虚假信息" };
		scrollView = (ScrollView) findViewById(R.id.sv_content);
		headerImage = (RoundAngleImageView) findViewById(R.id.iv_header);
		nameText = (TextView) findViewById(R.id.tv_name);
		boyAgeText = (TextView) findViewById(R.id.tv_boy_age);
		girlAgeText = (TextView) findViewById(R.id.tv_girl_age);
		contentText = (TextView) findViewById(R.id.tv_content);
		distanceText = (TextView) findViewById(R.id.tv_distance);
		timeText = (TextView) findViewById(R.id.tv_time);
		chatText = (TextView) findViewById(R.id.tv_chat);
		lookText = (TextView) findViewById(R.id.tv_have_look);
		commentNumText = (TextView) findViewById(R.id.tv_comment_num);
		praiseText = (TextView) findViewById(R.id.tv_praise);
		commentText = (TextView) findViewById(R.id.tv_comment);
		widthText = (TextView) findViewById(R.id.tv_width);
		noCommentText = (TextView) findViewById(R.id.tv_no_comment);
		praiseLayout = (LinearLayout) findViewById(R.id.ll_praise);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
		messageLayout = (LinearLayout) findViewById(R.id.ll_message);
		picturesLayout = (LinearLayout) findViewById(R.id.ll_pictures);
		moreText = (TextView) findViewById(R.id.tv_more);
		praiseIcon = (ImageView) findViewById(R.id.iv_praise);

		photosGrid = (GridView) findViewById(R.id.gv_photos);
		commentListView = (ListViewForScrollView) findViewById(R.id.lv_comment);
		// Keeps the embedded list from taking focus, which would make the enclosing ScrollView
		// jump to it.
		commentListView.setFocusable(false);
		// The footer is added before the adapter is set and then hidden; it is shown again only
		// when a full comment page arrives.
		commentListView.addFooter();
		commentListView.setAdapter(commentAdapter);
		commentListView.hideFooter();
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		loadingIcon = (ImageView) findViewById(R.id.iv_loading);
		descText = (TextView) findViewById(R.id.tv_desc);
		gridAdapter = new MyGridAdapter(mContext, commendUsers);
		photosGrid.setAdapter(gridAdapter);
		// 表情
		editView = findViewById(R.id.ll_edit);
		inputLayout = (LinearLayout) findViewById(R.id.edittext_layout);
		sendText = (TextView) findViewById(R.id.tv_pop_send);
		inputEdit = (PasteEditText) findViewById(R.id.et_sendmessage);
		faceLayout = (LinearLayout) findViewById(R.id.ll_faceView);
		facePager = (ViewPager) findViewById(R.id.vPager);
		emoticonCheckBox = (CheckBox) findViewById(R.id.cb_emoticons);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

		// Multi-line input of up to three visible lines, capped by the filter at 150 characters.
		inputEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		inputEdit.setGravity(Gravity.TOP);
		inputEdit.setSingleLine(false);
		inputEdit.setMaxLines(3);
		InputFilter[] filters = { new InputFilter.LengthFilter(150) };
		inputEdit.setFilters(filters);
		inputEdit.setHorizontallyScrolling(false);
		// 表情按tab发送按钮
		sendText.setEnabled(false);

		currentUser = mApplication.getCurrentUser();
		// Split by buildFacePage into a first page of 20 entries and a second page holding the
		// rest.
		expressionNames = SmileUtils.getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = buildFacePage(1);
		View gv2 = buildFacePage(2);
		views.add(gv1);
		views.add(gv2);

		BasePagerAdapter mAdapter = new BasePagerAdapter(views);
		facePager.setAdapter(mAdapter);
		indicator.setViewPager(facePager);
		blogId = getIntent().getStringExtra("id");
		intentBlog = (BlogModel) getIntent().getSerializableExtra("blog");
		if (intentBlog != null) {
			loadingLayout.setVisibility(View.GONE);
			blogId = intentBlog.id;
			blogModel = intentBlog;
			bindBlog(intentBlog, false);
		}

		// Logs the post id with a fixed suffix, so a null id still shows up in the log as text.
		Log.i("id", blogId + "sb");
	}

	/**
	 * Fills every view from the model. isDelayLoad is true only for the server copy, and then the
	 * first comment page is requested when the post has any comments. Calling it again is
	 * supported because the image list and its views are cleared first.
	 */
	private void bindBlog(BlogModel model, boolean isDelayLoad) {
		blogOwner = model.getOwner();
		if (blogOwner != null) {
			// For the user's own post the chat button becomes a share button with the share icon;
			// setBounds is needed because setCompoundDrawables draws nothing without bounds.
			if (isCurrentUser(blogOwner.getId())) {
				isSelfBlog = true;
				chatText.setText("分享");
				Drawable drawable = getResources().getDrawable(
						R.drawable.yh_bt_icon_share_nor);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				chatText.setCompoundDrawables(drawable, null, null, null);
			}
			if ("2".equals(blogOwner.getRelationType())) {
				isRelated = true;
			}
			// 头像
			String userPic = (String) blogOwner.getUserPhotoCompression()
					.get("200_200");
			if (TextUtils.isEmpty(userPic)) {
				userPic = blogOwner.getUserPhoto();
			}
			// The URL is also stored as the view's tag, matching the address passed to the image
			// loader.
			headerImage.setTag("http://media.example" + userPic);
			nameText.setText(blogOwner.getFullName());
			// Gender "1" uses the boy placeholder and age badge; any other value, including null,
			// uses the girl ones.
			if ("1".equals(blogOwner.getGender())) {
				FileUtils.showImage(headerImage,
						"http://media.example" + userPic,
						FileUtils.createDisplayOptions(R.drawable.default_avatar_boy));
				boyAgeText.setVisibility(View.VISIBLE);
				girlAgeText.setVisibility(View.GONE);
				boyAgeText.setText(blogOwner.getAge());
			} else {
				FileUtils.showImage(headerImage,
						"http://media.example" + userPic,
						FileUtils.createDisplayOptions(R.drawable.default_avatar_girl));
				boyAgeText.setVisibility(View.GONE);
				girlAgeText.setVisibility(View.VISIBLE);
				girlAgeText.setText(blogOwner.getAge());
			}
			// 距离
			float distance = StringUtil.parseFloatSafe(blogOwner.getDistance());
			if (distance < 1) {
				distanceText.setText(Math.round(distance * 1000) + "m");
			} else {
				distanceText.setText(getString(R.string.format_distance,
						distance));
			}
		}
		// 时间
		if (!TextUtils.isEmpty(model.getTimeDistance())) {
			timeText.setText(model.getTimeDistance());
		} else {
			timeText.setText("");
		}

		if (TextUtils.isEmpty(model.content)) {
			contentText.setVisibility(View.GONE);
		} else {
			contentText.setVisibility(View.VISIBLE);
		}
		contentText.setText(model.content);
		// The likers list is replaced here even when the model's list is null; the grid is then
		// hidden and the adapter keeps its previous list.
		commendUsers = model.getCommendUserList();
		if (model.commentNum > 0) {
			commentText.setText(" " + model.commentNum);
		} else {
			commentText.setText("评论");
		}
		if (commendUsers != null && commendUsers.size() > 0) {
			photosGrid.setVisibility(View.VISIBLE);
			// More than eight likers shows the count label, because the grid shows at most eight
			// avatars; counts above 99 are shown as "99+".
			if (commendUsers.size() > 8) {
				if (model.commendNum > 99) {
					moreText.setText("99+");
				} else {
					moreText.setText(" " + model.commendNum);
				}
				moreText.setVisibility(View.VISIBLE);
				widthText.setVisibility(View.GONE);
			} else {
				moreText.setVisibility(View.GONE);
				widthText.setVisibility(View.VISIBLE);
			}
			gridAdapter.setUsers(commendUsers);
			gridAdapter.notifyDataSetChanged();
		} else {
			photosGrid.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
		}

		// Clearing the image views and URL list first keeps a second bind from showing the images
		// twice.
		picturesLayout.removeAllViews();
		imageUrls.clear();
		if (model.images != null && model.images.size() > 0) {
			picturesLayout.setVisibility(View.VISIBLE);
			int size = model.images.size();
			for (int i = 0; i < size; i++) {
				ImageModel imageModel = model.images.get(i);
				String imgUrl = imageModel.getImgUrl();
				String url = "http://media.example" + imgUrl;
				// The list keeps the relative path, while the view loads the prefixed URL.
				imageUrls.add(imgUrl);
				addImageView(url, picturesLayout, imageModel, imageUrls, i);
			}
		} else {
			picturesLayout.setVisibility(View.GONE);
		}
		// 赞
		hasPraised = model.hasCommend;
		if (!hasPraised) {
			praiseText.setText("赞");
			praiseText.setTextColor(mContext.getResources().getColor(R.color.C11));
			praiseIcon.setImageResource(R.drawable.yh_bt_icon_praise_nor);
		} else {
			praiseText.setText("已赞");
			praiseText.setTextColor(mContext.getResources().getColor(R.color.C5_1));
			praiseIcon.setImageResource(R.drawable.yh_bt_icon_praise_hl);
		}
		// 浏览
		lookText.setText("浏览" + model.getLookCount() + "次");
		commentNumText.setText("共" + model.commentNum + "条评论");
		if (isDelayLoad) { // 第一次加载成功后，直接加载评论，后面的评论使用滚动到底部加载更多获取
			if (model.commentNum > 0) {
				loadComments();
			}
		}
	}

	/**
	 * Attaches this activity as click handler for the action views and adds the input, emoji,
	 * footer and back behaviour.
	 */
	private void bindListeners() {
		loadingLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		moreText.setOnClickListener(this);
		sendText.setOnClickListener(this);
		headerImage.setOnClickListener(this);

		commentListView.setFooterClickListener(new ListViewForScrollView.IFooterClickListener() {

			@Override
			public void onFooterClick() {
				// Advances the page before loading; if that request fails, the error callback in
				// loadComments steps the page back.
				mPageNo++;
				loadComments();
			}
		});
		// 触摸滚动区域时收起软键盘
		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SystemUtils.hideSoftInput(inputEdit);
				// Returns false so the ScrollView still scrolls after the keyboard is hidden.
				return false;
			}
		});

		// 表情
		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 只控制右侧提交 字体按钮样式不变
				if (!TextUtils.isEmpty(s)) {
					sendText.setEnabled(true);
				} else {
					sendText.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Tapping the text field closes the emoji panel, so the keyboard and the panel are not
		// both shown.
		inputEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				faceLayout.setVisibility(View.GONE);
				emoticonCheckBox.setChecked(false);

			}
		});

		emoticonCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							SystemUtils.hideSoftInput(inputEdit);
							// The panel is shown 200 ms after the keyboard is hidden, so the two
							// do not briefly share the screen.
							emoticonCheckBox.postDelayed(new Runnable() {

								@Override
								public void run() {
									faceLayout.setVisibility(View.VISIBLE);
								}
							}, 200);
						} else {
							// Unchecking swaps back: the panel hides and the keyboard reopens on
							// the text field.
							faceLayout.setVisibility(View.GONE);
							emoticonCheckBox.setChecked(isChecked);
							SystemUtils.showSoftInput(inputEdit);
						}
					}
				});
		// The title bar's back view first closes an open comment input and only leaves the screen
		// when none is open.
		mBackView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (inputShowing) {
					hideCommentInput();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * 加载新鲜事详情
	 */
	private void loadBlogDetail() {
		// Without a location the request is not sent and the tap-to-retry error state is shown;
		// tapping the loading area calls this method again.
		DialogUtil.showLoadingState(loadingLayout, descText, loadingIcon);
		BDLocation l = mApplication.getLocation();
		if (l == null) {
			DialogUtil.showNetworkErrorState(loadingLayout, descText,
					loadingIcon);
			return;
		}
		// Query string with the login key, post id and the current longitude and latitude, which
		// the server uses for the owner's distance.
		String params = "l_key=" + loginKey + "&id=" + blogId + "&longitude="
				+ l.getLongitude() + "&latitude=" + l.getLatitude();
		if (HttpManage.post(this,
				"http://api.example:8082/sns/miniBlogService.jws?get3", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 解析新鲜事详情
						if (!isFinishing()) {
							loaded = true;
							loadingLayout.setVisibility(View.GONE);
							parseBlog(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.showNetworkErrorState(loadingLayout,
								descText, loadingIcon);
					}
				}) == 1) {

			// A return value of 1 from HttpManage.post is handled as a request that was not sent,
			// so the error state is shown at once.
			DialogUtil.showNetworkErrorState(loadingLayout, descText,
					loadingIcon);
		}
	}

	/**
	 * 解析新鲜事详情
	 * 
	 * @param json
	 */
	private void parseBlog(String json) {
		// A fresh model is parsed each time, so a post passed in the intent is fully replaced by
		// the server copy.
		blogModel = new BlogModel();
		blogModel.setDatas(json);
		bindBlog(blogModel, true);
	}

	/**
	 * 加载更多评论
	 */
	protected void loadComments() {
		// Requests page mPageNo of mPageSize comments; page 0 replaces the list and later pages
		// are appended.
		String params = "l_key=" + loginKey + "&blogId=" + blogModel.id
				+ "&page_no=" + mPageNo + "&page_size=" + mPageSize;
		if (HttpManage.post(this,
				"http://api.example:8082/sns/miniBlogService.jws?listComment",
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!isFinishing()) {
							// The footer is hidden on every reply and shown again only when the
							// page came back full.
							commentListView.hideFooter();
							try {
								JSONArray list = new JSONObject(response).getJSONArray("list");
								List<ActivityCommentModel> items = new ArrayList<ActivityCommentModel>();
								for (int i = 0; i < list.length(); i++) {
									ActivityCommentModel comment = new ActivityCommentModel();
									comment.setDatas(list.getJSONObject(i));
									items.add(comment);
								}
								if (mPageNo == 0) {
									commentAdapter.setItems(items);
								} else {
									commentAdapter.addItems(items);
								}
								// A full page means there may be more: with a page size of 10, 10
								// items show the load-more hint, while 7 items leave it hidden.
								if (items.size() == mPageSize) {
									commentListView.showMoreHint();
								}
							} catch (JSONException e) {
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mPageNo--;
					}
				}) == 1) {

		}
	}

	/**
	 * Adds one full-width image sized to its stored aspect ratio. Example: a screen width of 1080
	 * and 24 dp equal to 72 px give (int)(1008.5) = 1008; a 800x600 image then gets 600*1008/800 =
	 * 756, and a missing or zero size falls back to 4:3, 1008*3/4 = 756.
	 */
	private void addImageView(String url, LinearLayout parent,
			ImageModel imageModel, final List<String> images, final int index) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		int screenWidth = (int) (mScreenWidth - DeviceUtil
				.dpToPx(mContext, 24) + 0.5f);
		int screenHeight;
		int height = StringUtil.parseIntSafe(imageModel.getImgHeight());
		int width = StringUtil.parseIntSafe(imageModel.getImgWidth());
		if (height == 0 || width == 0) {
			screenHeight = screenWidth * 3 / 4;
		} else {
			screenHeight = height * screenWidth / width;
		}
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				screenWidth, screenHeight);
		// Every image after the first gets a 4 dp top gap.
		if (index > 0) {
			param.setMargins(0, DeviceUtil.dpToPx(this, 4), 0, 0);
		}

		FileUtils.showImage(imageView, url,
				FileUtils.createDisplayOptions(R.drawable.moren_pic_300_300));

		parent.addView(imageView, param);
		// Each image opens the viewer on its own index, showing the whole list.
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPhotoIndex = index;
				showPhotos(images);
			}
		});
	}

	// 放大图片
	protected void dismissPhotoDialog() {
		// Works when no dialog was ever created and when it is already closed.
		if (photoDialog != null) {
			if (photoDialog.isShowing()) {
				photoDialog.dismiss();
			}
		}
	}

	/**
	 * 显示图片
	 */
	public void showPhotos(List<String> urls) {
		// An empty list only logs and opens no viewer.
		if (urls.size() == 0) {
			L.debug("clock", "Bitmap res == null=");
		} else {
			photoViews = new ArrayList<View>();// 放大图的View集合
			// A single tap on any page closes the viewer.
			for (int i = 0; i < urls.size(); i++) {// 存放图片View
				LoadingPhoteView photoView = new LoadingPhoteView(this);
				photoView.photoView
						.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
							@Override
							public void onViewTap(View view,
									float x, float y) {
								dismissPhotoDialog();
							}
						});
				photoViews.add(photoView);
			}

			View root = LayoutInflater.from(mContext).inflate(
					R.layout.photo_dialog, null);
			CirclePageIndicator pageIndicator = (CirclePageIndicator) root
					.findViewById(R.id.indicator);
			ViewPager viewPager = (ViewPager) root.findViewById(R.id.pager);
			viewPager.setVisibility(View.VISIBLE);
			pageIndicator.setVisibility(View.VISIBLE);
			// The page dots are hidden for a single image.
			if (urls != null && urls.size() < 2) {
				pageIndicator.setVisibility(View.GONE);
			}

			// The adapter must be set before setCurrentItem, or the chosen page is not applied.
			MyPageAdapter adapter = new MyPageAdapter();
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(currentPhotoIndex);
			pageIndicator.setViewPager(viewPager);
			// A new dialog is built on each call. Its width is set after show(), once the window
			// exists, and stretched to the screen width; a tap outside it closes it.
			photoDialog = new Dialog(mContext, R.style.Transparent);
			photoDialog.show();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;

			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setBackgroundColor(Color.parseColor("#ee000000"));
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.addView(root, params);
			photoDialog.setContentView(linearLayout);
			WindowManager.LayoutParams attr = photoDialog
					.getWindow().getAttributes();
			attr.width = mScreenWidth;
			photoDialog.getWindow().setAttributes(attr);
			photoDialog.setCanceledOnTouchOutside(true);
		}
	}

	View editView;

	/**
	 * Reverses showInput: hides the input bar and keyboard and brings the bottom action bar back.
	 */
	final void hideCommentInput() {
		editView.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.VISIBLE);
		inputShowing = false;
		SystemUtils.hideSoftInput(inputEdit);
		inputShowing = false;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden first for every click handled here.
		SystemUtils.hideSoftInput(inputEdit);// 点击事件把软键盘干掉
		switch (v.getId()) {
		case R.id.tv_pop_send:
			// Text is read before hideCommentInput runs, and sendComment sends it as the comment.
			commentContent = inputEdit.getText().toString().trim();
			sendComment();
			hideCommentInput();
			break;
		case R.id.ll_loading:
			loadBlogDetail();
			break;
		case R.id.iv_header:
			Intent intent = new Intent(mContext, PersonNewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("owner", blogOwner);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.ll_comment:
			// The comment, more, message and praise actions need a login key; without one the
			// login screen opens and nothing else happens.
			if (TextUtils.isEmpty(getLoginUser().getKey())) {
				IntentUtil.startActivityOf(mContext, LoginNewActivity.class);
				return;
			}
			replyUserId = "";
			scrollToComments();
			break;
		case R.id.tv_more:
			intent = new Intent(mContext, AppointPeopleActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("isLook", true);
			intent.putExtra("blogId", blogModel.id);
			startActivity(intent);
			break;
		case R.id.ll_more:
			if (TextUtils.isEmpty(getLoginUser().getKey())) {
				IntentUtil.startActivityOf(mContext, LoginNewActivity.class);
				return;
			}
			showMoreMenu();
			break;
		case R.id.ll_message:
			if (TextUtils.isEmpty(getLoginUser().getKey())) {
				IntentUtil.startActivityOf(mContext, LoginNewActivity.class);
				return;
			}
			// On one's own post this button shares it; on another user's post it opens a chat with
			// the owner's login and full name.
			if (isSelfBlog) {
				shareBlog();
				return;
			}
			ChatActivity.startChat(this, blogOwner.getLoginName(),
					blogOwner.getFullName());
			break;
		case R.id.ll_praise:
			if (TextUtils.isEmpty(getLoginUser().getKey())) {
				IntentUtil.startActivityOf(mContext, LoginNewActivity.class);
				return;
			}
			// Disabled until the like request ends, so repeated taps cannot send overlapping
			// toggles; every outcome turns it back on.
			praiseLayout.setEnabled(false);
			toggleCommend(hasPraised);
			break;
		}
	}

	/**
	 * 滚动到评论
	 */
	final void scrollToComments() {
		// 输入评论
		showInput();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 将滚动视图滚动到底部
				// 可能还有些许偏差，需要利用软键盘高度消除
				int rate = 15;
				// Example: an input height of 150 gives 10 extra; with a scroll height of 1600,
				// scrollY 400 and a bottom bar of 120, the target is 1600+400-120+150+10 = 2040.
				int requied = editView.getHeight() / rate;
				int bottomHeight = bottomLayout.getHeight();
				int size = scrollView.getHeight() + scrollView.getScrollY()
						- bottomHeight + editView.getHeight() + requied;
				// 计算当前评论的数量，把输入框要输入的地方显示出来
				int commentCount = commentAdapter.getCount();
				// With more than one comment, the height of the child at the last adapter index
				// plus 5 dp is added when that child is currently laid out.
				if (commentCount > 1) {
					LinearLayout lastComent = (LinearLayout) commentListView
							.getChildAt(commentCount - 1);

					if (lastComent != null)
						size += lastComent.getHeight() + DeviceUtil.dpToPx(mContext, 5);
				}

				scrollView.scrollTo(0, size);
			}
		}, 300);

	}

	/**
	 * Taken from the "comment" intent extra in onCreate.
	 */
	boolean openComment = false;

	/**
	 * Shows the page's progress bar while its full-size image loads and hides it on every outcome;
	 * a failure also shows a message.
	 */
	private class MyLoadingListener implements ImageLoadingListener {

		public MyLoadingListener(ProgressBar bar) {
			progressBar = bar;
		}

		ProgressBar progressBar;

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			progressBar.setVisibility(View.GONE);
			T.showLong(mContext, "图片加载失败");
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Pages of the full-screen viewer; the title and icon are blanks required by IconPagerAdapter.
	 */
	private class MyPageAdapter extends PagerAdapter implements
			IconPagerAdapter {
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getIconResId(int index) {
			return 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses the prebuilt page view and starts loading its prefixed URL, with placeholders
			// for loading and for failure.
			LoadingPhoteView view = (LoadingPhoteView) photoViews.get(position);
			MyLoadingListener mLoadingListener = new MyLoadingListener(
					view.progressBar);
			FileUtils.showImageWithListener(view.photoView,
					"http://media.example" + imageUrls.get(position),
					FileUtils.createDisplayOptions(R.drawable.index_bg,
							R.drawable.icon_default_image),
					mLoadingListener);
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
		            ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

	}

	/**
	 * Opens the options menu; the handler then receives its delete or report choice.
	 */
	private void showMoreMenu() {
		// The menu is built for either the owner or another user, and for a related owner or not.
		XxsPopWindow popupWindow = new XxsPopWindow(this, handler,
				isCurrentUser(blogOwner.getId()), isRelated);

		if (!popupWindow.isShowing())
			popupWindow.showAtLocation(bottomLayout, Gravity.CENTER, 0, 0);

	}

	/**
	 * Clears any earlier text, restores the default hint and closes the emoji panel before showing
	 * the input bar with the keyboard.
	 */
	final void showInput() {
		bottomLayout.setVisibility(View.GONE);
		inputEdit.setText("");
		inputEdit.setHint(getString(R.string.hint_add_comment));
		emoticonCheckBox.setChecked(false);
		editView.setVisibility(View.VISIBLE);
		inputLayout.requestFocus();
		SystemUtils.showSoftInput(inputEdit);

		inputShowing = true;
	}

	/**
	 * Line breaks are removed and the content is URL-encoded before it goes into the form body.
	 */
	private void sendComment() {
		mProgressDialog = DialogUtil.showLoadingDialog(this, "提交中…");
		commentContent = commentContent.replaceAll("\n", "");
		commentContent = commentContent.replaceAll("\r", "");
		String params = "blogId=" + blogModel.id 
				+ "&l_key=" + loginKey 
				+ "&content="
				+ Uri.encode(commentContent)
				+ "&replyUserId=" + replyUserId;
		if (HttpManage.post(this,
				"http://api.example:8082/sns/miniBlogService.jws?comment",
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mProgressDialog.dismiss();
						// 提交成功
						commentCount++;
						mPageNo = 0;
						handler.post(new Runnable() { // after the dialog's dismiss, which cancels this screen's requests
							@Override
							public void run() {
								loadComments();
							}
						});
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.dismissDialogWithError(mContext, mProgressDialog);
					}
				}) == 1) {
			DialogUtil.dismissDialogWithError(mContext, mProgressDialog);
		}
	}

	/**
	 * Sends action "1" to like and "0" to unlike, chosen from hasPraised; the caller passes
	 * hasPraised as isDelete, so the new state after success is its opposite.
	 */
	protected void toggleCommend(final boolean isDelete) {
		final String type = hasPraised ? "0" : "1";
		String params = "blogId=" + blogModel.id + "&l_key=" + loginKey
				+ "&action=" + type;
		Response.Listener<String> successListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				praiseLayout.setEnabled(true);
				hasPraised = !isDelete;
				if (commendUsers == null) {
					commendUsers = new ArrayList<UserModel>();
				}
				if (hasPraised) {
					praiseText.setTextColor(mContext.getResources().getColor(
							R.color.C5_1));
					blogModel.hasCommend = true;
					// Counts are updated locally, not fetched again: a count of 99 becomes 100 and
					// is shown as "99+".
					blogModel.commendNum = (blogModel.commendNum + 1);
					if (blogModel.commendNum > 99) {
						moreText.setText("99+");
					} else {
						moreText.setText(" " + blogModel.commendNum);
					}
					// The user is put first in the likers grid.
					commendUsers.add(0, currentUser);
					photosGrid.setVisibility(View.VISIBLE);
					gridAdapter.setUsers(commendUsers);
					gridAdapter.notifyDataSetChanged();
					Toast.makeText(mContext, "已赞", Toast.LENGTH_SHORT).show();
					praiseText.setText("已赞");
					praiseIcon.startAnimation(scaleAnimation);
					praiseIcon.setImageResource(R.drawable.yh_bt_icon_praise_hl);
				} else {
					praiseText.setTextColor(mContext.getResources().getColor(
							R.color.C11));
					praiseText.setText("赞");
					blogModel.hasCommend = false;
					blogModel.commendNum = (blogModel.commendNum - 1);
					if (blogModel.commendNum > 0) {
						if (blogModel.commendNum > 99) {
							moreText.setText("99+");
						} else {
							moreText.setText(" " + blogModel.commendNum);
						}
					} else {
						// At zero likes the count label is hidden.
						moreText.setVisibility(View.GONE);
					}
					photosGrid.setVisibility(View.VISIBLE);
					removeUser(currentUser, commendUsers);
					gridAdapter.setUsers(commendUsers);
					gridAdapter.notifyDataSetChanged();
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
					praiseIcon.startAnimation(scaleAnimation);
					praiseIcon.setImageResource(R.drawable.yh_bt_icon_praise_nor);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				praiseLayout.setEnabled(true);
			}
		};
		if (HttpManage.post(mContext,
				"http://api.example:8082/sns/miniBlogService.jws?commend",
				params, successListener, errorListener) == 1) {
			// The request was not sent, so the button is turned back on at once.
			Toast.makeText(mContext, "数据获取失败，请检查网络后刷新", Toast.LENGTH_SHORT).show();
			praiseLayout.setEnabled(true);
		}
	}

	/**
	 * 从点赞用户列表中移除该用户，先按对象再按id匹配
	 */
	private void removeUser(UserModel user, List<UserModel> users) {
		if (users.contains(user)) {
			users.remove(user);
			return;
		}
		Iterator<UserModel> iterator = users.iterator();
		while (iterator.hasNext()) {
			UserModel item = iterator.next();
			if (TextUtils.equals(item.getId(), user.getId())) {
				users.remove(item);
				return;
			}
		}
	}

	/**
	 * Builds the share content only on the first call and reuses it later; the image is the first
	 * picture's 640_0 compressed version, added only when the post has images.
	 */
	final void shareBlog() {
		if (shareHelper == null) {
			SocialShareContent contents = new SocialShareContent();
			if (blogModel.images != null && blogModel.images.size() > 0) {
				contents.setImageUrl("http://media.example"
						+ blogModel.images.get(0)
								.getCompressionImgUrl().get("640_0"));
			}
			contents.setTargetUrl("搭一程新鲜事分享");
			contents.setTitle("关注新鲜事(" + blogModel.content + ")");
			contents.setContent("http://share.example/services/pai/?id="
					+ blogId);
			shareHelper = new SocialShareUMeng(this, contents);
		}
		shareHelper.shareAll();
	}

	/**
	 * Liked-users grid showing at most eight avatars with a fixed height, each opening that user's
	 * profile.
	 */
	class MyGridAdapter extends BaseAdapter {
		private List<UserModel> users;
		private int itemHeight;// 每一项的高度
		private LayoutInflater inflater;
		Context context;

		public MyGridAdapter(Context context, List<UserModel> users) {
			this.context = context;
			// Row height takes 100 dp off the screen width and divides by 8: 1080 px minus 300 px
			// is 780, and 780/8 gives 97.
			itemHeight = (DeviceUtil.getScreenWidth(((Activity) context)) - DeviceUtil
					.dpToPx(context, 100)) / 8;
			inflater = LayoutInflater.from(context);
			setUsers(users);
		}

		/**
		 * A null list becomes an empty one, so getCount never meets null.
		 */
		public void setUsers(List<UserModel> resumes) {
			if (resumes != null) {
				this.users = resumes;
			} else {
				this.users = new ArrayList<UserModel>();
			}
		}

		@Override
		public int getCount() {
			// Caps the count at eight: 5 users give 5, 8 give 8, and 12 give 8.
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
			ViewHolder holder;
			// Views are inflated and sized only when none is recycled; the holder tag avoids
			// repeated findViewById calls on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_appoint_grid, null);
				holder.avatarView = (RoundAngleImageView) convertView
						.findViewById(R.id.iv_header);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.avatarView
						.getLayoutParams();

				params.height = itemHeight;
				holder.avatarView.setLayoutParams(params);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final UserModel model = (UserModel) getItem(position);
			if (model != null) {
				// A missing compressed-photo map throws here; the exception is printed and the
				// view keeps whatever image it had.
				try {
					String userPic = (String) model.getUserPhotoCompression()
							.get("100_100");
					if (TextUtils.isEmpty(userPic)) {
						userPic = model.getUserPhoto();
					}
					holder.avatarView.setTag("http://media.example"
							+ userPic);
					if ("1".equals(model.getGender())) {
						FileUtils.showCachedImage(holder.avatarView,
								"http://media.example" + userPic);
					} else {
						FileUtils.showCachedImage(holder.avatarView,
								"http://media.example" + userPic);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The listener is attached on every bind, so a recycled view opens the profile of its
			// current user.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PersonNewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("owner", model);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			RoundAngleImageView avatarView;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key closes an open input bar and consumes the event; otherwise the default
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && inputShowing) {
			hideCommentInput();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * 获取表情的gridview的子view
	 * 
	 * @param i
	 * @return
	 */
	private View buildFacePage(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);

		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = expressionNames.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			List<String> list2 = expressionNames.subList(20,
					expressionNames.size());
			list.addAll(list2);
		}

		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// Delete removes a whole emoji token when the text before the cursor ends in a
					// "[" token that SmileUtils knows; otherwise it removes one character, and
					// nothing at all when the cursor is at the start.
					if ("delete_expression".equals(filename)) { // 删除文字或者表情
						int selectionStart = inputEdit.getSelectionStart();// 获取光标的位置
						if (selectionStart > 0) {
							String body = inputEdit.getText().toString();
							String tempStr = body.substring(0,
									selectionStart);
							int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
							if (i != -1) {
								CharSequence cs = tempStr.substring(i,
										selectionStart);
								if (SmileUtils.containsKey(cs
										.toString()))
									inputEdit.getEditableText().delete(i,
											selectionStart);
								else
									inputEdit.getEditableText().delete(
											selectionStart - 1,
											selectionStart);
							} else {
								inputEdit.getEditableText().delete(
										selectionStart - 1,
										selectionStart);
							}
						}

					} else { // 单个表情文件名
						// An image name is mapped back to its text key, and the smiley text for
						// that key is appended; names not in the map are appended as plain text.
						if (ExpressionAdapter.expressionsImageNames
								.containsValue(filename)) {
							// 拼接新的表情
							String key = "";
							for (Map.Entry<String, String> entry : ExpressionAdapter.expressionsImageNames
									.entrySet()) {
								if (filename.equals(entry.getValue())) {
									key = entry.getKey();
									break;
								}
							}
							inputEdit.append(SmileUtils
									.getSmiledText(XxsDetailActivity.this, key));

						} else {// 文字
							inputEdit.append(filename);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return view;
	}

	/**
	 * Deletes the post and on success closes the screen, which returns the result through finish.
	 */
	protected void deleteBlog() {
		mProgressDialog = DialogUtil.showLoadingDialog(this, "提交中…");
		String params = "id=" + blogModel.id + "&l_key=" + loginKey;

		if (HttpManage.post(this,
				"http://api.example:8082/sns/miniBlogService.jws?delete",
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mProgressDialog.dismiss();
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.dismissDialogWithError(mContext, mProgressDialog);
					}
				}) == 1) {
			DialogUtil.dismissDialogWithError(mContext, mProgressDialog);
		}

	}

	/**
	 * Every exit returns result code 512 with comment_num, the count of comments sent here, and
	 * praise_num, the current like state as a boolean.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("comment_num", commentCount);
		intent.putExtra("praise_num", hasPraised);
		setResult(512, intent);
		super.finish();
	}

	/**
	 * 加入黑名单, 发起举报
	 */
	final void reportUser() {
		mProgressDialog = DialogUtil.showLoadingDialog(mContext, "提交中…");
		String key = mApplication.getCurrentUser().getKey();
		String params = "userId=" + blogOwner.getId() + "&l_key=" + key;
		if (!TextUtils.isEmpty(joinBlackValue)) {
			params += "&joinBlack=" + joinBlackValue;

		}
		Response.Listener<String> successListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mProgressDialog.dismiss();
				if ("true".equals(joinBlackValue)) {
					T.showLong(mContext, "已加入黑名单");
				} else {
					T.showLong(mContext, "举报成功");
				}
				finish();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.dismissDialogWithError(mContext, mProgressDialog);
			}
		};
		if (HttpManage.post(mContext,
				"http://api.example:8082/ms/friendService.jws?report2", params,
				successListener, errorListener) == 1) {
			DialogUtil.dismissDialogWithError(mContext, mProgressDialog);
		}
	}

	/**
	 * Reports this post as content of type miniBlog, using reportContent as the reason, and closes
	 * the screen on success.
	 */
	final void reportBlog() {
		mProgressDialog = DialogUtil.showLoadingDialog(mContext, "提交中…");
		String key = mApplication.getCurrentUser().getKey();
		String params = "userId=" + blogOwner.getId() + "&l_key=" + key
				+ "&content=" + reportContent + "&contentId=" + blogModel.id
				+ "&contentType=miniBlog";
		Response.Listener<String> successListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mProgressDialog.dismiss();
				T.showLong(mContext, "举报成功");
				finish();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.dismissDialogWithError(mContext, mProgressDialog);
			}
		};
		if (HttpManage.post(mContext,
				"http://api.example:8082/ms/friendService.jws?report2", params,
				successListener, errorListener) == 1) {
			DialogUtil.dismissDialogWithError(mContext, mProgressDialog);
		}
	}

}
