/*
 * Shows a paged, pull-to-refresh list of short posts for the logged-in user, or for another user
 * when an "otherUserId" extra differs from the logged-in id. onCreate sets up the views, shows the
 * locally cached first page when viewing one's own posts, and then requests a page. parseBlogList
 * fills or extends the list adapter and caches page zero. Each row can slide open a side panel
 * with a delete action, toggle a like, share the post, or open the detail screen, whose result is
 * written back into the row in onActivityResult. Tapping a row image sends a handler message that
 * opens a full-screen dialog paging through that row's images.
 */
package com.altavio.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.components.MyViewPager;
import com.altavio.components.photoView.LoadingPhoteView;
import com.altavio.components.photoView.PhotoViewAttacher;
import com.altavio.indicator.CirclePageIndicator;
import com.altavio.indicator.IconPagerAdapter;
import com.altavio.models.BlogModel;
import com.altavio.models.UserModel;
import com.altavio.share.SocialShareContent;
import com.altavio.share.SocialShareUMeng;
import com.altavio.view.pullRefreshView.PullToRefreshBase;
import com.altavio.view.pullRefreshView.PullToRefreshListView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的新鲜事页面
 */
@Deprecated
public class MyXxsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result code the detail screen must return for onActivityResult to apply its comment count
     * and like flag.
     */
    public static final int RESULT_CODE_COMMENT = 0x200;
    /**
     * Intent extra key under which the detail screen returns a boolean like flag, read with
     * getBooleanExtra.
     */
    public static final String PRAISE_NUM = "praise_num";
    /**
     * Intent extra key for the updated comment count returned by the detail screen.
     */
    public static final String COMMENT_NUM = "comment_num";
    /**
     * Request code used by both the row click and the comment button, so both paths share one
     * result handler.
     */
    private static final int REQUEST_CODE_COMMENT = 0x123;
    private TextView backText;
    /**
     * Pull-to-refresh list: pulling down reloads page zero and pulling up loads the next page.
     */
    @SuppressWarnings("rawtypes")
	PullToRefreshListView pullRefreshListView;
    private LinearLayout noContentLayout;
    private FrameLayout contentLayout;
    private ImageButton floatButton;
    /**
     * Shared loading area that shows progress or error text and, through its click listener, also
     * works as a retry button.
     */
    LinearLayout loadingLayout;
    TextView descText;
    ImageView loadingImage;
    MyAdapter adapter;
    /**
     * Logged-in user id and session key; myKey is sent as l_key by toggleLike.
     */
    private String myUserId, myKey;
    /**
     * Set from intent extras; when absent, or equal to myUserId, the screen shows the logged-in
     * user's own posts.
     */
    private String otherUserId;
    private String otherName;
    private UserModel currentUser;
    /**
     * Index of the image page shown first when the photo dialog opens, taken from the handler
     * message's arg1.
     */
    int currentIndex;
    /**
     * Maps row index to slide state, 0 closed and 1 open; rebuilt by setExclusiveSelection and
     * handed to the adapter.
     */
    Map<Integer, Integer> itemStates;
    private MyViewPager viewPager;
    /** 点击图标时从服务器获取的图片地址list */
    List<String> imageUrls;
    /**
     * Row whose detail screen was opened last; onActivityResult updates the item at this index.
     */
    int clickedPosition;
    /** 要显示的页面view的集合 */
    private List<View> pages;
    /**
     * Current full-screen image dialog, kept so hidePhotoDialog can dismiss it.
     */
    private Dialog photoDialog;
    /**
     * Scale-up pulse played on the like icon after a like request succeeds.
     */
    ScaleAnimation praiseAnimation;
    /**
     * Holder of the one row whose side panel is open, or null; used to close that row when another
     * row opens.
     */
    MyAdapter.ViewHolder selectedHolder;

    @Override
    public void hidePhotoDialog() {
        super.hidePhotoDialog();
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        }
    }
    
    /**
     * Builds one LoadingPhoteView page per URL, inflates the pager layout and shows it in a dialog
     * over a translucent black backdrop. Callers must set imageUrls and currentIndex first,
     * because MyPageAdapter reads imageUrls for its count and URLs, and the pager starts at
     * currentIndex.
     */
    public void showPhotos(List<String> urls) {
        // 初始化页面list
        pages = new ArrayList<View>();
        for (int i = 0; i < urls.size(); i++) {
            LoadingPhoteView pv = new LoadingPhoteView(this);
            // 滑动查看图片
            pv.photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    hidePhotoDialog();
                }
            });
            pages.add(pv);
        }
        // 获取图片视图Dialog
        View v = LayoutInflater.from(context).inflate(R.layout.photo_dialog, null);

        CirclePageIndicator indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.pager);
        viewPager.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
        // 加载viewgroup,调整布局
        if (urls != null && urls.size() < 2) {
            // 小于2页隐藏指示器
            indicator.setVisibility(View.GONE);
        }
        // The adapter must be set before setCurrentItem, because a ViewPager without an adapter
        // ignores the page change; the indicator is bound afterwards so it reflects the chosen
        // page.
        viewPager.setAdapter(new MyPageAdapter());

        viewPager.setCurrentItem(currentIndex);
        indicator.setViewPager(viewPager);

        photoDialog = new Dialog(context, R.style.Transparent);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        LinearLayout ll = new LinearLayout(context);
        ll.setBackgroundColor(Color.parseColor("#ee000000"));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        ll.addView(v, lp);

        photoDialog.setContentView(ll);
        // Window attributes are changed after show, forcing the width to the inherited
        // screenWidth; touches outside the content cancel the dialog.
        photoDialog.show();
        WindowManager.LayoutParams mLayoutParams = photoDialog.getWindow().getAttributes();
        mLayoutParams.width = screenWidth;
        photoDialog.getWindow().setAttributes(mLayoutParams);
        photoDialog.setCanceledOnTouchOutside(true);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews creates the adapter and reads the user ids that loadLocalCache
        // and loadBlogs depend on. praiseAnimation must exist before any like response arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_my);
        initViews();
        bindListeners();
        loadLocalCache();
        // Scales from 1x to 2x on both axes over 200 ms, pivoting on the center of the animated
        // view.
        praiseAnimation = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        praiseAnimation.setDuration(200);
        loadBlogs();
    }

    /**
     * Looks up the views and attaches the list adapter, then reads the logged-in user and the
     * optional other-user extras. isOtherUser needs myUserId to be set here before it is called.
     */
    private void initViews() {
        backText = (TextView) findViewById(R.id.tv_left_back);
        TextView logoText = (TextView) findViewById(R.id.tv_logo);
        logoText.setText("我的新鲜事");
        backText.setVisibility(View.VISIBLE);
        logoText.setVisibility(View.VISIBLE);
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        floatButton = (ImageButton) findViewById(R.id.bt_float);
        noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
        contentLayout = (android.widget.FrameLayout) findViewById(R.id.ll_content);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        descText = (TextView) findViewById(R.id.tv_desc);
        initList();
        // 获取用户数据
        myUserId = app.getUserModel().getId();
        myKey = app.getUserModel().getKey();
        currentUser = app.getUserModel();
        // 是否是查看别人的中心
        otherUserId = getIntent().getStringExtra("otherUserId");
        otherName = getIntent().getStringExtra("otherName");
        if (isOtherUser()) {
            // 如果与当前登录用户id不一致，则为查看别人的中心
            logoText.setText(otherName + "的新鲜事");
        }
    }

    /** 若有传入userId并且与当前登录用户id不一致，则为查看别人的中心 */
    private boolean isOtherUser() {
        // Example: otherUserId "42" with myUserId "42" gives false, so the own-posts title, cache
        // and request are used. myUserId must be non-null here.
        return !StringUtil.isEmpty(otherUserId) && !myUserId.equals(otherUserId);
    }

    /**
     * Binds the adapter together with the activity handler, which receives image-tap messages, and
     * enables pull-up loading.
     */
    private void initList() {
        adapter = new MyAdapter(this, handler);
        ((ListView)(pullRefreshListView.getRefreshableView())).setAdapter(adapter);
        pullRefreshListView.setPullLoadEnabled(true);
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting pageNo to 0 makes parseBlogList replace the list and refresh the cache
                // instead of appending.
                pageNo = 0;
                loadBlogs();
            }

            @Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNo is incremented before the request; loadBlogs rolls it back on failure so
                // the same page is requested again.
                pageNo++;
                loadBlogs();
            }
        });
    }

    /** 预先加载本地的缓存数据 */
    private void loadLocalCache() {
        // 从cache重新加载数据
        String oldResult = PreferenceUtils.getString2(this, "share_photoes_me", "");
        // 当非查看别人与有缓存数据时，才加载
        if (!TextUtils.isEmpty(oldResult) && !isOtherUser()) {
            // The cache holds only the first page of the user's own posts, as written by
            // parseBlogList.
            loadCachedBlogs(oldResult);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /** 加载缓存的新鲜事列表数据 */
    private void loadCachedBlogs(String jsonResult) {
        // Parses the cached JSON array into models and shows them before the network result
        // arrives. A parse failure only prints the stack trace and leaves the loading state
        // unchanged.
        try {
            JSONArray array = new JSONArray(jsonResult);
            ArrayList<BlogModel> blogs = new ArrayList<BlogModel>();
            for (int i = 0; i < array.length(); i++) {
                // 解析模型列表数据
                BlogModel model = new BlogModel();
                model.setDatas(array.getJSONObject(i));
                blogs.add(model);
            }
            adapter.setItems(blogs);
            // The cached count decides whether pull-up loading is enabled, the same way a live
            // page does.
            updateHasMore(array.length());
            loadingLayout.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 获取新鲜事数据列表 */
    protected void loadBlogs() {
        // Without login info nothing is requested and the loading state is left as it is.
        if (null == app.getLoginInfo()) {
            return;
        }
        DialogUtil.showLoadingState(loadingLayout, descText, loadingImage);
        String url = "http://api.example:8082/sns/miniBlogService.jws?mylist3";
        // The request carries the session key, page size and page number; the userId field is
        // added only when viewing another user's posts.
        String postData = "l_key=" + app.getUserModel().getKey() + "&page_size=" + pageSize + "&page_no=" + pageNo;
        if (isOtherUser()) {
            postData += "&userId=" + otherUserId;
        }
        int errorNo = HttpManage.postRequest(MyXxsActivity.this, url, postData, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Every outcome ends the pull gesture first.
                pullRefreshListView.onRefreshComplete();
                if (response != null) {
                    parseBlogList(response);
                } else {
                    // Undoes the page increment so the next pull-up asks for the same page.
                    // Example: pageNo 2 becomes 3 on pull-up, and a failure returns it to 2. Page
                    // zero stays at 0.
                    if (pageNo > 0) pageNo--;
                    DialogUtil.showStateMessage(loadingLayout, descText, loadingImage, "网络似乎不太好，请稍后重试！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pullRefreshListView.onRefreshComplete();
                if (pageNo > 0) pageNo--;
                DialogUtil.showStateMessage(loadingLayout, descText, loadingImage, "网络似乎不太好，请稍后重试！");
            }
        });
        // 返回1时显示网络错误状态
        if (errorNo == 1) {
            pullRefreshListView.onRefreshComplete();
            // The same rollback as in the callbacks, for the case where postRequest returns 1.
            if (pageNo > 0) pageNo--;
            DialogUtil.showNetworkErrorState(loadingLayout, descText, loadingImage);
        }
    }

    /**
     * Expects an object with an "error" object holding err_code and err_msg, plus a "list" array.
     * An err_code of 0 or 1 counts as success; any other code shows err_msg in the loading area.
     * Missing keys or malformed JSON show the load-failed state.
     */
    @SuppressWarnings("unchecked")
    protected void parseBlogList(String result) {
        try {
            JSONObject object = new JSONObject(result);
            JSONObject error = object.getJSONObject("error");
            int errorNo = error.getInt("err_code");
            String msg = error.getString("err_msg");
            if (errorNo == 0 || errorNo == 1) {
                JSONArray array = object.getJSONArray("list");
                List<BlogModel> blogList = new ArrayList<BlogModel>();
                // An empty first page means the user has no posts: the list area is swapped for
                // the no-content view and the adapter is emptied. An empty later page goes to the
                // else branch, appends nothing and turns off further loading.
                if (pageNo == 0 && array.length() == 0) {
                    contentLayout.setVisibility(View.GONE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    adapter.setItems(blogList);
                } else {
                    for (int i = 0; i < array.length(); i++) {
                        BlogModel model = new BlogModel();
                        model.setDatas(array.getJSONObject(i));
                        blogList.add(model);
                    }
                    // Page zero replaces the items; later pages are appended.
                    if (pageNo == 0) {
                        adapter.setItems(blogList);
                        // 只缓存第一页
                        if (!isOtherUser()) PreferenceUtils.putString2(this, "share_photoes_me", array.toString());
                    } else {
                        adapter.addItems(blogList);
                    }
                    // Passing -1 matches no index, so every row from 0 to size-1 is reset to
                    // closed; for example, 25 items give keys 0 to 24, all set to 0.
                    setExclusiveSelection(-1, adapter.items.size());
                    adapter.setStates(itemStates);
                    adapter.notifyDataSetChanged();
                    // Example with pageSize 10: a page of 7 results disables pull-up loading,
                    // while a page of exactly 10 keeps it enabled.
                    updateHasMore(array.length());
                    loadingLayout.setVisibility(View.GONE);
                }
            } else {
                DialogUtil.showStateMessage(loadingLayout, descText, loadingImage, msg);
            }
        } catch (JSONException e) {
            DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
            LogUtil.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Fewer items than pageSize means there is no further page. A full page leaves pull-up
     * enabled, so the next request may come back empty.
     */
    private void updateHasMore(int listSize) {
        if (listSize < pageSize) {
            pullRefreshListView.setHasMoreData(false);
        } else {
            pullRefreshListView.setHasMoreData(true);
        }
    }

    private void bindListeners() {
        backText.setOnClickListener(this);
        floatButton.setOnClickListener(this);
        loadingLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_back:
                finish();
                break;
            case R.id.bt_float:
                openActivity(PublishActivity.class);
                break;
            // The loading area is clickable, so an error message shown there acts as a retry.
            case R.id.ll_loading:
                loadBlogs();
                break;
            default:
                break;

        }
    }

    /**
	 * 设置排它列表项,确保只有一个列表项目的状态位为被选中的状态
	 * @param post
	 *            某个列表项的位置
	 * @param count
	 *            列表长度
	 */
	public void setExclusiveSelection(final int post, final int count) {
		// A negative count is clamped to 0, so no keys are written.
		int mCount = count > 0 ? count : 0;
		if (itemStates == null) {
			itemStates = new HashMap<Integer, Integer>();
		}
		for (int i = 0; i < mCount; i++) {
			if (i == post) {
				int state = 0;
				// A missing key unboxes null and throws; the catch leaves state at 0, so the row
				// is opened. Example: for post 2, a stored state of 1 becomes 0, while a state of
				// 0 or no entry becomes 1; every other index below count becomes 0. Keys at or
				// beyond count are left untouched.
				try {
					state = itemStates.get(i);
				} catch (Exception e) {
				}
				if (state == 1) {
					itemStates.put(i, 0);
				} else {
					itemStates.put(i, 1);
				}
			} else {
				itemStates.put(i, 0);
			}
		}
	}

	/**
	 * Applies the detail screen's result to the row at clickedPosition. It sets the comment count
	 * and the like flag, then adds the current user to the front of the liker list or removes
	 * them. It runs only when data is present and both codes match.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && requestCode == REQUEST_CODE_COMMENT
				&& resultCode == RESULT_CODE_COMMENT) {
			BlogModel blog = (BlogModel) adapter.getItem(clickedPosition);
			// 更新评论数
			int commentNum = data.getIntExtra(COMMENT_NUM, 0);
			blog.setCommentNum(commentNum + "");
			// 更新点赞
			boolean hasCommend = data.getBooleanExtra(PRAISE_NUM, false);
			blog.hasCommend = hasCommend;
			List<UserModel> commendUserList = blog.getCommendUserList();
			if (hasCommend) {
				// 增上点赞人为自己
				if (null != commendUserList
						&& !commendUserList.contains(currentUser)) {
					commendUserList.add(0, currentUser);
				}
			} else {
				// 删除点赞人为自己
				if (null != commendUserList) adapter.removeLikeUser(currentUser, commendUserList);
			}
			adapter.items.set(clickedPosition, blog);
			adapter.notifyDataSetChanged();
		}
	}

    /**
     * Sends a delete for the post id with the session key, behind a progress dialog that outside
     * touches do not close. On err_code 0 or 1 it removes the item at the given position and
     * refreshes the list. The position is the one captured when the row was bound.
     */
    private void deleteBlog(String id, final int position) {
        String url = "http://api.example:8082/sns/miniBlogService.jws?delete";
        // 显示加载dialog
        loadingDialog = DialogUtil.showLoadingDialog(context, "提交中…");
        loadingDialog.setCanceledOnTouchOutside(false);
        String postData = "id=" + id + "&l_key=" + app.getUserModel().getKey();
		if (HttpManage.postRequest(MyXxsActivity.this, url, postData, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (null != response) {
					try {
						JSONObject jo = new JSONObject(response);
						JSONObject je = jo.getJSONObject("error");
						int errorNo = je.getInt("err_code");
						String msg = je.getString("err_msg");
						if (errorNo == 0 || errorNo == 1) {
							DialogUtil.dismissDialogWithMessage(context, loadingDialog, "删除新鲜事成功");
							// 清除删除新鲜事
							adapter.getItems().remove(position);
							itemStates.put(position, 0);
							adapter.setStates(itemStates);
							adapter.notifyDataSetChanged();
						} else {
							DialogUtil.dismissDialogWithMessage(context, loadingDialog, msg);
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
		}) == 1) {
			// A return of 1 from postRequest closes the dialog with an error.
			DialogUtil.dismissDialogWithError(context, loadingDialog);
		}
    }

    /*********************************** 内部类 ********************************/

    @SuppressWarnings("rawtypes")
    class MyAdapter extends CommonListAdapter {
        private LinearLayout.LayoutParams wrapParams;
        private LinearLayout.LayoutParams matchWrapParams;
        /**
         * Layout params of the side panel, taken from the first inflated row and shared by all
         * rows; the panel width is the slide distance.
         */
        FrameLayout.LayoutParams itemParams;
        /**
         * Activity handler that receives image-tap messages with what 111.
         */
        Handler handler;
        Context context;

        public Map<Integer, Integer> getStates() {
            return states;
        }

        public void setStates(Map<Integer, Integer> states) {
            this.states = states;
        }

        /**
         * Row states set by the activity; getItemView reads each row's slide state from the row's
         * llAlbum tag instead.
         */
        private Map<Integer, Integer> states;

        /**
         * 删除点赞人员
         */
        public void removeLikeUser(UserModel user, List<UserModel> praiseUserList) {
            // Removes the user by equals when present. Otherwise it removes the first entry with
            // the same id and returns at once, because removing inside a for-each loop and then
            // continuing would throw ConcurrentModificationException.
            if (!praiseUserList.contains(user)) {
                // 循环搜索用户Id字段并删除
                for (UserModel userModel : praiseUserList) {
                    if (TextUtils.equals(userModel.getId(), user.getId())) {
                        praiseUserList.remove(userModel);
                        return;
                    }
                }
            } else {
                praiseUserList.remove(user);
            }
        }

        /**
         * Starts with every existing item closed; the activity later replaces the map through
         * setStates.
         */
        public MyAdapter(Context context, Handler handler) {
            this.handler = handler;
            this.context = context;
            // 构建宽充满，高自适应的布局参数
            matchWrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 初始化当前list的所有列表项的状态位，初始时，列表项全部关闭
            states = new HashMap<Integer, Integer>();
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    states.put(i, 0);
                }
            }
        }

        /**
         * 执行滑动打开的动画
         * @param holder
         */
        private void slideOpen(ViewHolder holder) {
            // Shifts the content layer left by the panel width; a 200 px panel, for example, moves
            // it from 0 to -200. The panel is made visible before the slide starts.
            ObjectAnimator moveAnim = ObjectAnimator.ofFloat(holder.llAlbum, "translationX", new float[]{0, -itemParams.width});
            holder.llMore.setVisibility(View.VISIBLE);
            moveAnim.setDuration(500L);
            moveAnim.start();
        }

        /**
         * 执行滑动关闭的动画
         * @param holder
         */
        private void slideClose(final ViewHolder holder) {
            ObjectAnimator moveAnim = ObjectAnimator.ofFloat(holder.llAlbum, "translationX", new float[]{-itemParams.width, 0});
            moveAnim.setDuration(500L);
            moveAnim.start();
            // The panel is hidden after 700 ms, after the 500 ms slide has finished, so it stays
            // visible until the content layer has covered it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    holder.llMore.setVisibility(View.GONE);
                }
            }, 700L);
        }

        /**
         * 滑动动画完全复原
         * @param holder
         */
        private void resetSlide(ViewHolder holder) {
            // A 10 ms animation to offset 0 snaps a recycled row closed with no visible slide.
            ObjectAnimator moveAnim = ObjectAnimator.ofFloat(holder.llAlbum, "translationX", new float[]{0, 0});
            moveAnim.setDuration(10L);
            moveAnim.start();
        }

        /**
         * 直接隐藏详情
         * @param holder
         */
        private void hideSlideInstant(ViewHolder holder) {
            // Holds the layer at the open offset; used when a row is rebound while its tag says it
            // is open.
            ObjectAnimator moveAnim = ObjectAnimator.ofFloat(holder.llAlbum, "translationX", new float[]{-itemParams.width, -itemParams.width});
            moveAnim.setDuration(10L);
            moveAnim.start();
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // New rows inflate the layout and capture itemParams. Recycled rows clear their image
            // strip, because addImageView appends one view per image.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_my_album, null);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.llPics = (LinearLayout) convertView.findViewById(R.id.ll_pic_xxs);
                holder.ivMore = (ImageView) convertView.findViewById(R.id.iv_more);
                holder.ivPraise = (ImageView) convertView.findViewById(R.id.iv_praise);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.tvPraise = (TextView) convertView.findViewById(R.id.tv_praise);
                holder.llDelete = (LinearLayout) convertView.findViewById(R.id.ll_delete_xxs);
                holder.llMore = (LinearLayout) convertView.findViewById(R.id.ll_xxs_more);
                holder.llShowMore = (LinearLayout) convertView.findViewById(R.id.ll_show_more);
                holder.llComment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
                holder.llPraise = (LinearLayout) convertView.findViewById(R.id.ll_praise);
                holder.llMessage = (LinearLayout) convertView.findViewById(R.id.ll_message);
                holder.llAlbum = (LinearLayout) convertView.findViewById(R.id.ll_album);
                // 获取更多块布局params
                itemParams = (FrameLayout.LayoutParams) holder.llMore.getLayoutParams();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.llPics.removeAllViews();
            }
            // 显示更多: 滑动显示隐藏布局
            holder.llShowMore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String tag = (String) holder.llAlbum.getTag();
                    // A tag equal to position plus "true" means this row is open; for example,
                    // "5true" for row 5. Opening a row first closes selectedHolder and clears its
                    // tag, so at most one panel is open at a time.
                    if ((position + "" + true).equals(tag)) {
                        // 表示当前状态打开了，执行将结束置为关闭状态，并关闭动画
                        holder.llAlbum.setTag(position + "" + false);
                        selectedHolder = null;
                        slideClose(holder);
                    } else {
                        // 表示当前状态是关闭了，执行将置为打开状态，并打开动画
                        if(selectedHolder != null){
                            selectedHolder.llAlbum.setTag(null);
                            slideClose(selectedHolder);
                        }
                        holder.llAlbum.setTag(position + "" + true);
                        slideOpen(holder);
                        selectedHolder = holder;
                    }
                }
            });
            final BlogModel model = (BlogModel) items.get(position);
            holder.tvTime.setText(model.getTimeDistance());
            // 添加图片
            final List<String> pics = new ArrayList<String>();
            if (null != model.images && model.images.size()>0) {
                holder.llPics.setVisibility(View.VISIBLE);
                int count = model.images.size();
                String picUrl;
                // The same pics list is passed for every image, so tapping image i opens the
                // dialog on page i of all this row's images.
                for (int i = 0; i < count; i++) {
                    picUrl = model.images.get(i).getImgUrl();
                    String realUrl = "http://images.example" + picUrl;
                    pics.add(picUrl);
                    addImageView(realUrl, holder.llPics, count, pics, i);
                }
            } else {
                holder.llPics.setVisibility(View.GONE);
            }
            // 显示内容
            if(TextUtils.isEmpty(model.content)){
                holder.tvContent.setVisibility(View.GONE);
            }else{
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvContent.setText(model.content);
            }
            // 显示赞
            final boolean hasCommend = model.hasCommend;
            if(!hasCommend){
                holder.tvPraise.setText("赞");
                holder.tvPraise.setTextColor(context.getResources().getColor(R.color.C11));
                holder.ivPraise.setImageResource(R.drawable.yh_bt_icon_praise_nor);
            }else{
                holder.tvPraise.setText("已赞");
                holder.tvPraise.setTextColor(context.getResources().getColor(R.color.C5_2));
                holder.ivPraise.setImageResource(R.drawable.yh_bt_icon_praise_hl);
            }
            // 显示评论数量
            if(model.commentNum>0){
                holder.tvComment.setText(" " + model.commentNum);
            }else {
                holder.tvComment.setText("评论");
            }
            // updateView state
            String tag = (String) holder.llAlbum.getTag();
            if ((position + "" + true).equals(tag)) {
                hideSlideInstant(holder);
            } else {
                resetSlide(holder);
            }

            holder.llDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 当前状态关闭，相当于隐藏详情
                    holder.llAlbum.setTag(position + "" + false);
                    selectedHolder = null;
                    slideClose(holder);
                    // 执行删除操作
                    AlertDialogUtil.showConfirmDialog(context, "删除新鲜事", "确定删除当前新鲜事？", "取消", "删除", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            deleteBlog(model.id, position);
                        }
                    }, false);
                }
            });
            // 点赞点击事件
            holder.llPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty session key sends the user to login instead of sending a like
                    // request.
                    if (TextUtils.isEmpty(getCurrentUser().getKey())) {
                        IntentUtil.startActivityOf(context, LoginNewActivity.class);
                    } else {
                        // 点赞或取消点赞
                        holder.llPraise.setEnabled(false);
                        // hasCommend is the value captured at bind time and decides between liking
                        // and unliking.
                        toggleLike(model.id, holder, hasCommend, position);
                    }
                }
            });
            // 分享功能
            holder.llMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareBlog(model);
                }
            });
            // 设置条目点击效果
            convertView.setBackgroundResource(R.drawable.selector_layout_white_transparent10_round5dp);
            // 点击条目进入新鲜事详情
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This click and the comment button both pass the post as a serializable
                    // "blog" extra; the "comment" flag is false here and true there.
                    // clickedPosition is recorded before the screen starts so the result lands on
                    // this row.
                    Intent intent = new Intent(context, XxsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("blog", model);
                    intent.putExtras(bundle);
                    intent.putExtra("comment", false);
                    clickedPosition = position;
                    L.info("===========>当前位置为1：" + clickedPosition);
                    startActivityForResult(intent, REQUEST_CODE_COMMENT);
                }
            });
            // 点击评论按钮进入评论列表
            holder.llComment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, XxsDetailActivity.class);
                    intent.putExtra("comment", true);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("blog", model);
                    intent.putExtras(bundle);
                    clickedPosition = position;
                    L.info("===========>当前位置为2：" + clickedPosition);
                    startActivityForResult(intent, REQUEST_CODE_COMMENT);
                }
            });
            return convertView;
        }

        /**
         * 添加图片
         * 
         * @param realUrl
         * @param parent
         * @param count
         */
        private void addImageView(String realUrl, LinearLayout parent, int count, final List<String> images, final int position) {
            // 预先设定每张图片的大小
            int radioImageWidth = (int) ((DeviceUtil.getScreenWidth((Activity) context) - DeviceUtil.dpToPx(context, 44.0F)) / 3 + 0.5F);
            // Square params whose side is a third of the screen width minus 44 dp, plus 0.5 and
            // truncated. Example: 1080 px at density 3 gives (1080 - 132) / 3 + 0.5 = 316.5, which
            // becomes 316.
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(radioImageWidth, radioImageWidth);
            // The first two images get a right margin of 10, and the third, added when two views
            // already exist, gets 0. Exactly three images also share equal weight.
            lps.setMargins(0, 0, parent.getChildCount() == 2 ? 0 : 10, 0);
            if (count == 3) {
                lps.weight = 1;
            }
            // 构建imagview
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FileUtils.showImage(iv, realUrl, FileUtils.createDisplayOptions(R.drawable.moren_pic_300_300));
            parent.addView(iv, lps);
            // 设置监听器
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Message 111 carries the image index in arg1 and arg2 and this row's relative
                    // paths as obj.
                    handler.obtainMessage(111, position, position, images).sendToTarget();
                }
            });
        }

        /**
         * Builds the share content from the first image's 640_0 compressed variant, the post text
         * and the post id. It then opens the share panel through a helper stored in shareUMeng.
         */
        @SuppressWarnings({ "rawtypes", "unchecked" })
        private void shareBlog(BlogModel model) {
            SocialShareContent content = new SocialShareContent();
            // 分享第一张图片
            if (null != model.images && model.images.size()>0){
                content.setImageUrl("http://images.example"+model.images.get(0).getCompressionImgUrl().get("640_0"));
                Log.i("url","http://images.example"+model.images.get(0).getCompressionImgUrl().get("640_0"));
            }
            content.setTargetUrl("搭一程新鲜事分享");
            content.setTitle("关注新鲜事(" + model.content + ")");
            content.setContent("http://contents.example/services/pai/?id=" + model.id);
            shareUMeng = new SocialShareUMeng((BaseActivity) context, content);
            shareUMeng.shareAll();
        }
        
        /**
         * Sends action 0 to remove a like and 1 to add one, based on the bound state. On err_code
         * 0 or 1 it flips the model's flag, changes commendNum by one, refreshes the items and
         * plays praiseAnimation; any other code shows err_msg.
         */
        protected void toggleLike(String blogId, final ViewHolder holder, final boolean hasCommend, final int position) {
            String url = "http://api.example:8082/sns/miniBlogService.jws?commend";
            String postData = "blogId=" + blogId + "&l_key=" + myKey + "&action=" + (hasCommend ? 0 : 1);
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (null != response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONObject error = object.getJSONObject("error");
                            int errNo = error.getInt("err_code");
                            String msg = error.getString("err_msg");
                            if (errNo == 0 || errNo == 1) {
                                // Example: a liked post with commendNum 5 becomes unliked with 4.
                                if (hasCommend) {
                                    ((BlogModel)items.get(position)).hasCommend = false;
                                	((BlogModel)items.get(position)).commendNum -=1;
                                } else {
                                	((BlogModel)items.get(position)).hasCommend = true;
                                	((BlogModel)items.get(position)).commendNum+=1;
                                }
                                // 更新items内容
                                adapter.setItems(items);
                                holder.llPraise.setEnabled(true);
                                holder.ivPraise.startAnimation(praiseAnimation);
                            } else {
                                holder.llPraise.setEnabled(true);
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            holder.llPraise.setEnabled(true);
                            Toast.makeText(context, "数据获取失败，请检查网络后刷新", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        holder.llPraise.setEnabled(true);
                        Toast.makeText(context, "数据获取失败，请检查网络后刷新", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    holder.llPraise.setEnabled(true);
                    Toast.makeText(context, "数据获取失败，请检查网络后刷新", Toast.LENGTH_SHORT).show();
                }
            };
			// A return of 1 is treated as a failure: the button is enabled again and the failure
			// message is shown.
			if (HttpManage.postRequest(context, url, postData, listener, errorListener) == 1) {
				holder.llPraise.setEnabled(true);
                Toast.makeText(context, "数据获取失败，请检查网络后刷新", Toast.LENGTH_SHORT).show();
			}
        }

        /**
         * Caches the row views; llAlbum's tag also holds the row's slide-state string.
         */
        class ViewHolder {
            TextView tvTime;
            LinearLayout llPics;
            ImageView ivMore, ivPraise;
            TextView tvContent, tvComment, tvPraise;
            LinearLayout llDelete, llMore, llPraise, llComment, llMessage, llShowMore, llAlbum;
        }
    }

    /** 查看大图加载listener */
    @SuppressWarnings("deprecation")
    private class MyLoadingListener implements ImageLoadingListener {
        /**
         * Progress bar of the page being loaded. It is shown on start and hidden on every end
         * state, with a toast on failure.
         */
        ProgressBar progressBar;

        public MyLoadingListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            progressBar.setVisibility(View.GONE);
            T.showLong(context, R.string.fail_LoadingImage);
        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /** 图片滑动页面 适配器 */
    private class MyPageAdapter extends PagerAdapter implements IconPagerAdapter {

        /**
         * The page count follows imageUrls, which must be the same size as the pages list built in
         * showPhotos.
         */
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are their own keys, because instantiateItem returns the view itself.
            return view == obj;
        }

        @Override
        public int getIconResId(int position) {
            return 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached. The pages list keeps it, so revisiting the page
            // reattaches the same view and loads its image again.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Prefixes the relative path with the image host and loads it into the page's photo
            // view, with the listener driving that page's progress bar.
            LoadingPhoteView pageView = (LoadingPhoteView) pages.get(position);
            MyLoadingListener myListener = new MyLoadingListener(pageView.progressBar);
            FileUtils.showImageWithListener(pageView.photoView, "http://images.example"
                    + imageUrls.get(position), FileUtils.createDisplayOptions(R.drawable.index_bg,
                    R.drawable.icon_default_image), myListener);
            container.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return pageView;
        }
    };

    /**
     * Handler shared with the adapter. Message 111 stores the tapped row's paths and index, then
     * opens the photo dialog; an empty or null list is ignored.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 点击列表图片后显示大图
                case 111:
                    imageUrls = (List<String>) msg.obj;
                    currentIndex = msg.arg1;
                    if (imageUrls != null && imageUrls.size() > 0) {
                        showPhotos(imageUrls);
                    }
                    break;
                default:
                    break;
            }
        }
    };

	/**
	 * Holds the most recent share helper created by shareBlog.
	 */
	SocialShareUMeng shareUMeng = null;
}
