/*
 * Shows one dating post passed in through the intent and, below it, a paged list of evaluations
 * fetched from the server for a given user. onCreate binds the views, fills the header from the
 * intent's model, then requests the first page. Each response redraws the header with the server's
 * copy and either replaces or appends list rows, depending on pageNo. The list footer increments
 * pageNo and calls loadAppointList again, so pages are requested in order. Voice playback runs
 * through ListVoicePlayListener, whose static current instance is stopped in onStop.
 */
package com.altavio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.L;
import com.altavio.R;
import com.altavio.components.ListViewForScrollView;
import com.altavio.components.RoundProgressBar;
import com.altavio.components.listeners.ListVoicePlayListener;
import com.altavio.models.ActivitiesModel;
import com.altavio.models.AppointModel;
import com.altavio.models.Dating;
import com.altavio.models.UserModel;
import com.altavio.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HerAppointActivity extends BaseActivity implements OnClickListener {

	private ListViewForScrollView listView;
	public MyAdapter adapter;
	private ActivitiesModel appointModel;

	private Button audioButton;
	private RoundProgressBar audioProgressBar;
	private RelativeLayout audioLayout;
	private TextView contentView;
	private TextView addressView;
	private TextView startAddressView;
	private TextView timeView;
	private TextView commentView, seeCountView, commentCountView;
	private TextView starView;
	private TextView haveCarView, noCarView;
	private LinearLayout appointLayout, hisAppointLayout;
	private ImageView appointImageView;
	/**
	 * userId is sent with each page request and also decides which names in the list rows are
	 * shown in full.
	 */
	private String appointId, userId;
	private String loginKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_her_appoint);
		initViews();
		initListeners();
	}

	private void initListeners() {
		appointLayout.setOnClickListener(this);
		listView.setFooterClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pageNo++;
				loadAppointList();
			}
		});
	}

	private void initViews() {
		setTitleText(R.string.his_appoint);
		listView = (ListViewForScrollView) findViewById(R.id.lv_appoint);
		contentView = (TextView) findViewById(R.id.tv_content);
		addressView = (TextView) findViewById(R.id.tv_address);
		startAddressView = (TextView) findViewById(R.id.tv_address_start);
		timeView = (TextView) findViewById(R.id.tv_time);
		commentView = (TextView) findViewById(R.id.tv_car);
		starView = (TextView) findViewById(R.id.tv_star);
		seeCountView = (TextView) findViewById(R.id.tv_see_num);
		commentCountView = (TextView) findViewById(R.id.tv_comment_num);
		haveCarView = (TextView) findViewById(R.id.tv_have_car);
		noCarView = (TextView) findViewById(R.id.tv_no_car);
		audioButton = (Button) findViewById(R.id.iv_audio);
		audioProgressBar = (RoundProgressBar) findViewById(R.id.pb_audio);
		audioLayout = (RelativeLayout) findViewById(R.id.rl_audio);
		appointLayout = (LinearLayout) findViewById(R.id.ll_appoint);
		hisAppointLayout = (LinearLayout) findViewById(R.id.ll_his_appoint);
		appointImageView = (ImageView) findViewById(R.id.iv_appoint);

		// The footer is added before setAdapter and then hidden, so it already exists for later
		// showMoreHint calls but stays invisible until a full page arrives.
		adapter = new MyAdapter();
		listView.addFooter();
		listView.setAdapter(adapter);
		listView.hideFooter();

		// loginKey is read once here and reused by every page request.
		loginKey = appSession.getLoginInfo().getKey();
		appointModel = (ActivitiesModel) getIntent().getSerializableExtra(
				"her_appoint");
		userId = getIntent().getStringExtra("userId");
		// When the intent carries no model, appointId stays null and the header stays empty until
		// the first response.
		if (appointModel != null) {
			appointId = appointModel.getId();
			showAppoint(appointModel);
		}
		Log.i("id", appointId + "sb");
		// The first request uses whatever pageNo holds at this point, and a value of zero puts
		// handleAppointData in replace mode.
		loadAppointList();

	}

	/**
	 * Fills every header view from one model, so calling it again with the server's copy
	 * overwrites all of them.
	 */
	private void showAppoint(ActivitiesModel appointModel) {
		if (!TextUtils.isEmpty(appointModel.getTimeDistance())) {
			timeView.setText(appointModel.getTimeDistance());
		} else {
			timeView.setText("");
		}
		contentView.setText(appointModel.getSubject());
		seeCountView.setText(appointModel.getLookCount() + "人看过");
		commentCountView.setText(appointModel.getCommentCount() + "条评论");
		addressView.setText(appointModel.getEndAddress());
		startAddressView.setText(appointModel.getStartAddress());
		// SUBTITLES and SUBTITLE_ICONS are read as parallel arrays. A subtitle found at index 2
		// shows SUBTITLE_ICONS[2], while a subtitle not in the list gives -1 and falls back to the
		// failed-content drawable.
		int index = Arrays.asList(Constants.SUBTITLES).indexOf(
				appointModel.getSubtitle());
		appointImageView
				.setImageResource((index >= 0) ? Constants.SUBTITLE_ICONS[index]
						: R.drawable.yh_content_failed);
		String drive = appointModel.getWhoDrive();
		// Only "1" and "2" change the car views; any other value leaves their visibility as the
		// layout or an earlier call set it.
		if ("1".equals(drive)) {
			haveCarView.setVisibility(View.VISIBLE);
			noCarView.setVisibility(View.GONE);
		} else if ("2".equals(drive)) {
			haveCarView.setVisibility(View.GONE);
			noCarView.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(appointModel.getAudio())) {
			audioLayout.setVisibility(View.GONE);
		} else {
			audioLayout.setVisibility(View.VISIBLE);
			// The model holds a relative audio path, which is joined here to the media host to
			// make the playback URL.
			String url = "http://media.example" + appointModel.getAudio();
			audioButton.setVisibility(View.VISIBLE);
			audioProgressBar.setVisibility(View.GONE);
			audioLayout.setOnClickListener(new ListVoicePlayListener(context, null,
					audioButton, url));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// currentListener is static, so this stops whichever item is currently playing.
		if (ListVoicePlayListener.currentListener != null) {
			ListVoicePlayListener.currentListener.stop();
		}
	}

	/**
	 * Each call shows a new loading dialog, and every exit path below, whether success or failure,
	 * dismisses it.
	 */
	final void loadAppointList() {
		loadingDialog = DialogUtil.showLoadingDialog(this, "加载中…");
		loadingDialog.setCanceledOnTouchOutside(false);
		// Without a known location the request is not sent at all.
		if (appSession.getLocation() == null) {
			showToast("未获取到位置信息，请稍候再试");
			loadingDialog.dismiss();
			return;
		}
		String url = "http://api.example:8082/dating/datingService.jws?myHistoryEstimateList";
		// Parameters are sent as a form-encoded string. The two string values go through
		// encodeParam so that characters such as & or = cannot split the query.
		String p = "l_key=" + encodeParam(loginKey) + "&userId=" + encodeParam(userId) + "&page_no=" + pageNo + "&page_size=" + pageSize;
		int rtn = HttpManage.request(this, url, p,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						// A null body is treated the same as a network failure.
						if (response == null) {
							showToast("数据获取失败,请检查网络");
							loadingDialog.dismiss();
							return;
						}
						try {
							JSONObject json = new JSONObject(response);
							JSONObject errJo = json.getJSONObject("error");
							int errorCode = errJo.getInt("err_code");
							String errDesc = errJo.getString("err_msg");
							// Codes 0 and 1 both count as success and carry the payload under
							// "obj". Any other code, or a JSON exception thrown while parsing,
							// ends in the same failure toast.
							if (errorCode == 0 || errorCode == 1) {
								JSONObject datas = json.getJSONObject("obj");
								handleAppointData(datas);
								loadingDialog.dismiss();
							} else if (errorCode == 4) {
								showToast("数据获取失败,请检查网络");
								loadingDialog.dismiss();
							} else {
								showToast("数据获取失败,请检查网络");
								loadingDialog.dismiss();
							}
						} catch (Exception e) {
							L.info("" + e.getMessage());
							showToast("数据获取失败,请检查网络");
							loadingDialog.dismiss();
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						showToast("数据获取失败,请检查网络");
						loadingDialog.dismiss();

					}
				});

		// A return of 1 means the request was not queued, so neither listener will fire and the
		// dialog has to be closed here.
		if (rtn == 1) {
			showToast("数据获取失败,请检查网络");
			loadingDialog.dismiss();
		}
	}

	/**
	 * String.valueOf turns null into the text "null" before encoding. The catch returns the raw
	 * value, but it is not reached in practice because UTF-8 is a charset Java always supports.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	private void handleAppointData(JSONObject datas) throws JSONException {
		ActivitiesModel newItem = new ActivitiesModel();
		AppointModel appointModel = new AppointModel();
		appointModel.setDatas(datas);
		// The server's copy of the post replaces what the intent supplied in the header.
		showAppoint(appointModel.getDating());
		List<Dating> datingList = appointModel.getDatingEstimeate();
		if (datingList.size() > 0) {
			hisAppointLayout.setVisibility(View.VISIBLE);
			// pageNo 0 replaces the rows, and any later page appends to them.
			if (pageNo == 0) {
				adapter.setItems(datingList);
			} else {
				adapter.addItems(datingList);
			}

			// A short page means there is no more data. With pageSize 10, a page of 7 hides the
			// footer, while a page of 10 keeps it with the more hint so the next page can be
			// loaded.
			if (datingList.size() < pageSize) {
				listView.hideFooter();
			} else {
				listView.addFooter();
				listView.showMoreHint();
				listView.setFooterDividersEnabled(false);
			}
		} else {
			hisAppointLayout.setVisibility(View.GONE);
			listView.hideFooter();
			// An empty later page keeps the list showing the rows already loaded, while an empty
			// first page hides the list.
			if (pageNo > 0) {
				listView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.GONE);
			}
		}
	}

	public class MyAdapter extends CommonListAdapter {
		private LayoutInflater inflater = null;

		public MyAdapter() {
			inflater = LayoutInflater.from(HerAppointActivity.this.context);
		}

		/**
		 * Rows are recycled through a ViewHolder stored as the view's tag, so findViewById runs
		 * only when a new row is inflated.
		 */
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder vhoDdler = null;
			if (convertView == null) {
				vhoDdler = new ViewHolder();

				convertView = inflater.inflate(R.layout.item_her_appoint, null);
				vhoDdler.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				vhoDdler.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				vhoDdler.ownerView = (TextView) convertView
						.findViewById(R.id.tv_owner);
				vhoDdler.applyerView = (TextView) convertView
						.findViewById(R.id.tv_applyer);
				vhoDdler.praiseView = (TextView) convertView
						.findViewById(R.id.tv_praise);
				vhoDdler.contentView = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(vhoDdler);
			} else {
				vhoDdler = (ViewHolder) convertView.getTag();
			}

			final Dating model = (Dating) items.get(position);
			// Any exception while binding is printed and swallowed, which leaves any unbound
			// fields showing the recycled view's old text.
			try {
				bindItem(model, vhoDdler);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private void bindItem(Dating model, ViewHolder holder) {
			UserModel owner = model.getOwner();
			UserModel apply = model.getApply();
			String ownerName = formatDisplayName(owner);
			holder.ownerView.setText(ownerName);
			holder.applyerView.setText(formatDisplayName(apply));
			holder.nameView.setText(ownerName);
			holder.timeView.setText(model.getCreatedDate());
			holder.contentView.setText(model.getContent());
			holder.praiseView.setText(model.getLevel());

		}

		/**
		 * The user whose id matches userId is shown by full name. Anyone else is masked to the
		 * first character plus asterisks, so "Chen" becomes "C***", and an empty name becomes just
		 * "***".
		 */
		private String formatDisplayName(UserModel model) {
			String name = null;
			if (userId != null && userId.equals(model.getId())) {
				name = model.getFullName();
			} else if (TextUtils.isEmpty(model.getFullName())) {
				name = "***";
			} else {
				name = model.getFullName().substring(0, 1) + "***";
			}
			return name;
		}

		private class ViewHolder {

			TextView applyerView, nameView;
			TextView ownerView;
			TextView praiseView;
			TextView timeView;
			TextView contentView;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_appoint:
			// This passes the intent-supplied field appointModel, not the server copy shown in the
			// header, because handleAppointData works on its own local model.
			Intent intent = new Intent(context, AppointDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("appoint", appointModel);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

}
