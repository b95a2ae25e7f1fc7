/*
 * Shows one shared-ride entry and its owner's profile, filling the screen first from an
 * ActivitiesModel passed in the intent (when present) and then again from a server detail request
 * whose reply reaches showActivity through detailHelper. showActivity also stores the start and
 * end coordinates and addresses that openMap later hands to the map screen. The activities field
 * is shared state: it is set from the intent or the loaded reply, and the avatar tap reads its
 * owner. datingId comes from the intent extra but is replaced by the model's id when a model was
 * passed.
 */
package com.altavio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.TimeUtil;
import com.altavio.R;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.components.RoundAngleImageView;
import com.altavio.components.listeners.ListVoicePlayListener;
import com.altavio.models.ActivitiesModel;
import com.altavio.models.CarModel;
import com.altavio.models.UserModel;
import com.altavio.utils.SystemUtils;
import com.altavio.utils.httphelper.GetModelHelper;

import org.json.JSONObject;

import java.util.ArrayList;

public class AppointPraiseActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private TextView nameView;
	private TextView contentView;
	private TextView timeView;
	private TextView startAddressView;
	private TextView addressView;
	private TextView signView;
	private TextView scoreView;
	private TextView finishedView;
	private TextView payTypeView;
	private TextView pointTypeView;
	private TextView haveCarView;
	private TextView boyAgeView;
	private TextView noCarView;
	private TextView distanceView;
	private RoundAngleImageView headerImage;
	private ImageView carLogoImage;
	private TextView girlAgeView;
	private TextView starView, carView;
	private LinearLayout startMapLayout, endMapLayout;

	private RelativeLayout audioLayout;
	private Button audioButton;
	private Button submitButton;
	private LinearLayout signLayout;

	private ActivitiesModel activities;
	private String datingId;
	private String startLocation;
	private String endLocation;
	private String sessionKey;
    private String endLatitude, endLongitude, endAddress, startAddress;
	private ArrayList<String> items = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint_praise);
		// Read once at creation; requestDetail sends this key with every detail request.
		sessionKey = app.getUserModel().getKey();

		initViews();
		bindClickListeners();
	}

	private void bindClickListeners() {
		startMapLayout.setOnClickListener(this);
		endMapLayout.setOnClickListener(this);
		headerImage.setOnClickListener(this);
	}

	private void initViews() {
		setTitleText(R.string.assess_title);
		nameView = (TextView) findViewById(R.id.tv_name);
		distanceView = (TextView) findViewById(R.id.tv_distance);
		scoreView = (TextView) findViewById(R.id.tv_score);
		boyAgeView = (TextView) findViewById(R.id.tv_boy_age);
		girlAgeView = (TextView) findViewById(R.id.tv_girl_age);
		starView = (TextView) findViewById(R.id.tv_star);
		carView = (TextView) findViewById(R.id.tv_car);
		contentView = (TextView) findViewById(R.id.tv_content);
		timeView = (TextView) findViewById(R.id.tv_time);
		startAddressView = (TextView) findViewById(R.id.tv_address_start);
		addressView = (TextView) findViewById(R.id.tv_address);
		signView = (TextView) findViewById(R.id.tv_sign);
		finishedView = (TextView) findViewById(R.id.tv_have_finish);
		pointTypeView = (TextView) findViewById(R.id.tv_point_type);
		payTypeView = (TextView) findViewById(R.id.tv_pay_type);
		haveCarView = (TextView) findViewById(R.id.tv_have_car);
		noCarView = (TextView) findViewById(R.id.tv_no_car);
		headerImage = (RoundAngleImageView) findViewById(R.id.iv_header);
		carLogoImage = (ImageView) findViewById(R.id.iv_car_logo);
		startMapLayout = (LinearLayout) findViewById(R.id.ll_map_start);
		endMapLayout = (LinearLayout) findViewById(R.id.ll_map_end);

		signLayout = (LinearLayout) findViewById(R.id.ll_sign);
		audioLayout = (RelativeLayout) findViewById(R.id.rl_audio);
		audioButton = (Button) findViewById(R.id.iv_audio);
		submitButton = (Button) findViewById(R.id.btn_submit);

		// A passed model lets the screen show data immediately, before the network reply replaces
		// it.
		activities = (ActivitiesModel) getIntent().getSerializableExtra(
				"activities_model");
		datingId = getIntent().getStringExtra("datingId");
		if (activities != null) {
			datingId = activities.getId();
			showActivity(activities);
		}
		// Runs even when a model was passed, so the shown data is refreshed from the server.
		requestDetail();
	}

	/**
	 * 请求顺风车详情
	 */
	private void requestDetail() {
		BDLocation location = app.getLocation();
		// Without a location no request is sent, so only data from the intent (if any) stays on
		// screen.
		if (location == null) {
			showToast("未获取到位置信息，请稍候再试");
			return;
		}
		// Form-style body carrying the entry id, the session key and the device's current
		// coordinates.
		String postdata = "datingId=" + datingId + "&l_key=" + sessionKey
				+ "&longitude=" + location.getLongitude() + "&latitude="
				+ location.getLatitude();
		detailHelper.postRequest("http://api.example:8082/dating/datingService.jws?detail",
				postdata);
	}

	/**
	 * 加载顺风车信息
	 */
	private void showActivity(ActivitiesModel detailModel) {
		UserModel owner;
		scoreView.setText(detailModel.getDatingPoint());

		// Statuses -1 and -2 count as finished and show the badge plus a 3000 ms toast; every
		// other value, including unparsable ones, hides it.
		int status = StringUtil.parseIntSafe(detailModel.getStatus());
		switch (status) {
		case -2:
		case -1:
			showToast("顺风车已结束", 3000);
			finishedView.setVisibility(View.VISIBLE);
			break;
		case 0:
		case 1:
		case 2:
		case -4:
		case -3:
		default:
			finishedView.setVisibility(View.GONE);
			break;
		}
		owner = detailModel.getOwner();
		if (owner != null) {
			// Prefers the "100_100" compressed photo and falls back to the full photo path when
			// that entry is empty.
			String photo = owner.getUserPhotoCompression().get("100_100");
			if (TextUtils.isEmpty(photo)) {
				photo = owner.getUserPhoto();
			}
			// The full image URL is stored as the view's tag before loading, alongside the image
			// request.
			headerImage.setTag("http://images.example" + photo);
			nameView.setText(owner.getFullName());
			// Gender "1" picks the boy placeholder and age badge; any other value, including null,
			// takes the girl branch.
			if ("1".equals(owner.getGender())) {
				FileUtils.showImage(headerImage, "http://images.example" + photo,
						FileUtils
								.createDisplayOptions(R.drawable.default_avatar_boy));
				boyAgeView.setVisibility(View.VISIBLE);
				boyAgeView.setText(owner.getAge());
				girlAgeView.setVisibility(View.GONE);
			} else {
				FileUtils.showImage(headerImage, "http://images.example" + photo,
						FileUtils
								.createDisplayOptions(R.drawable.default_avatar_girl));
				boyAgeView.setVisibility(View.GONE);
				girlAgeView.setVisibility(View.VISIBLE);
				girlAgeView.setText(owner.getAge());
			}
			if (TextUtils.isEmpty(owner.getConstellationName())) {
				starView.setVisibility(View.GONE);
			} else {
				StringUtil.parseIntSafe(owner.getConstellation());

				starView.setText(owner.getConstellationName() + "座");
				starView.setVisibility(View.VISIBLE);
			}

			CarModel myCar = owner.getMyCar();
			if (myCar != null) {
				// The car name is only written when non-empty, so an empty name leaves whatever
				// text the view already had.
				String carName = myCar.getCarSeriesName();
				if (!TextUtils.isEmpty(carName)) {
					carView.setText(carName);
				}

				String carLogo = myCar.getCarBrandLogo();
				if (!TextUtils.isEmpty(carLogo)) {
					carLogoImage.setVisibility(View.VISIBLE);
					FileUtils.showCachedImage(carLogoImage, "http://images.example" + carLogo);
				} else {
					carLogoImage.setVisibility(View.GONE);
				}
			}

			// Values under 1.0 are treated as kilometres and shown in metres, e.g. 0.35 gives
			// round(350) and "350m"; 1.0 and above use the format_distance string.
			float distance = StringUtil.parseFloatSafe(owner.getDistance());
			if (distance < 1.0) {
				distanceView
						.setText(Math.round(distance * 1000) + "m");
			} else {
				distanceView.setText(getString(R.string.format_distance,
						distance));
			}
			
			// Coordinates become "lat,lng" strings for the map screen; they are only set inside
			// the owner check, so without an owner openMap passes null values.
			endLatitude = detailModel.getEndAddressLatitude();
			endLongitude = detailModel.getEndAddressLongitude();
			endLocation = endLatitude + "," + endLongitude;
			startLocation = detailModel.getStartAddressLatitude() + "," + detailModel.getStartAddressLongitude();
			endAddress = detailModel.getEndAddress();
			startAddress = detailModel.getStartAddress();
		
		}

		timeView.setText(TimeUtil.formatTime(detailModel.getStartTime(), true, true));
		
		String title = detailModel.getSubject();
		if (!TextUtils.isEmpty(title)) {
			// Line breaks are stripped so the subject stays on one line.
			title = title.replaceAll("\n", "");
			title = title.replaceAll("\r", "");
			contentView.setText(title);
		}

		String sign = detailModel.getContent();
		// An empty content hides the whole sign row; any other content shows it again.
		if (TextUtils.isEmpty(detailModel.getContent())) {
			signLayout.setVisibility(View.GONE);
		} else {
			signLayout.setVisibility(View.VISIBLE);
			sign = sign.replaceAll("\n", "");
			sign = sign.replaceAll("\r", "");
			signView.setText(sign);
		}

		addressView.setText(detailModel.getEndAddress());
		startAddressView.setText(detailModel.getStartAddress());
		// whoDrive "1" shows only the has-car label, "2" only the no-car label, and any other
		// value hides both.
		haveCarView
				.setVisibility("1".equals(detailModel.getWhoDrive()) ? View.VISIBLE
						: View.GONE);
		noCarView
				.setVisibility("2".equals(detailModel.getWhoDrive()) ? View.VISIBLE
						: View.GONE);

		// Entry gender 1 selects the point_gril text, 2 the point_boy text, anything else the
		// unlimited text.
		int gender = StringUtil.parseIntSafe(detailModel.getGender());
		switch (gender) {
		case 1:
			pointTypeView.setText(getString(R.string.point_gril));
			break;
		case 2:
			pointTypeView.setText(getString(R.string.point_boy));
			break;
		default:
			pointTypeView.setText(getString(R.string.unlimit_sex));
			break;
		}

		String audio = detailModel.getAudio();

		if (TextUtils.isEmpty(detailModel.getAudio())) {
			audioLayout.setVisibility(View.GONE);
		} else {
			audioLayout.setVisibility(View.VISIBLE);

			// The stored audio path is relative, so the image host prefix is added before handing
			// it to the player listener attached to the whole audio row.
			audio = "http://images.example" + detailModel.getAudio();
			audioButton.setVisibility(View.VISIBLE);
			audioLayout.setOnClickListener(new ListVoicePlayListener(
					AppointPraiseActivity.this, null, audioButton, audio));
		}
		// 是否免费搭乘
		if (1 == detailModel.getFreeRide()) {
			payTypeView.setText("免费搭乘");
			payTypeView.setVisibility(View.VISIBLE);
		} else {
			payTypeView.setVisibility(View.GONE);
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Both map rows open the same map screen with start and end together.
		case R.id.ll_map_start:
		case R.id.ll_map_end: {
			openMap();
			break;
		}
		case R.id.iv_header: {
			// Taps are ignored until a model exists, either from the intent or from a loaded
			// reply.
			if (activities == null) {
				break;
			}
			Intent intent = new Intent(mContext, PersonNewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("owner", activities.getOwner());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}

		case R.id.btn_submit: {
			SystemUtils.hideSoftInput(v);
			new Handler().postDelayed(new Runnable() {
				public void run() {
				}
			}, 150L);
			break;
		}
		default:
			break;
		}
	}

	private void openMap() {

		Intent intent = new Intent(mContext, WatchPointMapActivity.class);
		intent.putExtra("startAddress", startAddress);
		intent.putExtra("startLat", startLocation);
		intent.putExtra("endAddress", endAddress);
		intent.putExtra("endLat", endLocation);
		startActivity(intent);
		
	}

	/**
	 * Reply handler for requestDetail; on success it replaces activities so later avatar taps use
	 * the server's owner data, then redraws all views.
	 */
	private GetModelHelper<ActivitiesModel> detailHelper = new GetModelHelper<ActivitiesModel>(
			mContext, ActivitiesModel.class) {
		@Override
		public void onError(String message) {
			AppointPraiseActivity.this.showToast(message);
		};

		@Override
		public void onModelLoaded(ActivitiesModel model, JSONObject data) {
			activities = model;
			showActivity(model);
		}
	};

}
