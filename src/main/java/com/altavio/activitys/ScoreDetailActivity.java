/*
 * Shows a paged list of score entries fetched over HTTP for the current user. onStart and
 * pull-down set pageNo to 0 before calling loadData, while pull-up increments it first. loadData
 * sends the user key, pageSize and pageNo, and routes a successful body to handleResponse.
 * handleResponse parses the JSON, then replaces or appends the adapter's rows and updates whether
 * more pages exist. Each failure path except a JSON parse error calls restorePageNo. A response
 * reads pageNo when it arrives, so it is handled as whatever page is current at that moment.
 */
package com.altavio.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.LogUtil;
import com.altavio.R;
import com.altavio.models.ScoreDetailModel;
import com.altavio.view.pullRefreshView.PullToRefreshBase;
import com.altavio.view.pullRefreshView.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分详情Activity
 */
public class ScoreDetailActivity extends BaseActivity {

	LinearLayout loadingLayout;
	ImageView loadingImage;
	TextView descView;

	private FrameLayout contentLayout;
	private LinearLayout emptyLayout;
	PullToRefreshListView listView;

	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_detail);
		initViews();
		initListeners();
	}

	private void initListeners() {
		// Pull-up advances pageNo before the request is sent, so a load that fails must undo that
		// step through restorePageNo.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 0;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo++;
				loadData();
			}
		});
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the screen becomes visible again, reloading from page 0.
		pageNo = 0;
		loadData();
	}

	/**
	 * Undoes a pull-up increment after a failed load, so the next pull-up asks for the same page
	 * again. It never goes below 0: a failure at page 2 leaves page 1, and a failure at page 0
	 * leaves 0.
	 */
	private void restorePageNo() {
		if (pageNo > 0)
			pageNo--;
	}

	private void initViews() {
		setTitleText(R.string.score_details);

		emptyLayout = (LinearLayout) findViewById(R.id.ll_no_content);
		contentLayout = (FrameLayout) findViewById(R.id.ll_content);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		descView = (TextView) findViewById(R.id.tv_desc);

		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		adapter = new MyAdapter(this);
		// Without pull-load enabled, onPullUpToRefresh would not fire and later pages could never
		// be requested.
		listView.setPullLoadEnabled(true);
		listView.getRefreshableView().setAdapter(adapter);

	}

	/**
	 * Shows the loading state, then starts the request. The result is reported through one of
	 * three paths: the success listener, the error listener, or the request's return value.
	 */
	final void loadData() {

		DialogUtil.showLoadingState(loadingLayout, descView, loadingImage);

		int result = HttpManage.request(
				ScoreDetailActivity.this,
				"http://appb.api.example:8082/point/pointService.jws?list",
				"&l_key=" + app.getUserModel().getKey()+ "&page_size=" + pageSize + "&page_no=" + pageNo,
				new Response.Listener() {
					@Override
					public void onResponse(Object o) {
						handleResult((String) o);

					}

					public void handleResult(String response) {
						// Every outcome ends the refresh, so the pull indicator never stays
						// spinning.
						listView.refreshComplete();
						if (response != null) {
							handleResponse(response);
						} else {
							restorePageNo();
							DialogUtil.showStateMessage(loadingLayout, descView, loadingImage, "网络似乎不太好，请稍后重试！");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						listView.refreshComplete();
						restorePageNo();
						DialogUtil.showStateMessage(loadingLayout, descView, loadingImage, "网络似乎不太好，请稍后重试！");
					}

				});
		// A return of 1 is handled at once as a network error and no listener runs, so the refresh
		// is ended and the page rolled back here.
		if (result == 1) {
			listView.refreshComplete();
			restorePageNo();
			DialogUtil.showNetworkErrorState(loadingLayout, descView, loadingImage);
		}
	}

	/**
	 * Expects an object with an "error" object holding err_code and err_msg, plus a "list" array.
	 * An err_code of 0 or 1 counts as success, and any other code shows err_msg.
	 */
	private void handleResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);

			JSONObject error = jsonObject.getJSONObject("error");

			int err_code = error.getInt("err_code");
			String err_msg = error.getString("err_msg");

			if (err_code == 0 || err_code == 1) {

				JSONArray dates = jsonObject.getJSONArray("list");
				ArrayList<ScoreDetailModel> lists = new ArrayList<>();

				// The empty view appears only when the first page has no rows. An empty later page
				// keeps the rows already shown.
				if (pageNo == 0 && dates.length() == 0) {
					contentLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
				} else {
					contentLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
				}

				for (int i = 0; i < dates.length(); i++) {
					ScoreDetailModel item = new ScoreDetailModel();
					item.setDatas(dates.getJSONObject(i));
					lists.add(item);
				}
				// Page 0 replaces the adapter's items, so a reload does not duplicate rows. Later
				// pages append to them.
				if (pageNo == 0)
					adapter.setItems(lists);
				else
					adapter.addItems(lists);
				updateHasMoreData(dates.length());
			} else {
				restorePageNo();
				DialogUtil.showStateMessage(loadingLayout, descView, loadingImage, err_msg);
			}
		} catch (JSONException e) {
			DialogUtil.showLoadFailedState(loadingLayout, descView, loadingImage);
			LogUtil.e(getClass().getSimpleName(), e.getMessage());
		}
	}

	/**
	 * A page shorter than pageSize is taken as the last one. With a pageSize of 10, seven rows
	 * disable pull-up. Exactly ten rows keep it enabled, even if the next page comes back empty.
	 */
	private void updateHasMoreData(int length) {
		if (length < pageSize)
			listView.setHasMoreData(false);
		else
			listView.setHasMoreData(true);
	}


	private class MyAdapter extends CommonAdapter {

		private Context context;
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// The row is inflated without a parent, so layout params from the item layout's
				// root are not applied.
				convertView = inflater.inflate(R.layout.item_score_detail, null);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.scoreView = (TextView) convertView.findViewById(R.id.tv_score);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ScoreDetailModel model = (ScoreDetailModel) getItem(position);

			// A row that fails to bind is logged and skipped; the time and score are cleared first
			// so a recycled view does not keep the previous row's values.
			if (model != null) {
				holder.timeView.setText("");
				holder.scoreView.setText("");
				try {
					bindItem(model, holder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return convertView;
		}

		/**
		 * The date drops its last three characters, so a 19-character string shows its first 16.
		 * The number is parsed as an int: "-3" is shown as is in green_appoint, and "5" becomes
		 * "+5" in themeColor. A non-numeric number or a date under three characters throws, and
		 * getView catches it.
		 */
		private void bindItem(ScoreDetailModel model, ViewHolder holder) {
			String type = model.getType();
			String createdDate = model.getCreatedDate();
			String number = model.getNumber();

			holder.contentView.setText(type);
			holder.timeView.setText(createdDate.substring(0, createdDate.length() - 3));

			if (Integer.parseInt(number) < 0) {
				holder.scoreView.setTextColor(context.getResources().getColor(R.color.green_appoint));
				holder.scoreView.setText(number);
			} else {
				holder.scoreView.setTextColor(themeColor);
				holder.scoreView.setText("+" + number);
			}
		}

		class ViewHolder {
			TextView contentView;
			TextView timeView;
			TextView scoreView;
		}
	}
}
