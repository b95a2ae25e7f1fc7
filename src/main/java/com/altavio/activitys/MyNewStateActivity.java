/*
 * Shows a pull-to-refresh feed of blog posts, either the signed-in user's own or, when an
 * "other_user" extra is passed, that user's. onStart shows any cached list first and then starts a
 * refresh, which reaches loadList and the MyXxsListHelper callbacks; these fill the adapter and
 * switch the ViewFlipper between its content, empty and network-error children. Row actions
 * (share, report, delete, open detail) come back through the adapter listener. Report and delete
 * go out through small request helpers. Results from the detail screen arrive both through a
 * static listener and through onActivityResult, and update the selected BlogModel in place.
 * Deletions shrink the row with an animation before removing its data. A broadcast receiver
 * restarts the refresh after a publish.
 */
package com.altavio.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.adapters.NearNewStateAdapter;
import com.altavio.components.CustomApplication;
import com.altavio.components.NetworkHandleView;
import com.altavio.components.listeners.MyAnimationListener;
import com.altavio.components.myview.CommentInputView;
import com.altavio.components.myview.NewStateHeaderView;
import com.altavio.models.ActivityCommentModel;
import com.altavio.models.BlogModel;
import com.altavio.models.UserModel;
import com.altavio.share.SocialShareContent;
import com.altavio.share.SocialShareUMeng;
import com.altavio.utils.Bimp;
import com.altavio.utils.Constants;
import com.altavio.utils.JSONUtil;
import com.altavio.utils.SystemUtils;
import com.altavio.utils.httphelper.GetListHelper;
import com.altavio.utils.httphelper.SimpleHelper;
import com.altavio.view.pullRefreshView.PullToRefreshBase;
import com.altavio.view.pullRefreshView.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyNewStateActivity extends BaseActivity implements View.OnClickListener,
		NearNewStateAdapter.OnNearNewStateListener, NetworkHandleView.OnRetryClickListener,
		CommentInputView.OnCommentSubmitListener {

	PullToRefreshListView listView;
	private ViewFlipper flipper;
	private NetworkHandleView networkView;

	NearNewStateAdapter adapter;
	private MyXxsListHelper listHelper;
	/**
	 * Guards onStart so the cache load and automatic refresh happen only on the first start, not
	 * each time the activity returns to the foreground.
	 */
	private boolean firstLoad = true;
	private UserModel user;
	private ReportHelper reportHelper;
	private DeleteXxsHelper deleteHelper;
	/**
	 * Evaluates to 256 | 35 = 291; onActivityResult only acts on results carrying this code.
	 */
	private static final int REQUEST_CODE_DETAIL = 1 << 8 | 35;

	/**
	 * Adapter position of the row last opened in the detail screen; -1 means none, and both result
	 * handlers skip their work unless it lies within 0 to getCount() - 1.
	 */
	int selectedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_new_state);

		// Null means the list is the signed-in user's own; this choice drives the title, the
		// publish button, caching and the userId request parameter.
		user = (UserModel) getIntent().getSerializableExtra("other_user");

		initViews();
		bindListeners();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity instance.
		refreshReceiver = new MyBroadCastReceiver();
		registerReceiver(refreshReceiver, new IntentFilter("com.altavio.refresh_publish"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (firstLoad) {
			showContent();

			// When cached rows were shown, the refresh is held back 300 ms, otherwise started at
			// once.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.startRefresh(true, 200);
				}
			}, loadCachedData() ? 300 : 0);

			firstLoad = false;
		}
	}

	private void initViews() {
		((TextView) findView(R.id.tv_title)).setText(user == null ? "我的动态" : user.getFullName() + "的动态");
		((View) findView(R.id.btn_new_state_publish)).setVisibility(user == null ? View.VISIBLE : View.GONE);

		listView = (PullToRefreshListView) findView(R.id.listView);
		flipper = (ViewFlipper) findView(R.id.vf_new_state);
		networkView = (NetworkHandleView) findView(R.id.network_handle_view);

		initListView();
	}

	private void bindListeners() {
		((View) findView(R.id.tv_new_state_back)).setOnClickListener(this);
		((View) findView(R.id.btn_new_state_publish)).setOnClickListener(this);

		// The detail screen holds this listener statically, which is why onDestroy sets it back to
		// null; its body matches onActivityResult, so either path updates the row.
		XxsDetailNewActivity.setResultListener(new XxsDetailNewActivity.OnMainListFragmentResultListener() {
			@Override
			public void onResult(Intent data) {
				if (adapter != null && selectedPosition >= 0 && selectedPosition < adapter.getCount()) {
					L.info("更新 MainListFragment UI");
					// A deleted post is removed after 500 ms through refreshItemView, which
					// animates the row away if it is on screen.
					if (data.getBooleanExtra("delete_xxs", false)) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshItemView(selectedPosition);
							}
						}, 500);
					} else {
						int commentNum = data.getIntExtra("comment_num", 0);
						boolean hasPraise = data.getBooleanExtra("has_praise", false);
						@SuppressWarnings("unchecked")
						ArrayList<ActivityCommentModel> commentList = (ArrayList<ActivityCommentModel>) data
								.getSerializableExtra("comment_list");
						// commentChanged is set by onCommentSubmit in this activity, so a comment
						// started from the list counts even if the detail screen reports no
						// change.
						boolean hasChangedComment = commentChanged
								|| data.getBooleanExtra("has_changed_comment", false);

						BlogModel blogModel = (BlogModel) adapter.getItem(selectedPosition);
						// The loop leaves hasComment true if any comment belongs to the current
						// user and false otherwise, because each non-matching comment resets it
						// and a match breaks out early.
						if (hasChangedComment && commentList != null && !commentList.isEmpty()) {
							// 重新设置评论状态
							for (ActivityCommentModel comment : commentList) {
								if (comment.getUserId().equals(app.getUserModel().getId())) {
									blogModel.hasComment = true;
									break;
								}
								blogModel.hasComment = false;
							}
						}
						// 重新设置评论数量和列表
						blogModel.commentNum = commentNum;
						blogModel.commentList = commentList;

						// The count only moves when the praise state actually flips, e.g.
						// commendNum 4 with hasCommend false and hasPraise true becomes 5; an
						// unchanged state leaves the count alone.
						if (blogModel.hasCommend != hasPraise) {
							blogModel.commendNum += hasPraise ? 1 : -1;
							blogModel.hasCommend = hasPraise;
						}

						// Keeps the praiser list consistent with hasPraise: the current user is
						// put at the front when praising and removed when not, with contains()
						// preventing duplicates.
						if (hasPraise && !blogModel.getCommendUserList().contains(app.getUserModel())) {
							blogModel.getCommendUserList().add(0, app.getUserModel());
						}
						if (!hasPraise && blogModel.getCommendUserList().contains(app.getUserModel())) {
							blogModel.getCommendUserList().remove(app.getUserModel());
						}

						// Converts the adapter position into a child index of the visible rows;
						// only an on-screen row gets its praise and comment buttons restyled
						// directly.
						int idx = selectedPosition - listView.getRefreshableView().getFirstVisiblePosition();
						if (idx >= 0 && idx < listView.getRefreshableView().getCount()) {
							View view = listView.getRefreshableView().getChildAt(idx);
							if (view != null) {
								NewStateHeaderView headerView = (NewStateHeaderView) view
										.findViewById(R.id.near_new_state_view);
								headerView.setPraiseBtnStyle(blogModel);
								headerView.setCommentBtnStyle(blogModel);
							}
						}
					}
				}
			}
		});
	}

	private void initListView() {
		adapter = new NearNewStateAdapter(this, listView.getRefreshableView());
		listView.getRefreshableView().setAdapter(adapter);
		// Resets a shared static counter; onDestroy resets it again.
		SystemUtils.currentIndex = 0;
		listView.setPullLoadEnabled(true);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshView) {
				// Pull-down always reloads from page 0, and onListLoaded treats page 0 as a full
				// replacement of the list.
				pageNo = 0;
				loadList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshView) {
				// pageNo is advanced before the request; MyXxsListHelper.onFailure steps it back
				// so the next pull-up asks for the same page again.
				pageNo++;
				loadList();
			}
		});
	}

	/**
	 * 加载缓存数据，成功加载返回true
	 */
	private boolean loadCachedData() {
		boolean success = false;
		// Only the signed-in user's own list is cached, so for another user this always returns
		// false; a parse error is printed and also yields false.
		if (user == null) {
			String str = PreferenceUtils.getString2(this, "share_photoes_me", "");
			if (!TextUtils.isEmpty(str)) {
				try {
					ArrayList<BlogModel> list = JSONUtil.parseModelArray(str, BlogModel.class);
					updateList(list, false);
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}

	private void updateList(ArrayList<BlogModel> list, boolean isLoadMore) {
		if (isLoadMore) {
			adapter.addItems(list);
		} else {
			adapter.setItems(list);
		}
		// Called for both replace and append, so "has more" always reflects only the size of the
		// latest page.
		updateHasMore(list.size());
	}

	/**
	 * 显示内容ListView
	 */
	private void showContent() {
		// Child 0 holds the list, child 1 the empty notice and child 2 the network view; each show
		// method switches only when needed.
		if (flipper.getDisplayedChild() != 0) {
			flipper.setDisplayedChild(0);
		}
	}

	/**
	 * 显示“暂无动态”
	 */
	private void showEmpty() {
		if (flipper.getDisplayedChild() != 1) {
			flipper.setDisplayedChild(1);
		}
	}

	/**
	 * 显示网络状态视图
	 */
	private void showError(int state) {
		if (flipper.getDisplayedChild() != 2) {
			flipper.setDisplayedChild(2);
		}
		// The state code is forwarded as given to the network view, which is also the retry source
		// for onRetryClick.
		networkView.setState(state);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_new_state_back:
			finish();
			break;
		case R.id.btn_new_state_publish:
			// Clears the shared Bimp image paths, bitmaps and sample count before
			// ImageGirdActivity starts, so no earlier selection carries over into a new publish.
			Bimp.imagePaths.clear();
			Bimp.bitmaps.clear();
			Bimp.sampleCount = 0;
			Intent intent = new Intent(context, ImageGirdActivity.class);
			intent.putExtra("isFirst", true);
			intent.putExtra("type", "publish");
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onRetryClick() {
		// A retry restarts from the first page, same as a pull-down.
		pageNo = 0;
		loadList();
	}

	@Override
	public void onShareClick(BlogModel blog, int position) {
		SocialShareContent share = new SocialShareContent();
		// An image is attached only when the post has one; the first image's "640_0" compressed
		// URL is used.
		if (blog.images != null && blog.images.size() > 0) {
			share.setImageUrl("http://images.picstore.example" + blog.images.get(0).getCompressionImgUrl().get("640_0"));
			Log.i("url", "http://images.picstore.example" + blog.images.get(0).getCompressionImgUrl().get("640_0"));
		}
		share.setTargetUrl("搭一程新鲜事分享");
		share.setTitle("关注新鲜事(" + blog.content + ")");
		share.setContent("http://contents.appserver.example/services/pai/?id=" + blog.id);
		new SocialShareUMeng(MyNewStateActivity.this, share).shareAll();
	}

	@Override
	public void onReportClick(final BlogModel blog, int position) {
		// The inner position is the index of the chosen reason in Constants.REPORT_REASONS, not
		// the row position; the dialog is given a width of twice 260 dp in pixels.
		showListDialog(R.string.pull_public, Constants.REPORT_REASONS, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismissDialog();
				reportXxs(blog, Constants.REPORT_REASONS[position]);
			}
		}, DeviceUtil.dpToPx(this, 260) * 2);
	}

	@Override
	public void onDeleteClick(final BlogModel blog, final int position) {
		// Deletion starts only after the user confirms, and the row position is kept so the same
		// row can be removed when the server answers.
		showConfirmDialog(R.string.sure_apply, R.string.delete_this_xxs, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteXxs(blog, position);
			}
		}, false);
	}

	@Override
	public void onItemClick(BlogModel blog, int position) {
		Intent intent = new Intent(context, XxsDetailNewActivity.class);
		intent.putExtra("blog", blog);
		intent.putExtra("comment", false);
		intent.putExtra("is_come_from_main", false);
		// Stored before starting the detail screen so both result handlers know which row to
		// update.
		this.selectedPosition = position;
		L.info("===========>当前位置为1：" + this.selectedPosition);
		startActivityForResult(intent, REQUEST_CODE_DETAIL);
	}

	boolean commentChanged; // 记录是否被评论

	@Override
	public void onCommentSubmit(BlogModel blogModel, ActivityCommentModel comment, int layerCommentNum, String content) {
		// Only a top-level comment (layerCommentNum 0) marks the list as commented and opens the
		// detail screen; indexOf gives -1 for an item no longer in the adapter, which the result
		// handlers' bounds checks then ignore.
		if (layerCommentNum == 0) {
			commentChanged = true;
			NewStateHeaderView.resetCommentInput();
			if (adapter != null && adapter.items != null) {
				onItemClick(blogModel, adapter.items.indexOf(blogModel));
			}
		}
	}

	final void loadList() {
		// The first call creates the helper and tries the cache; if nothing is cached, the network
		// view is shown with state 4 while the request runs.
		if (listHelper == null) {
			listHelper = new MyXxsListHelper(this, BlogModel.class);

			if (!loadCachedData()) {
				showError(4);
			}
		}
		// loginKey, pageSize and pageNo are inherited from BaseActivity; userId is added only when
		// viewing another user.
		String requestParams = "l_key=" + loginKey + "&page_size=" + pageSize + "&page_no=" + pageNo;
		if (user != null) {
			requestParams += "&userId=" + user.getId();
		}
		listHelper.postRequest("http://appb.appserver.example:8082/sns/miniBlogService.jws?mylist3", requestParams);
	}

	private void updateHasMore(int currentCount) {
		// A full page means there may be more, e.g. with pageSize 20 a page of 20 keeps pull-up
		// loading on, while 13 turns it off.
		listView.setHasMoreData(currentCount >= pageSize);
	}

	private void reportXxs(BlogModel blog, String reportKey) {
		showLoadingDialog(this);
		if (reportHelper == null) {
			reportHelper = new ReportHelper(this);
		}
		// The report names the post owner, the chosen reason and the post id, with the current
		// user's key from the application.
		String params = "userId=" + blog.getOwner().getId() + "&l_key=" + CustomApplication.getInstance().getUserModel().getKey()
				+ "&content=" + reportKey + "&contentId=" + blog.id + "&contentType=miniBlog";
		reportHelper.postRequest("http://appb.appserver.example:8082/ms/friendService.jws?report2", params);
	}

	final void deleteXxs(BlogModel blog, int position) {
		showLoadingDialog(this);
		if (deleteHelper == null) {
			deleteHelper = new DeleteXxsHelper(this);
		}
		// One helper instance is reused, so each delete overwrites the stored position before its
		// request is sent.
		deleteHelper.setPosition(position);
		String params = "id=" + blog.id + "&l_key=" + loginKey;
		deleteHelper.postRequest("http://appb.appserver.example:8082/sns/miniBlogService.jws?delete", params);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requires a non-null result carrying REQUEST_CODE_DETAIL and RESULT_OK; other results are
		// ignored.
		if (data != null && requestCode == REQUEST_CODE_DETAIL && resultCode == RESULT_OK) {
			if (adapter != null && selectedPosition >= 0 && selectedPosition < adapter.getCount()) {
				L.info("更新 MainListFragment UI");
				if (data.getBooleanExtra("delete_xxs", false)) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshItemView(selectedPosition);
						}
					}, 500);
				} else {
					int commentNum = data.getIntExtra("comment_num", 0);
					boolean hasPraise = data.getBooleanExtra("has_praise", false);
					@SuppressWarnings("unchecked")
					ArrayList<ActivityCommentModel> commentList = (ArrayList<ActivityCommentModel>) data
							.getSerializableExtra("comment_list");
					boolean hasChangedComment = commentChanged || data.getBooleanExtra("has_changed_comment", false);

					BlogModel blogModel = (BlogModel) adapter.getItem(selectedPosition);
					if (hasChangedComment && commentList != null && !commentList.isEmpty()) {
						// 重新设置评论状态
						for (ActivityCommentModel comment : commentList) {
							if (comment.getUserId().equals(app.getUserModel().getId())) {
								blogModel.hasComment = true;
								break;
							}
							blogModel.hasComment = false;
						}
					}
					// 重新设置评论数量和列表
					blogModel.commentNum = commentNum;
					blogModel.commentList = commentList;

					if (blogModel.hasCommend != hasPraise) {
						blogModel.commendNum += hasPraise ? 1 : -1;
						blogModel.hasCommend = hasPraise;
					}

					if (hasPraise && !blogModel.getCommendUserList().contains(app.getUserModel())) {
						blogModel.getCommendUserList().add(0, app.getUserModel());
					}
					if (!hasPraise && blogModel.getCommendUserList().contains(app.getUserModel())) {
						blogModel.getCommendUserList().remove(app.getUserModel());
					}

					int idx = selectedPosition - listView.getRefreshableView().getFirstVisiblePosition();
					if (idx >= 0 && idx < listView.getRefreshableView().getCount()) {
						View view = listView.getRefreshableView().getChildAt(idx);
						if (view != null) {
							NewStateHeaderView headerView = (NewStateHeaderView) view
									.findViewById(R.id.near_new_state_view);
							headerView.setPraiseBtnStyle(blogModel);
							headerView.setCommentBtnStyle(blogModel);
						}
					}
				}
			}
		}
	}

	final void removeItem(int position) {
		// Recorded heights are cleared as a whole because every position after the removed one
		// shifts down by one.
		adapter.items.remove(position);
		adapter.itemHeights.clear();
	}

	final void refreshItemView(int position) {
		int idx = position - listView.getRefreshableView().getFirstVisiblePosition();
		// Row is on screen when idx is between 0 and last minus first visible, e.g. first 3, last
		// 7 and position 5 gives idx 2 in 0..4, while position 10 gives idx 7 and goes to the
		// direct removal branch.
		if (idx >= 0
				&& idx <= listView.getRefreshableView().getLastVisiblePosition()
						- listView.getRefreshableView().getFirstVisiblePosition()) {
			View view = listView.getRefreshableView().getChildAt(idx);
			animateRemove(view, position);
		} else { // 不可见区域 直接移除数据
			removeItem(position);
			adapter.notifyDataSetChanged();
		}
	}

	private void animateRemove(final View view, final int position) {
		// The starting height is read from the adapter's recorded heights for this position.
		final int initHeight = adapter.itemHeights.get(position);
		final AbsListView.LayoutParams param = (AbsListView.LayoutParams) view.getLayoutParams();
		Animation animation = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation transformation) {
				// The final frame is skipped, leaving the end work to onAnimationEnd.
				if (interpolatedTime >= 1) {
					return;
				}
				// Height shrinks linearly, e.g. initHeight 200 at time 0.25 gives a step of 50 and
				// a height of 150.
				int stepHeight = (int) (initHeight * interpolatedTime);
				param.height = initHeight - stepHeight;
				view.setLayoutParams(param);
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setAnimationListener(new MyAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// The data goes only after the collapse finishes; an emptied list triggers a fresh
				// refresh, otherwise the recycled row view gets its height back to WRAP_CONTENT so
				// it can show other items.
				removeItem(position);
				if (adapter.items.isEmpty()) {
					listView.startRefresh(true, 200);
				} else {
					param.height = AbsListView.LayoutParams.WRAP_CONTENT;
					view.setLayoutParams(param);
				}
				adapter.notifyDataSetChanged();
			}
		});
		animation.setDuration(500);
		view.startAnimation(animation);
	}

	private class MyXxsListHelper extends GetListHelper<BlogModel> {

		public MyXxsListHelper(Context context, Class<BlogModel> modelClass) {
			super(context, modelClass);
		}

		@Override
		public void onListLoaded(ArrayList<BlogModel> list, JSONObject json) {
			listView.onRefreshComplete();
			if (list != null) {
				// Page 0 replaces the list; for the own list the raw "list" JSON is saved as the
				// cache that loadCachedData parses.
				if (MyNewStateActivity.this.pageNo == 0) { // 下拉刷新
					if (user == null) {
						PreferenceUtils.putString2(MyNewStateActivity.this, "share_photoes_me",
								json.optString("list"));
					}
					// An empty first page also clears the adapter so no stale rows stay behind the
					// empty notice.
					if (list.isEmpty()) {
						adapter.setItems(list);
						showEmpty();
					} else {
						showContent();
						updateList(list, false);
					}
				} else {
					// An empty later page changes nothing, and it also leaves the "has more" flag
					// as it was.
					if (!list.isEmpty()) {
						updateList(list, true);
					}
				}
			}
		}

		@Override
		public void onFailure(String message) {
			listView.onRefreshComplete();
			// A first-page failure shows the error view; a non-empty message is shown there only
			// when the cache cannot be loaded.
			if (MyNewStateActivity.this.pageNo == 0) {
				showError(2);
				if (!TextUtils.isEmpty(message)) {
					if (!loadCachedData()) {
						networkView.setMessage(message, null);
					}
				}
			} else {
				// Undoes the increment from onPullUpToRefresh and keeps the current rows visible.
				MyNewStateActivity.this.pageNo--;
				showContent();
				T.showShortToast(MyNewStateActivity.this, TextUtils.isEmpty(message) ? "数据获取失败，请稍后重试" : message);
			}
		}
	}

	class DeleteXxsHelper extends SimpleHelper {
		private int position;

		public DeleteXxsHelper(Context context) {
			super(context);
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onSuccess(JSONObject json) throws Exception {
			BaseActivity.dismissLoadingDialog();
			// Uses the position stored through setPosition before the request.
			refreshItemView(position);
		}

		@Override
		public void onFailure(String message) {
			BaseActivity.dismissLoadingDialog();
			if (TextUtils.isEmpty(message)) {
				message = "删除动态失败";
			}
			T.showShort(MyNewStateActivity.this, message);
		}
	}

	class ReportHelper extends SimpleHelper {
		public ReportHelper(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(JSONObject json) throws Exception {
			BaseActivity.dismissLoadingDialog();
			T.showShort(MyNewStateActivity.this.context, "举报成功");
		}

		@Override
		public void onFailure(String message) {
			BaseActivity.dismissLoadingDialog();
			if (TextUtils.isEmpty(message)) {
				message = "举报失败";
			}
			T.showShort(MyNewStateActivity.this.context, message);
		}
	}

	private MyBroadCastReceiver refreshReceiver;

	@Override
	protected void onDestroy() {
		// Static listeners and the shared counter are cleared so they no longer point at this
		// finished activity.
		SystemUtils.currentIndex = 0;
		NewStateHeaderView.clearCommentPop();
		CommentInputView.setOnCommentSubmitListener(null);
		XxsDetailNewActivity.setResultListener(null);
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}

	class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the publish-refresh action is handled; it restarts the pull-down refresh,
			// reloading page 0.
			if (TextUtils.equals("com.altavio.refresh_publish", intent.getAction())) {
				listView.startRefresh(true, 200);
			}
		}
	}

}
