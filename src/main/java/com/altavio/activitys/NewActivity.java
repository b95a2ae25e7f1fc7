/*
 * Lists activities in a pull-to-refresh list, filtered by type buttons built from the
 * "activity_type" string-array extra. On start, a cached unfiltered first page is shown if there
 * is one, and an automatic refresh follows. Every pull, retry or type change calls requestList,
 * which posts a paged query through Helper. Helper's callbacks hand each page to applyList, which
 * replaces or appends adapter items, then cache unfiltered first pages and clear loading. The
 * ViewFlipper shows either the list (child 0) or the NetworkHandleView (child 1).
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.location.BDLocation;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.PreferenceUtils;
import com.altavio.R;
import com.altavio.adapters.ActivityAdapter;
import com.altavio.components.NetworkHandleView;
import com.altavio.handle.VolleyHandler;
import com.altavio.models.ActivitiesModel;
import com.altavio.utils.JSONUtil;
import com.altavio.utils.httphelper.GetListHelper;
import com.altavio.view.pullRefreshView.PullToRefreshBase;
import com.altavio.view.pullRefreshView.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最新界面
 */
public class NewActivity extends BaseActivity {

	PullToRefreshListView listView;
	private NetworkHandleView networkView;
	private ViewFlipper flipper;

	private ActivityAdapter adapter;
	private Helper helper;
	/**
	 * Stored only when a location is known; it holds the query up to "page_no=". Without a
	 * location, the prefix is rebuilt on every call.
	 */
	private String baseParams;
	/**
	 * Set by loadData and requestList, and cleared by a cache hit or either Helper callback. A
	 * type change reads it to cancel work that is in flight.
	 */
	boolean loading;

	RadioGroup typeGroup;

	/**
	 * Index of the checked type button. Type 0 sends an empty activity2Type and is the only type
	 * that gets cached.
	 */
	int activityType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_activity);

		initViews();
		initListeners();
		loadData();
	}

	private void initViews() {
		setTitleText(R.string.new_activity);
		typeGroup = (RadioGroup) findView(R.id.rg_activity_selector);

		Intent intent = getIntent();
		String[] strings = intent.getStringArrayExtra("activity_type");
		if (strings != null) {
			int size = strings.length;
			for (int index = 0; index < size; index++) {
				RadioButton tempBtn = new RadioButton(this);
				typeGroup.addView(tempBtn);
				LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) tempBtn
						.getLayoutParams();
				linearLayoutParams.rightMargin = DeviceUtil.dpToPx(this, 23);
				linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
				tempBtn.setLayoutParams(linearLayoutParams);
				// An empty ColorDrawable replaces the radio circle, so only the text shows.
				tempBtn.setButtonDrawable(new ColorDrawable());

				// The first button is only styled as selected; nothing is checked in the group.
				if (index == 0) {
					tempBtn.setTextColor(getResources().getColor(R.color.C1));
					tempBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				} else {
					tempBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					tempBtn.setTextColor(getResources().getColor(R.color.C11));
				}

				tempBtn.setText(strings[index]);
				// The id equals the index, which lets onCheckedChanged compare checkedId with the
				// child index.
				tempBtn.setId(index);
			}
		} else {
			typeGroup.setVisibility(View.GONE);
		}


		flipper = (ViewFlipper) findView(R.id.vf_activity);
		networkView = (NetworkHandleView) findView(R.id.network_handle_view_activity);

		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		adapter = new ActivityAdapter();
		((ListView) listView.getRefreshableView()).setAdapter(adapter);
		listView.setPullLoadEnabled(true);
	}

	private void initListeners() {
		typeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Stops the refresh animation and cancels queued requests tagged with this
						// class's name before the new type is requested.
						if (loading) {
							listView.finishRefreshing();
							VolleyHandler.getRequestQueue().cancelAll(
									NewActivity.this.getClass().getName());
						}

						int size = group.getChildCount();
						for (int index = 0; index < size; index++) {
							RadioButton tempBtn = (RadioButton) typeGroup.getChildAt(index);
							if (index == checkedId) {
								L.info("过滤条件为：" + tempBtn.getText().toString());
								tempBtn.setTextColor(getResources().getColor(R.color.C1));
								tempBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

								activityType = index;
								// The new type restarts at the first page, so applyList replaces
								// the items instead of appending.
								pageNo = 0;
							} else {
								tempBtn.setTextColor(getResources().getColor(R.color.C11));
								tempBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
							}
						}

						requestList();
					}
				});

		networkView.setOnRetryClickListener(new NetworkHandleView.OnRetryClickListener() {
			@Override
			public void onRetryClick() {
				showState(4);
				requestList();
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageNo = 0;
				requestList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Advanced before the request; onLoadFailed rolls it back.
				pageNo++;
				requestList();
			}
		});
		adapter.setItemClickListener(new ActivityAdapter.OnActivityItemClickListener() {
			@Override
			public void onItemClick(ActivitiesModel model) {
				Intent intent = new Intent(NewActivity.this,
						AcNewDetailActivity.class);
				intent.putExtra("ac", model);
				startActivity(intent);
			}
		});
	}

	private void loadData() {
		showList();

		loading = true;
		// A cached list stays visible for one second before the automatic refresh; with no cache
		// the refresh starts at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.startRefreshing(true, 0);
			}
		}, loadCache() ? 1000 : 0);
	}

	private boolean loadCache() {
		// Holds only the "list" array of an unfiltered first page, written by onListLoaded.
		String json = PreferenceUtils.getString2(this, "find_all_activity", "");
		boolean cached;
		if (!TextUtils.isEmpty(json)) {
			ArrayList<ActivitiesModel> list = JSONUtil.parseModelArray(json,
					ActivitiesModel.class);
			applyList(list);

			cached = true;
			// loadCache runs while loadData evaluates the delay, after loading was set, so a cache
			// hit leaves loading false until the refresh.
			loading = false;
		} else {
			showState(4);
			cached = false;
		}

		return cached;
	}

	private void showList() {
		if (flipper.getDisplayedChild() != 0) {
			flipper.setDisplayedChild(0);
		}
	}

	private void showState(int state) {
		if (flipper.getDisplayedChild() != 1) {
			flipper.setDisplayedChild(1);
		}
		networkView.setState(state);
		// State 3 also gets the "no activities yet" message.
		if (state == 3) {
			networkView.setMessage("还没有活动哦", "");
		}
	}

	class Helper extends GetListHelper<ActivitiesModel> {

		public Helper(Context context, Class<ActivitiesModel> modelClass) {
			super(context, modelClass);
		}

		@Override
		public void onListLoaded(ArrayList<ActivitiesModel> datas,
								 JSONObject root) {
			listView.finishRefreshing();
			applyList(datas);

			// 仅缓存全部活动类型的数据
			JSONArray list = root.optJSONArray("list");
			// Only non-empty first pages of type 0 are stored, so filtered or later pages never
			// overwrite the cache.
			if (activityType == 0 && pageNo == 0 && list != null && list.length() > 0) {
				PreferenceUtils.putString2(NewActivity.this,
						"find_all_activity", list.toString());
			}

			loading = false;
		}

		@Override
		public void onLoadFailed(String errMsg) {
			listView.finishRefreshing();
			if (pageNo > 0) {
				// Undoes the pull-up increment; a failed first page keeps pageNo at 0.
				pageNo--;
			}

			if (!TextUtils.isEmpty(errMsg)) {
				Toast.makeText(NewActivity.this, errMsg, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(NewActivity.this,
						"数据获取失败，请检查网络后刷新", Toast.LENGTH_SHORT)
						.show();
			}
			loading = false;
		}
	}

	private String buildParams() {
		// With a location, this yields "l_key=K&longitude=X&latitude=Y&page_size=N&page_no=". For
		// pageNo 2 and type 3 the result ends "page_no=2&activity2Type=3"; type 0 ends with
		// "&activity2Type=".
		String params = baseParams;
		if (params == null) {
			String lKey = app.getUserModel()
					.getKey();
			BDLocation location = app.getLocation();
			if (location != null) {
				baseParams = "l_key=" + lKey + "&longitude="
						+ location.getLongitude() + "&latitude="
						+ location.getLatitude() + "&page_size=" + pageSize
						+ "&page_no=";
				params = baseParams;
			} else {
				params = "l_key=" + lKey + "&page_size=" + pageSize + "&page_no=";
			}
		}

		L.info("当前请求数据的活动类型：" + activityType);
		return params + pageNo
				+ "&activity2Type="
				+ (activityType == 0 ? "" : activityType);
	}

	final void requestList() {
		loading = true;

		// Created on the first request and reused after that.
		if (helper == null) {
			helper = new Helper(this, ActivitiesModel.class);
		}
		helper.postRequest("http://app.server.example:8082/activity2/activityService.jws?activityListV2", buildParams());
	}

	private synchronized void applyList(ArrayList<ActivitiesModel> datas) {
		// An empty first page clears the adapter and shows state 3. An empty later page keeps the
		// items and only turns off more data.
		if (pageNo == 0 && (datas == null || datas.isEmpty())) {
			adapter.setItems(datas);
			showState(3);
		} else {
			if (pageNo == 0) {
				adapter.setItems(datas);
			} else if (datas != null && !datas.isEmpty()) {
				adapter.addItems(datas);
			}
			// A full page means more may follow. For example, with pageSize 10, ten items keep
			// pull-up loading on, and seven turn it off.
			if (datas != null && datas.size() >= pageSize) {
				listView.setHasMoreData(true);
			} else {
				listView.setHasMoreData(false);
			}

			showList();
		}
	}
}
