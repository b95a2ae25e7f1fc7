/*
 * Shows the list of companion requests attached to one activity and lets the user start a new one.
 * Paging comes from pageNo and pageSize, which the class uses but does not declare. loadData posts
 * the page request, parseResponse fills the adapter and switches between the empty, content and
 * loading layouts, and updateFooter decides whether more pages can be requested. The publish
 * button first asks the server through checkAppoint and then opens AppointNewActivity with the id,
 * subject and end address taken from the starting intent. Tapping a row opens its detail screen,
 * and tapping an avatar opens the owner's profile.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.components.RefreshListView.OnRefreshListener;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.TimeUtil;
import com.altavio.R;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.components.RoundAngleImageView;
import com.altavio.models.ActivitiesModel;
import com.altavio.models.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YueBanActivity extends BaseActivity implements OnClickListener {

	private LinearLayout noContentLayout;
	private FrameLayout contentLayout;
	private LinearLayout fabuLayout;
	
	private LinearLayout peopleLayout;
	private TextView peopleText;
	
	private TextView noContentText;

	/**
	 * Pull-down refresh restarts at page 0, and a footer tap requests the next page.
	 */
	RefreshListView listView;

	private Button fabuButton;

	/**
	 * These are read from the launching intent in onCreate and forwarded unchanged by
	 * startAppointActivity; activityId is also sent with every page request.
	 */
	private String activityId;
	
	private String subject;
	
	private String endAddress;

	private String people;

	LinearLayout loadingLayout;
	ImageView loadingImage;
	TextView descText;

	private Adapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yueban);
		// The extras are read before initViews and bindListeners, so they are set before any
		// request can be sent.
		activityId = getIntent().getStringExtra("id");
		people = getIntent().getStringExtra("people");
		Log.i("people", people);
		subject = getIntent().getStringExtra("subject");
		endAddress = getIntent().getStringExtra("endAddress");
		initViews();
		bindListeners();
	}

	/**
	 * Runs on every return to the screen, so the list is always reloaded from the first page
	 * rather than kept at its last scroll depth.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		pageNo = 0;
		loadData();
	}

	/**
	 * Only looks up views and attaches the adapter; the first request is made later, in onStart.
	 */
	private void initViews() {
		setHeaderTitle(R.string.yueban);

		noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
		contentLayout = (FrameLayout) findViewById(R.id.ll_content);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		fabuLayout = (LinearLayout) findViewById(R.id.ll_fabu);
		peopleLayout = (LinearLayout) findViewById(R.id.ll_people);


		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		descText = (TextView) findViewById(R.id.tv_desc);

		listView = (RefreshListView) findViewById(R.id.list_view);
		noContentText = (TextView) findViewById(R.id.tv_no_content);
		peopleText =  (TextView) findViewById(R.id.tv_people);
		fabuButton = (Button) findViewById(R.id.bt_fabu);

		adapter = new Adapter(this);
		
		// The footer is shown, put into the loading state and then hidden again, all before the
		// adapter is attached.
		listView.showFooterView();
		listView.beginLoad();
		listView.hideFooterView();
		listView.setAdapter(adapter);
		
		
	}

	private void bindListeners() {
		loadingLayout.setOnClickListener(this);
		fabuButton.setOnClickListener(this);
		listView.setHeaderRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageNo = 0;
				loadData();
			}
		});
		listView.setFooterClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// pageNo is advanced before loadData so the request asks for the next page.
				pageNo++;
				listView.showFooterLoading();
				loadData();
			}
		});
	}

	/**
	 * Shows the loading layout, posts the page request and hands a non-null body to parseResponse.
	 * Every path resets the list's refresh state.
	 */
	final void loadData() {
		DialogUtil.showLoading(loadingLayout, descText, loadingImage);
		listView.beginLoad();
		String url = "http://api.example:8082/dating/datingService.jws?relevant";
		// The body is form-encoded with the user's key, page size, zero-based page number and this
		// activity's id.
		String postBody = "l_key=" + app.getUserModel().getKey() + "&page_size=" + pageSize
				+ "&page_no=" + pageNo + "&activityId=" + activityId;
		int res = HttpManage.post(this, url, postBody, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				listView.completeRefresh();
				if (response != null) {
					parseResponse(response);
				} else {
					DialogUtil.showFailure(loadingLayout, descText, loadingImage,
							"网络似乎不太好，请稍后重试！");
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listView.completeRefresh();
				listView.hideFooterView();
				DialogUtil.showFailure(loadingLayout, descText, loadingImage,
						"网络似乎不太好，请稍后重试！");
			}
		});
		// A return of 1 from post is handled immediately: refresh and footer are reset and the
		// network-error state is shown without waiting for a callback.
		if (res == 1) {
			listView.completeRefresh();
			listView.hideFooterView();
			DialogUtil.showNetworkErrorState(loadingLayout, descText, loadingImage);
		}
	}

	/**
	 * Missing "error" or "list" keys, or a body that is not JSON, end in the JSONException branch
	 * and show the load-failed state.
	 */
	private void parseResponse(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject error = jsonObject.getJSONObject("error");
			int errCode = error.getInt("err_code");
			String errMsg = error.getString("err_msg");
			// err_code 0 and 1 are both treated as success. Any other code shows err_msg in the
			// failure layout and leaves the list untouched.
			if (errCode == 0 || errCode == 1) {
				JSONArray activityArr = jsonObject.getJSONArray("list");
				int len = activityArr.length();
				List<ActivitiesModel> activityLists = new ArrayList<ActivitiesModel>();
				ActivitiesModel activity;
				// Only an empty first page counts as no content. An empty later page keeps the
				// existing rows visible.
				if (pageNo == 0 && len == 0) {
					contentLayout.setVisibility(View.GONE);
					noContentLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
				} else {
					peopleLayout.setVisibility(View.VISIBLE);
					// On later pages the total is the adapter's current count plus the new rows,
					// read before addList runs below. For example, 10 shown plus 4 new gives 14.
					SpannableStringBuilder style = new SpannableStringBuilder("已有" +(pageNo == 0 ? len : adapter.getCount() + len) +"人发起约伴,点击可查看报名");
					
					// highlight the count between the fixed prefix and suffix
					style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.C1)), 2, style.length()-13,  
					          Spanned.SPAN_EXCLUSIVE_INCLUSIVE); 
					peopleText.setText(style);
					contentLayout.setVisibility(View.VISIBLE);
					noContentLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
				}
				// Each JSON object is turned into an ActivitiesModel through setDatas. An entry
				// that is not an object throws into the catch below.
				for (int i = 0; i < len; i++) {
					activity = new ActivitiesModel();
					activity.setDatas(activityArr.getJSONObject(i));
					activityLists.add(activity);
				}
				// Page 0 replaces the adapter's list with setList, while later pages append with
				// addList.
				if (pageNo == 0) {
					adapter.setList(activityLists);
				} else {
					adapter.addList(activityLists);
				}
				fabuLayout.setVisibility(View.VISIBLE);
				updateFooter(len);
			} else {
				DialogUtil.showFailure(loadingLayout, descText, loadingImage, errMsg);
			}
		} catch (JSONException e) {
			DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
			LogUtil.e(getClass().getSimpleName(), e.getMessage());
		}
	}

	/**
	 * A page shorter than pageSize is taken as the last page. For example, with pageSize 10 and 7
	 * rows the footer is hidden, and with 10 rows it offers "more".
	 */
	private void updateFooter(int len) {
		if (len < pageSize) {
			listView.hideFooterView();
		} else {
			listView.showFooterView();
			listView.showFooterMore();
			listView.setFooterDividersEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_loading:
			loadData();
			break;
		case R.id.bt_fabu:
			checkAppoint();
			break;
		}
	}

	/**
	 * Shows a progress dialog, then asks the server whether a confirmation is needed before
	 * opening the appointment screen. Every callback path dismisses the dialog.
	 */
	private void checkAppoint() {
		loadingDialog = DialogUtil.showProgressDialog(this, "加载中…");
		String url = "http://api.example:8082/dating/datingService.jws?verification";
		String postBody = "l_key=" + app.getUserModel().getKey();
		int res = HttpManage.post(this, url, postBody,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						DialogUtil.dismissDialog(context, loadingDialog);
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								JSONObject error = jsonObject
										.getJSONObject("error");
								int errCode = error.getInt("err_code");
								if (errCode == 0 || errCode == 1) {
									// A true "obj" puts a confirmation dialog in front of the
									// screen change, and false opens it directly. When err_code is
									// neither 0 nor 1, nothing further happens after the dialog
									// closes.
									if (jsonObject.getBoolean("obj")) {
										showConfirmDialog(R.string.near_appoint,
												R.string.sure_appoint,
												new OnClickListener() {
													@Override
													public void onClick(
															View v) {
														startAppointActivity();														
													}
												}, false);
									} else {
										startAppointActivity();
									}
								}
							} catch (JSONException e) {
								L.debug(e.getMessage());
								Toast.makeText(context, "网络似乎不太好，请稍后重试！",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.dismissDialog(context, loadingDialog);
					}
				});
		if (res == 1) {
			DialogUtil.dismissDialogWithError(this, loadingDialog);
		}
	}

	/**
	 * The "yue" flag and "acId" tell AppointNewActivity it was opened from this companion list.
	 */
	final void startAppointActivity() {
		Intent intent = new Intent(context, AppointNewActivity.class);
		intent.putExtra("acId", activityId);
		intent.putExtra("yue", true);
		Log.i("activityId", activityId);
		intent.putExtra("subject", subject);
		intent.putExtra("endAddress", endAddress);
		startActivity(intent);
	}

	/**
	 * Inflates and binds one row per ActivitiesModel held in the inherited dataList. Recycled rows
	 * reuse their ViewHolder through the view tag.
	 */
	class Adapter extends CommonListAdapter {

		Context context = null;
		private LayoutInflater inflater = null;

		public Adapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.item_list_yueban, null);
				viewHolder.headerImage = (RoundAngleImageView) convertView
						.findViewById(R.id.iv_header);
				viewHolder.usernameText = (TextView) convertView
						.findViewById(R.id.tv_username);
				viewHolder.distanceText = (TextView) convertView
						.findViewById(R.id.tv_distance);
				viewHolder.boyAgeText = (TextView) convertView
						.findViewById(R.id.tv_boy_age);
				viewHolder.girlAgeText = (TextView) convertView
						.findViewById(R.id.tv_girl_age);
				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Any exception while binding is printed and swallowed, so one bad model still leaves
			// a row, possibly with stale text from a recycled view.
			final ActivitiesModel model = (ActivitiesModel) dataList
					.get(position);

			try {
				bindItem(model, viewHolder);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The listener is replaced on every bind, so a recycled row always opens the model it
			// currently shows. The model goes to AppointDetailActivity as the serializable
			// "appoint" extra.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					model.getId();

					Intent intent = new Intent(context,AppointDetailActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("appoint", model);
					intent.putExtras(b);
					YueBanActivity.this.startActivity(intent);
				}
			});
			return convertView;
		}

		private void bindItem(ActivitiesModel model, ViewHolder viewHolder) {
			final UserModel owner = model.getOwner();
			// Uses the "100_100" entry of the compressed photo map when present, otherwise the
			// full photo path, and prefixes the media host in both cases.
			String imagePath = (String) owner.getUserPhotoCompression().get("100_100");
			imagePath = "http://media.example"
					+ (TextUtils.isEmpty(imagePath) ? owner.getUserPhoto()
							: imagePath);
			viewHolder.headerImage.setTag(imagePath);
			viewHolder.usernameText.setText(owner.getUserName());
			// Gender "1" picks the boy avatar placeholder and age label. Any other value, null
			// included, takes the girl branch.
			if ("1".equals(owner.getGender())) {
				FileUtils.loadImage(viewHolder.headerImage, imagePath,
						FileUtils.imageOptions(R.drawable.default_avatar_boy));
				viewHolder.boyAgeText.setVisibility(View.VISIBLE);
				viewHolder.girlAgeText.setVisibility(View.GONE);
				viewHolder.boyAgeText.setText(owner.getAge());
			} else {
				FileUtils.loadImage(viewHolder.headerImage, imagePath,
						FileUtils.imageOptions(R.drawable.default_avatar_girl));
				viewHolder.boyAgeText.setVisibility(View.GONE);
				viewHolder.girlAgeText.setVisibility(View.VISIBLE);
				viewHolder.girlAgeText.setText(owner.getAge());
			}

			viewHolder.headerImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PersonNewActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("owner", owner);
					intent.putExtras(b);
					YueBanActivity.this.startActivity(intent);
				}
			});

			// An empty start time clears the label, so a recycled row does not keep the previous
			// row's time.
			if (!TextUtils.isEmpty(model.getStartTime())) {
				viewHolder.timeText.setText("顺风车时间: "
						+ TimeUtil.formatTime(model.getStartTime(), true, true));
			} else {
				viewHolder.timeText.setText("");
			}

			// For example, a distance of 0.45 is shown as "450m", while 2.3 goes through the
			// format_distance string.
			float distance = StringUtil.toFloat(owner.getDistance());
			// under one kilometre the distance is shown in metres
			if (distance < 1) {
				viewHolder.distanceText
						.setText(Math.round(distance * 1000) + "m");
			} else {
				viewHolder.distanceText.setText(context.getString(
						R.string.format_distance, distance));
			}

		}

		private class ViewHolder {
			RoundAngleImageView headerImage;
			TextView usernameText;
			TextView boyAgeText;
			TextView girlAgeText;
			TextView distanceText;
			TextView timeText;
		}
	}
}
