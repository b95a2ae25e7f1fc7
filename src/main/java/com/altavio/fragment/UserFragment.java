/*
 * Builds the signed-in user's profile screen and refreshes it on every resume. onResume reads the
 * login key and user id, then initViews looks up the views, binds clicks with most sections
 * disabled, and fills them from the JSON cached under "USER" in preferences. If the login key is
 * non-empty, requestUserInfo then fetches fresh data, passes it to bindUserData and caches it
 * again. bindUserData fills the text views, stores the user in the local database and on the app,
 * places up to six impression labels at anchor points computed in createView, and re-enables the
 * sections. The labels drift in a chained random animation that continues only while the resumed
 * flag is true.
 */
package com.altavio.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.zalnovia.db.UserDao;
import com.zalnovia.domain.User;
import com.altavio.R;
import com.altavio.activitys.AppointLookActivity;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.activitys.MyNewStateActivity;
import com.altavio.activitys.MyScoreActivity;
import com.altavio.activitys.NewActivity;
import com.altavio.activitys.user.AboutActivity;
import com.altavio.activitys.user.CarInfoActivity;
import com.altavio.activitys.user.ModifyUserNewActivity;
import com.altavio.activitys.user.MyRouteActivity;
import com.altavio.activitys.user.MyWalletActivity;
import com.altavio.activitys.user.RegisterNew1Activity;
import com.altavio.activitys.user.SettingNewActivity;
import com.altavio.components.CustomApplication;
import com.altavio.components.RoundImageView;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.CarModel;
import com.altavio.models.PointModel;
import com.altavio.models.UserModel;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的Fragment
 */
public class UserFragment extends BaseFragment implements OnClickListener {

	/**
	 * Result code that onActivityResult compares against; only this code, together with a true
	 * "isChanged" extra, triggers a re-fetch of the user info.
	 */
	public static final int changedResultCode = 3;
	/**
	 * Request code for ModifyUserNewActivity; onActivityResult never checks it, so only the result
	 * code matters.
	 */
	private static final int defaultRequestCode = 0;
	RoundedImageView headerImage; //用户头像
	private TextView nameView; // 用户名
	private TextView activityNumView, lookNumView, scoreView, carNumView;
	private TextView unfinishedView;
	private LinearLayout scoreLayout, activityLayout, visitorRegLayout,
			visitorLoginLayout, lookerLayout;
	private LinearLayout carLayout, albumLayout, settingLayout;
	private TextView visitorGiftView;
	private RelativeLayout appointLayout, walletLayout;
	private RelativeLayout labelsLayout, finishUserLayout;
	private ImageView visitorSetImage;
	private String userId = ""; // 用户ID
	/**
	 * Three left and three right label anchors, copied out of HashSets, so their array order is
	 * the set's iteration order rather than the order of the coordinate arrays in createView.
	 */
	private Object[] leftPoints;
	private Object[] rightPoints;
	/**
	 * True between onResume and onPause; each label's end listener starts another drift only while
	 * this is true.
	 */
	boolean resumed = true;
	/**
	 * Filled from the response's "activityType" object and passed to NewActivity; it stays null
	 * until a response with a non-empty object has been bound.
	 */
	private String[] activityTypes;
	/**
	 * An empty key means the visitor layout is shown and no user request is sent.
	 */
	private String loginKey2; // 用户登录key
	private RoundImageView aboutImage;
	String userPhoto = "";

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		// Anchors are given in 640-wide by 1440-high design units and scaled to the screen, e.g.
		// width 92 on a 1080-pixel-wide screen becomes 92*1080/640 = 155 pixels.
		Set<PointModel> leftPointSet = new HashSet<PointModel>();
		Set<PointModel> rightPointSet = new HashSet<PointModel>();
		Integer[] horizontalLeftPoints = new Integer[] { scaleWidth(92),
				scaleWidth(36), scaleWidth(74) };
		Integer[] rightHorizontalPoints = new Integer[] { scaleWidth(248),
				scaleWidth(283), scaleWidth(220) };
		Integer[] leftVerticalPoints = new Integer[] { scaleHeight(206),
				scaleHeight(114), scaleHeight(62) };
		Integer[] rightVerticalPoints = new Integer[] { scaleHeight(200),
				scaleHeight(100), scaleHeight(52) };
		for (int i = 0; i < 3; i++) {
			leftPointSet.add(new PointModel(horizontalLeftPoints[i],
					leftVerticalPoints[i]));
		}
		for (int i = 0; i < 3; i++) {
			rightPointSet.add(new PointModel(rightHorizontalPoints[i],
					rightVerticalPoints[i]));
		}
		Log.i("width", screenWidth + "");
		leftPoints = leftPointSet.toArray();
		rightPoints = rightPointSet.toArray();

		loginKey2 = CustomApplication.getInstance().getUserModel().getKey();
		View rootView = inflater.inflate(R.layout.page_user, container, false);
		return rootView;
	}

	@Override
	public void onResume() {
		// Both fields must be refreshed before initViews and requestUserInfo, because the key
		// chooses the visible layout and both values go into the request payload.
		userId = app.getUserModel().getId();
		loginKey2 = CustomApplication.getInstance().getUserModel().getKey();
		resumed = true;
		Log.i("userid", userId + "w");
		super.onResume();
		initViews();
		if (!TextUtils.isEmpty(loginKey2)) {
			requestUserInfo();
		}

	}

	/**
	 * Runs on every resume and re-reads every view from rootView. Listeners are bound (leaving
	 * sections disabled) before the cache is loaded, so a successful cache bind can re-enable
	 * them.
	 */
	private void initViews() {
		headerImage = (RoundedImageView) rootView.findViewById(R.id.iv_header);
		nameView = (TextView) rootView.findViewById(R.id.tv_name);
		ScrollView svMeVisitor = (ScrollView) rootView
				.findViewById(R.id.sc_me_visitor);
		ScrollView svMeNormal = (ScrollView) rootView
				.findViewById(R.id.sc_me_normal);
		visitorSetImage = (ImageView) rootView.findViewById(R.id.iv_visitor_set);
		carLayout = (LinearLayout) rootView.findViewById(R.id.ll_car);
		activityLayout = (LinearLayout) rootView.findViewById(R.id.ll_act);
		scoreLayout = (LinearLayout) rootView.findViewById(R.id.ll_score);
		labelsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_labels);
		finishUserLayout = (RelativeLayout) rootView.findViewById(R.id.ll_finish_user);
		scoreView = (TextView) rootView.findViewById(R.id.tv_score);
		activityNumView = (TextView) rootView.findViewById(R.id.tv_act_num);
		carNumView = (TextView) rootView.findViewById(R.id.tv_car_num);
		unfinishedView = (TextView) rootView.findViewById(R.id.tv_no_finish);
		lookNumView = (TextView) rootView.findViewById(R.id.tv_look_num);
		visitorLoginLayout = (LinearLayout) rootView.findViewById(R.id.ll_visitor_login);
		visitorRegLayout = (LinearLayout) rootView.findViewById(R.id.ll_visitor_reg);
		visitorGiftView = (TextView) rootView.findViewById(R.id.tv_visitor_gift);
		appointLayout = (RelativeLayout) rootView.findViewById(R.id.ll_my_appoint);
		albumLayout = (LinearLayout) rootView.findViewById(R.id.ll_my_album);
		lookerLayout = (LinearLayout) rootView.findViewById(R.id.ll_looker);
		settingLayout = (LinearLayout) rootView.findViewById(R.id.ll_set);
		visitorSetImage.setVisibility(View.GONE);
		aboutImage = (RoundImageView) rootView.findViewById(R.id.iv_dyc);
		walletLayout = (RelativeLayout) findView(rootView, R.id.ll_my_wallet);
		bindClickListeners();
		loadCachedUser();
		// Choose between the visitor scroll view and the normal one from the login key alone,
		// whatever the cache holds.
		if (TextUtils.isEmpty(loginKey2)) {
			svMeNormal.setVisibility(View.GONE);
			svMeVisitor.setVisibility(View.VISIBLE);
		} else {
			svMeNormal.setVisibility(View.VISIBLE);
			svMeVisitor.setVisibility(View.GONE);
		}
	}

	/**
	 * Integer math truncates, e.g. 92*720/640 = 103.5 gives 103.
	 */
	private int scaleWidth(int size) {
		return (size * screenWidth) / 640;
	}

	/**
	 * e.g. 206 on a 1920-pixel-high screen gives 206*1920/1440 = 274.67, truncated to 274.
	 */
	private int scaleHeight(int size) {
		return (size * screenHeight) / 1440;
	}

	/**
	 * Returns a uniformly chosen element, or 0 when the list is null or empty.
	 */
	private int pickRandom(List<Integer> ids) {
		if (ids != null && ids.size() > 0) {
			Random rd = new Random();
			return ids.get(rd.nextInt(ids.size()));
		}
		return 0;
	}

	/**
	 * Shows the last saved response before the network answers. A parse failure is only printed,
	 * which leaves the views as laid out and the sections disabled.
	 */
	private void loadCachedUser() {
		String userCache = PreferenceUtils.getString2(activity, "USER", "");
		if (!TextUtils.isEmpty(userCache)) {
			try {
				JSONObject userJson = new JSONObject(userCache);
				bindUserData(userJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Sections start disabled so that taps before any user data has been bound do nothing.
	 * Settings, the activity row, the completion banner, the visitor views and the about image are
	 * not disabled here.
	 */
	private void bindClickListeners() {
		setLayoutEnabled(false);
		carLayout.setOnClickListener(this);
		appointLayout.setOnClickListener(this);
		albumLayout.setOnClickListener(this);
		lookerLayout.setOnClickListener(this);
		activityLayout.setOnClickListener(this);
		scoreLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		headerImage.setOnClickListener(this);
		finishUserLayout.setOnClickListener(this);
		visitorGiftView.setOnClickListener(this);
		visitorLoginLayout.setOnClickListener(this);
		visitorRegLayout.setOnClickListener(this);
		visitorSetImage.setOnClickListener(this);
		aboutImage.setOnClickListener(this);
		walletLayout.setOnClickListener(this);
	}

	/**
	 * Covers only these seven views; bindUserData calls it with true as its last step.
	 */
	private void setLayoutEnabled(boolean is) {
		carLayout.setEnabled(is);
		appointLayout.setEnabled(is);
		albumLayout.setEnabled(is);
		lookerLayout.setEnabled(is);
		scoreLayout.setEnabled(is);
		headerImage.setEnabled(is);
		walletLayout.setEnabled(is);
	}

	@Override
	public void onClick(View v) {
		// Cases that launch their own screen leave this null; the rest set a class that is started
		// with a plain startActivity at the end.
		Class<?> target = null;
		switch (v.getId()) {
		// The header opens the editor only after a network response has set its tag to true. Bound
		// cache data enables the view but does not set the tag, so a tap then shows the "loading
		// profile" toast.
		case R.id.iv_header:
			if (headerImage.getTag() != null
					&& headerImage.getTag() instanceof Boolean
					&& (Boolean) headerImage.getTag()) {
				target = null;
				startActivityForResult(new Intent(activity,
						ModifyUserNewActivity.class), defaultRequestCode);
			} else {
				T.showShort(activity,  "加载个人资料中");
			}
			break;
		case R.id.ll_act:
			// activityTypes may still be null here if no response carried activity types.
			Intent intent = new Intent(activity, NewActivity.class);
			intent.putExtra("activity_type", activityTypes);
			activity.startActivity(intent);
			target = null;
			break;
		case R.id.ll_car:
			target = CarInfoActivity.class;
			break;
		case R.id.ll_score:
			target = MyScoreActivity.class;
			break;
		case R.id.ll_my_appoint:
			target = MyRouteActivity.class;
			break;
		case R.id.ll_looker:
			target = AppointLookActivity.class;
			break;
		case R.id.ll_my_album:
			target = MyNewStateActivity.class;
			break;
		case R.id.ll_set:
			target = SettingNewActivity.class;
			break;
		case R.id.ll_finish_user: // 完善个人资料
			target = null;
			startActivityForResult(new Intent(activity, ModifyUserNewActivity.class), defaultRequestCode);
			break;
		// The gift text and the visitor settings icon receive clicks but do nothing.
		case R.id.tv_visitor_gift:
			break;
		case R.id.ll_visitor_login:
			target = LoginNewActivity.class;
			break;
		case R.id.ll_visitor_reg:
			target = RegisterNew1Activity.class;
			break;
		case R.id.iv_visitor_set:
			break;
		case R.id.iv_dyc:
			target = AboutActivity.class;
			break;
		case R.id.ll_my_wallet:
			target = MyWalletActivity.class;
			break;
		default:
			break;
		}
		if (target != null) {
			activity.startActivity(new Intent(activity, target));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result of 3 with "isChanged" set re-requests the user info; any other result
		// leaves the screen as it is.
		if (resultCode == changedResultCode) {
			boolean isChanged = data.getBooleanExtra("isChanged", false);
			if (isChanged) {
				requestUserInfo();
			}
		}
	}

	/**
	 * Sizes the label as a square by text length: 1 character gives 26dp, 2 gives 36, 3 gives 42,
	 * 4 or 5 give 46, 6 gives 50 and 7 gives 54. Any other length keeps wrap-content width, a 20dp
	 * height and layoutSize 0.
	 */
	private void addLabel(String text, int pixelX, int pixelY) {
		int layoutSize = 0;
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				DeviceUtil.dpToPx(activity, 20f));
		switch (text.length()) {
		case 1:
			params = new LayoutParams(DeviceUtil.dpToPx(activity, 26f),
					DeviceUtil.dpToPx(activity, 26f));
			layoutSize = 26;
			break;
		case 2:
			params = new LayoutParams(DeviceUtil.dpToPx(activity, 36f),
					DeviceUtil.dpToPx(activity, 36f));
			layoutSize = 36;
			break;
		case 3:
			params = new LayoutParams(DeviceUtil.dpToPx(activity, 42f),
					DeviceUtil.dpToPx(activity, 42f));
			layoutSize = 42;
			break;
		case 4:
		case 5:
			params = new LayoutParams(DeviceUtil.dpToPx(activity, 46f),
					DeviceUtil.dpToPx(activity, 46f));
			layoutSize = 46;
			break;
		case 6:
			params = new LayoutParams(DeviceUtil.dpToPx(activity, 50f),
					DeviceUtil.dpToPx(activity, 50f));
			layoutSize = 50;
			break;
		case 7:
			params = new LayoutParams(DeviceUtil.dpToPx(activity, 54f),
					DeviceUtil.dpToPx(activity, 54f));
			layoutSize = 54;
			break;
		}

		// The offset doubles the anchor pixels and subtracts the dp size number, e.g. anchor x 155
		// with two-character text gives a left margin of 310-36 = 274.
		params.setMargins(2 * pixelX - layoutSize, 2 * pixelY - layoutSize, 0, 0);
		TextView labelView = new TextView(activity);
		labelView.setTextColor(activity.getResources().getColor(R.color.C7));
		labelView.setTextSize(12);
		labelView.setPadding(5, 1, 5, 1);
		labelView.setLayoutParams(params);
		labelView.setGravity(Gravity.CENTER);
		labelView.setText(text);
		labelView.setBackgroundResource(R.drawable.oval_white);
		// The drift starts before the view is added to the layout.
		animateLabel(labelView, 0f, 0f);

		labelsLayout.addView(labelView);
	}

	/**
	 * Each step moves to a random offset of -0.20 to 0.19 of the view's own size on each axis over
	 * 1.5 seconds. fillAfter holds the view at that point, and the end listener starts the next
	 * step from it, so the label wanders continuously.
	 */
	private void animateLabel(TextView view, float fromX, float formY) {
		Random rd = new Random();
		float x = (float) (rd.nextInt(40) - 20) / 100f;
		float y = (float) (rd.nextInt(40) - 20) / 100f;
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, fromX,
				TranslateAnimation.RELATIVE_TO_SELF, x,
				TranslateAnimation.RELATIVE_TO_SELF, formY,
				TranslateAnimation.RELATIVE_TO_SELF, y);
		animation.setDuration(1500);
		animation.setFillAfter(true);
		animation.setRepeatMode(Animation.REVERSE);

		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// onPause sets this flag before clearing animations, so any end callback that runs
				// after pausing sees false and does not chain another step.
				if (resumed) {
					animateLabel(view, x, y);
				}
			}
		});
		view.startAnimation(animation);
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		// 暂停动画
		if (labelsLayout != null) {
			for (int i = 0; i < labelsLayout.getChildCount(); i++) {
				labelsLayout.getChildAt(i).clearAnimation();
			}
		}
	}

	/** 获取用户信息 */
	private void requestUserInfo() {
		// Form-encoded payload. The two "has" flags ask for the activity types and car data that
		// bindUserData reads.
		String payload = "userId=" + userId + "&l_key=" + loginKey2
				+ "&hasActivityType=true&hasMyCar=true";
		Listener<String> listener = new Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject object = new JSONObject(response);
						JSONObject error = object.getJSONObject("error");
						int errorCode = error.getInt("err_code");
						// Codes 0 and 1 both count as success. The data is bound before it is
						// cached and before the header tag is set, so if binding throws, neither
						// step happens and the exception is only logged.
						if (errorCode == 0 || errorCode == 1) {
							// 返回成功
							JSONObject obj = object.getJSONObject("obj");
							bindUserData(obj);
							headerImage.setTag(true);
							PreferenceUtils.putString2(activity, "USER", obj.toString());
						}
					} catch (Exception e) {
						LogUtil.e("HCDebug", e.getMessage());
					}
				}
			}
		};

		// Network failures are ignored, so the screen keeps the cached data and the header still
		// shows the loading toast.
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		HttpManage
				.sendRequest(activity,
						"http://api.example:8082/user/userService.jws?get2",
						payload, listener, errorListener);
	}

	/**
	 * Used both for the cached JSON and for each fresh response, so it must tolerate being called
	 * repeatedly on the same views.
	 */
	private void bindUserData(JSONObject respJson) throws JSONException {
		JSONObject typeObject = respJson.optJSONObject("activityType");
		// Activity types are read from keys "0" to size-1; a missing key yields an empty string
		// from optString.
		if (typeObject != null && typeObject.length() > 0) {
			int size = typeObject.length();
			activityTypes = new String[size];
			for (int i = 0; i < size; i++) {
				activityTypes[i] = typeObject.optString("" + i);
			}
		}

		UserModel userModel = new UserModel();
		userModel.setDatas(respJson);

		CarModel car = userModel.getMyCar();
		// Shows a car count of 1 only when a car with a non-empty series name is present,
		// otherwise 0.
		if (car == null || TextUtils.isEmpty(car.getCarSeriesName())) {
			carNumView.setText("0");
		} else {
			carNumView.setText("1");
		}

		String fullName = userModel.getFullName();
		nameView.setText(fullName);
		String perfect = userModel.getPerfect();
		if (!TextUtils.isEmpty(perfect)) {
			finishUserLayout.setVisibility(View.VISIBLE);
			unfinishedView.setText("个人资料尚有" + perfect + "未完善");
		} else {
			finishUserLayout.setVisibility(View.GONE);
		}

		// Old labels are stopped and removed before new ones are added, so labels don't pile up
		// across repeated binds.
		for (int i = 0; i < labelsLayout.getChildCount(); i++) {
			labelsLayout.getChildAt(i).clearAnimation();
		}
		labelsLayout.removeAllViews();
		List<String> labels = userModel.getImpressionLabel();
		// At most six labels are shown, and the first empty one ends the loop. Labels 0-1 use
		// anchor 0, 2-3 anchor 1 and 4-5 anchor 2, with even indexes on the left and odd on the
		// right; e.g. label 3 goes to right anchor 1.
		if (labels != null && labels.size() > 0) {
			int limit = labels.size();
			if (limit > 6) {
				limit = 6;
			}
			for (int i = 0; i < limit; i++) {
				String text = labels.get(i);
				if (TextUtils.isEmpty(text)) {
					break;
				}
				int index = 0;
				if (i == 1 || i == 0) {
					index = 0;
				} else if (i == 2 || i == 3) {
					index = 1;
				} else {
					index = 2;
				}
				if (i % 2 == 0) {
					addLabel(text, ((PointModel) leftPoints[index]).x,
							((PointModel) leftPoints[index]).y);
				} else {
					addLabel(text, ((PointModel) rightPoints[index]).x,
							((PointModel) rightPoints[index]).y);
				}
			}
		}
		// Prefers the 200x200 compressed photo and falls back to the full photo path, which is
		// appended to the image host.
		userPhoto = userModel.getUserPhotoCompression().get("200_200");
		if (TextUtils.isEmpty(userPhoto)) {
			userPhoto = userModel.getUserPhoto();
		}

		// Gender 1 gets the boy placeholder; any other value, including one that can't be parsed,
		// gets the girl placeholder.
		if (StringUtil.parseIntSafe(userModel.getGender()) == 1) {
			Picasso.with(activity).load("http://images.example" + userPhoto).placeholder(R.drawable.default_avatar_boy).into(headerImage);
		} else {
			Picasso.with(activity).load("http://images.example" + userPhoto).placeholder(R.drawable.default_avatar_girl).into(headerImage);
		}
		int pointCount = userModel.getMemberUserExtension().pointCount;
		scoreView.setText(String.valueOf(pointCount));
		activityNumView.setText(userModel.getActivityTotal());
		lookNumView.setText(userModel.getVistorCount());
		// Caches the point count under "myscore" in preferences.
		PreferenceUtils.putInt2(activity, "myscore", pointCount);

		// Builds a separate User record from the same data, with the same photo fallback, to save
		// in the local database and register with the app as a contact.
		User user = new User();
		user.setUsername(userModel.getLoginName());
		user.setNick(userModel.getFullName());
		String avatar = userModel.getUserPhotoCompression().get("200_200");
		if (TextUtils.isEmpty(avatar)) {
			avatar = userModel.getUserPhoto();
		}
		user.setAvatar(avatar);
		user.setUserId(userModel.getId());
		user.setInfoTime(String.valueOf(userModel.getMyInfoTime()));
		UserDao userDao = new UserDao(activity);
		userDao.saveUser(user);
		app.setUser(userModel);
		app.addHxContact(user);

		// Re-enabling is the last step, so the sections stay disabled if anything above throws.
		setLayoutEnabled(true);
	}

}
