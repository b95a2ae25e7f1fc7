/*
 * Screen for publishing a ride appointment. It collects a title, a departure time, start and end
 * addresses with coordinates, a target gender, whether the poster has a car, a free-ride flag,
 * optional photos and an optional voice clip, then checks them. It does not send the post itself:
 * it packs everything into a map and passes it to AppointmentScroeActivity. The start point comes
 * from the application's cached location, or from a background polling thread that reports back
 * through the handler field. Photo paths and decoded bitmaps live in the class-level lists of
 * Bimp, which this screen rebuilds from the paths. Results from the pickers and the score screen
 * return through onActivityResult, matched by request code.
 */
package com.altavio.activitys;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.BitmapUtil;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.renrelin.frame.utils.TimeUtil;
import com.easemob.util.VoiceRecorder;
import com.zalnovia.utils.CommonUtils;
import com.altavio.R;
import com.altavio.components.SetDateWindow;
import com.altavio.components.listeners.VoicePlayListener;
import com.altavio.utils.AddressUtil;
import com.altavio.utils.Bimp;
import com.altavio.utils.Constants;
import com.altavio.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * @deprecated 发布约车
 */
@Deprecated
public class AppointNewActivity extends BaseActivity implements
		View.OnClickListener, SetDateWindow.OnWheelViewOkClickListener {
	private static final int MAX_TITLE_LENGTH = 5;
	private static final int MAX_EXPLAIN_LENGTH = 50;
	private static final int REQUEST_START_ADDRESS = 1;
	private static final int REQUEST_END_ADDRESS = 2;

	EditText et_title;
	private EditText explain_input;
	private ImageView iv_add_photo, iv_add_subject, iv_voice;
	ImageView iv_close;
	private CheckBox cb_free;
	private LinearLayout ll_time, ll_start_add, ll_end_add, ll_explain;
	LinearLayout ll_img, ll_voice;

	private TextView time_value, start_add_value, end_add_value;
	private TextView tv_white, tv_voice_time;
	private RadioGroup rg_point, rg_car;
    private RadioButton tv_point_girl, tv_point_boy, tv_point_all,tv_have_car,
    tv_no_car;
	private Dialog chooseDialog;
	private View chooseDialogView;
	private String content;
	private String acId;
	
	private static final int MSG_LOCATED = 291;
	Drawable[] micImages;

	private VoiceRecorder voiceRecorder;
	private PowerManager.WakeLock wakeLock;

	private View recordingContainer;
	ImageView micImage;
	private TextView recordingHint;
	private ImageButton iv_speech;

	int gYellow ;
	int gB5;
	int white;
	private static final int GIRL = 1;
	private static final int BOY = 2;
	private static final int ALL = 3;

	/**
	 * Target gender chosen in rg_point: GIRL, BOY or ALL. It stays 0 until a choice is made, and
	 * submit refuses while it is 0.
	 */
	int girl_or_boy = 0;
	private boolean yue = false;
	/**
	 * Only DEG_TO_RAD and EARTH_RADIUS are read, by distanceBetween. EARTH_RADIUS is in metres,
	 * which is why submit divides the result by 1000 to compare kilometres.
	 */
	static double PI = 3.14159265359;
	static double TWO_PI  = 6.28318530712;
	
	static double DEG_TO_RAD = 0.01745329252;
	
	static double EARTH_RADIUS = 6370693.5;
	
	VoicePlayListener vpl;
	BDLocation location = null;

	/**
	 * Ride mode from rg_car: 1 for the have-car button, 2 for the no-car button. 0 means none
	 * chosen, and submit blocks it.
	 */
	int whoDrive1= 0;

	/**
	 * Path of the recorded voice file and its length as returned by stopRecoding. publish adds
	 * both only when length is non-zero, and confirmDeleteVoice resets both.
	 */
	String url = "";
	int length;
	/**
	 * Starts at 1 to match cb_free, which initViews checks before its listener is bound, so the
	 * listener does not fire for that first state.
	 */
	int isFree = 1;

	/**
	 * Clearing url and length here means publish leaves out the audio fields and confirmExit no
	 * longer counts a voice clip as unsaved input. Any playback in progress is stopped, and its
	 * failures are only logged.
	 */
	private void confirmDeleteVoice() {

		showConfirmDialog(R.string.sure_apply, R.string.sure_delete_voice,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						url = "";
						length = 0;
						ll_voice.setVisibility(View.INVISIBLE);
						iv_close.setVisibility(View.GONE);
						try {
							vpl.stopPlay();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, false);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_appoint);

		// The handler field is created when the activity object is constructed, before onCreate
		// runs, so the recorder receives a non-null handler here.
		voiceRecorder = new VoiceRecorder(handler);
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");

		// initViews must run before initDefaultTime and bindListeners, because both dereference
		// the views it looks up.
		initViews();

		initDefaultTime();

		bindListeners();
		getPoint();
	}
	
	/**
	 * Created on the main thread, so messages sent from the relocate thread are handled on the UI
	 * thread. MSG_LOCATED fills the start address. Any other what value is used directly as an
	 * index into micImages, so it must fall in 0–13 for the 14 drawables.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_LOCATED) {
				fillCurrentLocation();
			} else {
				micImage.setImageDrawable(micImages[msg.what]);
			}
		};
	};
	
	/**
	 * Fetches the user's points with the session key. On an err_code of 0 or 1 it stores the
	 * integer obj under the preference "myscore". Network errors are ignored, and malformed JSON
	 * is only logged.
	 */
	private void getPoint() {
		String url = "http://service.example:8082/point/pointService.jws?getPoint";

		String key = app.getUserModel().getKey();
		final String param = "l_key=" + key;
		Response.Listener<String> listener = new Response.Listener<String>() {

			@SuppressLint("SdCardPath")
			@Override
			public void onResponse(String response) {

				if (response != null) {
					try {
						JSONObject jo = new JSONObject(response);
						JSONObject err = jo.getJSONObject("error");
						int err_code = err.getInt("err_code");
						if (err_code == 0 || err_code == 1) {
						int obj = jo.getInt("obj");
							PreferenceUtils.putInt2(context, "myscore", obj);

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		};
		
		HttpManage.request(this, url, param, listener, errorListener);

}

	/**
	 * 初始化时间
	 */
	@SuppressLint("SimpleDateFormat")
	private void initDefaultTime() {
		// The default departure is tomorrow at 18:00. Seconds are not reset, so they keep the
		// current value. For example, a call at 10:30 on any day gives 18:00 on the next day.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, +1);
		calendar.set(Calendar.HOUR_OF_DAY, 18);
		calendar.set(Calendar.MINUTE, 0);
		timeStr = TimeUtil.formatCalendar(calendar);
		timeDisplayStr = TimeUtil.toDisplayTime(timeStr,true,true);
		// Kept apart from timeDisplayStr so confirmExit can tell whether the user changed the
		// time. Both start from the same formatted value.
		initialTimeStr = TimeUtil.toDisplayTime(timeStr,true,true);
		time_value.setText(timeDisplayStr);
	}

	/**
	 * 绑定监听事件
	 */
	private void bindListeners() {
		ll_time.setOnClickListener(this);
		iv_add_photo.setOnClickListener(this);
		iv_add_subject.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		ll_start_add.setOnClickListener(this);
		ll_end_add.setOnClickListener(this);
		ll_explain.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		// Back in the title bar hides the keyboard, then runs confirmExit after a 150 ms delay on
		// the main looper.
		backView.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				SystemUtils.hideKeyboard(v);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						confirmExit();
					}
				}, 150L);
			}
		});
		
		cb_free.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isFree = 1;
				} else {
					isFree = 0;
				}
				
				Log.i("freeRide", "" + isFree);
			}
		});
		
		rg_point.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				switch (checkedId) {
				case R.id.tv_point_girl:
					girl_or_boy = GIRL;
					break;
				case R.id.tv_point_boy:
					girl_or_boy = BOY;
					break;
				case R.id.tv_point_all:
					girl_or_boy = ALL;
					break;
				default:
					break;
				}
			}
		});

		rg_car.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				switch (checkedId) {
				case R.id.tv_have_car:
					whoDrive1 = 1;
					break;
				case R.id.tv_no_car:
					whoDrive1 = 2;
					break;
				default:
					break;
				}
			}
		});
		
		// vpl plays the clip at url. PressToSpeakListen updates its path after each recording, and
		// tapping ll_voice plays it.
		vpl = new VoicePlayListener(this, iv_voice, null);
		iv_speech = (ImageButton) findViewById(R.id.iv_speech);
		iv_speech.setOnTouchListener(new PressToSpeakListen());

		ll_voice.setOnClickListener(vpl);
	}
	
	/**
	 * Sets the voice bar to a fixed width of 200 px.
	 */
	private void setVoiceLayoutWidth(int length) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_voice.getLayoutParams();
		params.width = 200;
		ll_voice.setLayoutParams(params);
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		setTitleText(R.string.publish_appointment);

		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		
		gYellow = getResources().getColor(R.color.C1);
		gB5 = getResources().getColor(R.color.C11);
		white = getResources().getColor(R.color.white);

		et_title = (EditText) findViewById(R.id.et_title);
		iv_voice = (ImageView) findViewById(R.id.iv_voice);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_add_photo = (ImageView) findViewById(R.id.iv_add_photo);
		iv_add_subject = (ImageView) findViewById(R.id.iv_add_subject);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_start_add = (LinearLayout) findViewById(R.id.ll_start_add);
		ll_end_add = (LinearLayout) findViewById(R.id.ll_end_add);
		ll_explain = (LinearLayout) findViewById(R.id.ll_explain);
		ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
		tv_white = (TextView) findViewById(R.id.tv_white);
		tv_voice_time = (TextView) findViewById(R.id.tv_voice_time);
		time_value = (TextView) findViewById(R.id.tv_time);
		start_add_value = (TextView) findViewById(R.id.tv_start_add);
		end_add_value = (TextView) findViewById(R.id.tv_end_add);
		rg_point = (RadioGroup) findViewById(R.id.rg_point);
		cb_free = (CheckBox) findViewById(R.id.cb_free);
		cb_free.setChecked(true);
		rg_car = (RadioGroup) findViewById(R.id.rg_car);
		tv_point_girl = (RadioButton) findViewById(R.id.tv_point_girl);
		tv_point_boy = (RadioButton) findViewById(R.id.tv_point_boy);
		tv_point_all = (RadioButton) findViewById(R.id.tv_point_all);
		tv_have_car = (RadioButton) findViewById(R.id.tv_have_car);
		tv_no_car = (RadioButton) findViewById(R.id.tv_no_car);
		explain_input = (EditText) findViewById(R.id.et_explain);
		explain_input.setCursorVisible(true);
		btn_finish = (Button) findViewById(R.id.btn_finish);

		// Optional extras let a caller prefill the end address and subject, tie the post to an
		// activity id, and set yue, which lifts the 300 km limit in submit.
		acId = getIntent().getStringExtra("acId");

		toPointsStr = getIntent().getStringExtra("endAddress");
		subjectStr = getIntent().getStringExtra("subject");
		yue = getIntent().getBooleanExtra("yue", false);
		
		if (!TextUtils.isEmpty(toPointsStr)) {
			end_add_value.setText(toPointsStr);
		}

		if (!TextUtils.isEmpty(subjectStr)) {
			et_title.setText(subjectStr);
		}

		// A cached location counts only if it has an address. Otherwise relocate polls for one in
		// the background.
		location = app.getLocation();
		if (location != null && location.hasAddr()) {
			fillCurrentLocation();
		} else {
			relocate();
		}
		micImages = new Drawable[] {
				getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02),
				getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04),
				getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_07),
				getResources().getDrawable(R.drawable.record_animate_08),
				getResources().getDrawable(R.drawable.record_animate_09),
				getResources().getDrawable(R.drawable.record_animate_10),
				getResources().getDrawable(R.drawable.record_animate_11),
				getResources().getDrawable(R.drawable.record_animate_12),
				getResources().getDrawable(R.drawable.record_animate_13),
				getResources().getDrawable(R.drawable.record_animate_14)
		};
	}

	/**
	 * Copies the current location into the start coordinates and address. It also records
	 * initialStartAddress, so confirmExit does not treat an automatic fill as a user edit.
	 */
	final void fillCurrentLocation() {
		double lat = location.getLatitude();
		double log = location.getLongitude();
		startLatitude = lat;
		startLongitude = log;
		startDetailAddress = AddressUtil.getAddress(location, location);
		start_add_value.setText(startDetailAddress);
		initialStartAddress = startDetailAddress;

	}

	/**
	 * Restarts location requests, then polls app.getLocation() once a second on a new thread. The
	 * check `i-- <= 0` allows 30 sleeps, about 30 s. On timeout the thread returns without
	 * posting, so the start field stays as it was. On success it clears the locating flag and
	 * posts MSG_LOCATED, so the view is updated on the main thread.
	 */
	private void relocate() {
		app.getLocationService().resumeRequestLocation(false);
		T.show(this, "正在重新定位");
		try {
			new Thread() {
				@Override
				public void run() {
					super.run();
					// 最多等待30秒，超时则不再回填位置
					int i = 30;
					while (true) {
						if (i-- <= 0) {
							return;
						}
						try {
							sleep(1 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (app.getLocation() != null && app.getLocation().hasAddr()) {
							break;
						}
					}
					app.getLocationService().setLocating(false);
					location = app.getLocation();
					handler.sendEmptyMessage(MSG_LOCATED);
				}
			}.start();
		} catch (Exception e) {
			AlertDialogUtil.showAlert(this, "温馨提示", "定位当前位置失败，请手动添加起点 ^_^");
			startAddress = "";
			return;
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every click, before the switch on the view id.
		SystemUtils.hideKeyboard(et_title);
		switch (v.getId()) {
		case R.id.ll_time:
			initPickerWidget();
			break;
		case R.id.iv_add_photo:
			// The old bitmaps are dropped before the grid opens. The thumbnails are cleared one
			// second later, and onActivityResult(7575) or onStart rebuilds both from Bimp.paths.
			Bimp.bitmaps.clear();
			Intent intent = new Intent(context, ImageGirdActivity.class);
			intent.putExtra("isFirst", false);

			intent.putExtra("type", "appointment");
			startActivityForResult(intent, 7575);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					ll_img.removeAllViews();
				}
			}, 1000L);
			break;

		case R.id.iv_add_subject:
			showSubjectDialog();
			break;
		case R.id.ll_start_add:
			openAddressPicker(REQUEST_START_ADDRESS);
			break;
		case R.id.ll_end_add:
			openAddressPicker(REQUEST_END_ADDRESS);
			break;
		case R.id.iv_close:
			confirmDeleteVoice();
			break;
		case R.id.btn_finish:
			submit();
			break;
		}
	}

	/**
	 * A new SetDateWindow is built for each tap, seeded with the current timeStr and shown centred
	 * over backView. The picked value returns through onOkClick.
	 */
	private void initPickerWidget() {
		SetDateWindow dateWidget = new SetDateWindow(context,
				timeStr, 13,100);
		if (dateWidget.isShowing()) {
		} else {
			dateWidget.showAtLocation(backView, Gravity.CENTER, 0, 0);
			InputMethodManager imm = (InputMethodManager)  
			 context.getSystemService(Context.INPUT_METHOD_SERVICE);  
			if (imm != null) {  
			 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
			 InputMethodManager.HIDE_NOT_ALWAYS);  
			}  
		}

	}

	/**
	 * SetDateWindow callback. It receives the time in the stored form used by submit and
	 * TimeUtil.toCalendar, and in display form for time_value.
	 */
	@Override
	public void onOkClick(String dateTimeStr, String dateTimeDisplayStr) {
		this.timeStr = dateTimeStr;
		this.timeDisplayStr = dateTimeDisplayStr;
		time_value.setText(timeDisplayStr);
	}

	/**
	 * The request code equals searchType, which is how onActivityResult tells start from end. The
	 * previous "lat,lng" string is sent back to the picker, and it is null until that end has been
	 * picked once.
	 */
	private void openAddressPicker(int searchType) {
		Intent intent = new Intent(this, SetPointActivity.class);
		intent.putExtra("searchType", searchType);
		if(searchType == REQUEST_START_ADDRESS){
			intent.putExtra("lat", startLatLng);
		}else {
			intent.putExtra("lat", endLatLng);
		}
		startActivityForResult(intent, searchType);
	}
	
	/**
	 * 提交
	 */
	private void submit() {
		// Checks run in a fixed order, and the first failure shows a toast and stops: title, time,
		// start, end, gender, ride mode, time not in the past, then distance.
		subjectStr = et_title.getText().toString().trim();
		if (TextUtils.isEmpty(subjectStr)) {
			showToast(getString(R.string.input_main_title));
			return;
		}

		if (TextUtils.isEmpty(timeStr)) {
			showToast(getString(R.string.input_main_time));
			return;
		}
		startAddress = start_add_value.getText().toString().trim();
		if (TextUtils.isEmpty(startAddress)) {
			showToast(getString(R.string.input_main_start));
			return;
		}

		String toPoint2 = end_add_value.getText().toString().trim();
		toPointsStr = toPoint2;
		if (TextUtils.isEmpty(toPoint2)) {
			showToast(getString(R.string.input_main_end));
			return;
		}

		if (girl_or_boy == 0) {
			showToast("请选择顺风车对象");
			return;
		}
		
		if (whoDrive1 == 0) {
			showToast("请选择出行方式");
			return;
		} 
		
		// The picked time is compared with now. A time even one minute past is rejected, because
		// the picker can return a stale value.
		Calendar cd1 = TimeUtil.toCalendar(timeStr);
		Calendar cd2 = Calendar.getInstance();
		if (cd1.before(cd2)) {
			showToast("时间不能早于当前时间");
			return;
		}

		content = explain_input.getText().toString().trim();

	
		
		// Argument order is longitude first. The result in metres is truncated to whole
		// kilometres: 299,999 m gives 299 and passes, while 301,000 m gives 301 and fails unless
		// yue is set.
		double distance=distanceBetween(startLongitude,startLatitude,endLongitude,endLatitude);
		Log.i("distance", "" + distance);
		int distance2=(int) (distance/1000);
		
		if (!yue && distance2 > 300) {
			showToast("起点和终点距离不能超过300公里");
			return;
		}

		// Any exception while building the map is only logged, so the user gets no feedback in
		// that case.
		try {
			publish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 组装参数并跳转到约车得分界面
	 */
	private void publish() {
		String key = app.getUserModel().getKey();

		Map<String, String> params = new HashMap<String, String>();
		params.put("l_key", key);

		// Line breaks are stripped from the subject and content before they go into the map.
		subjectStr = subjectStr.replaceAll("\r", "");
		subjectStr = subjectStr.replaceAll("\n", "");

		content = content.replaceAll("\r", "");
		content = content.replaceAll("\n", "");
		params.put("subject", subjectStr);
		params.put("content", content);
		params.put("startTime", timeStr);
		// The end address is sent as "name,area". The start uses the same form, with an empty area
		// when none was picked, for example when it was filled from the current location.
		params.put("endAddress", toPointsStr + "," + endArea);
		params.put("endDetailAddress", endDetailAddress);
		params.put("endAddressLongitude", String.valueOf(endLongitude));
		params.put("endAddressLatitude", String.valueOf(endLatitude));

		params.put("startAddress", startAddress + "," + (startArea == null ? "" : startArea));
		params.put("startDetailAddress", startDetailAddress);
		params.put("startAddressLongitude", String.valueOf(startLongitude));
		params.put("startAddressLatitude", String.valueOf(startLatitude));
		params.put("gender", String.valueOf(girl_or_boy));
		params.put("whoDrive", String.valueOf(whoDrive1));
		params.put("freeRide", String.valueOf(isFree));
		// imgCount counts Bimp.bitmaps, so only photos whose bitmap loaded are counted, not every
		// path.
		params.put("imgCount", String.valueOf(Bimp.bitmaps.size()));
		if (!TextUtils.isEmpty(acId)) {
			params.put("activityId", acId);
		}

		if (length != 0) {
			params.put("audioLength", "" + length);
			params.put("url", String.valueOf(url));
		}
		
		Intent intent = new Intent(AppointNewActivity.this, AppointmentScroeActivity.class);
		// HashMap is Serializable, so the whole map travels as one extra. The score screen's
		// result returns under request 111.
		intent.putExtra("paramMap", (Serializable) params);
		startActivityForResult(intent, 111);
	}

	private String toPointsStr, subjectStr;
	private String startLatLng;
	private String endLatLng;

	private Button btn_finish;

	/**
	 * The photo branch is checked first. The address branches require RESULT_OK. A result code of
	 * 333 from any request is passed on to this screen's caller, and this screen then closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 7575 && resultCode == Activity.RESULT_OK) {
			ll_img.removeAllViews();
			Bimp.bitmaps.clear();
			Bitmap photo = null;
			for (int i = 0; i < Bimp.paths.size(); i++) {
				String path = Bimp.paths.get(i);
				try {
					photo = BitmapUtil.loadBitmap(path);
					Bimp.bitmaps.add(photo);
				} catch (IOException e) {
					e.printStackTrace();
					photo = null;
				}
				addPhotoView(photo, path);
			}
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_END_ADDRESS) {
			toPointsStr = data.getStringExtra("address").trim();
			endDetailAddress = data.getStringExtra("detailAddress").trim();
			endArea = data.getStringExtra("area").trim();
			end_add_value.setText(toPointsStr);
			endLatLng = data.getStringExtra("lat");
			// The picker's "lat" extra must be "latitude,longitude". For "31.2,121.4", index 0
			// gives latitude 31.2 and index 1 gives longitude 121.4. The raw string is also kept
			// for reopening the picker.
			endLatitude = StringUtil.toDouble(endLatLng.split(",")[0]);
			endLongitude = StringUtil.toDouble(endLatLng.split(",")[1]);
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_START_ADDRESS) {
			startAddress = data.getStringExtra("address").trim();
			startDetailAddress = data.getStringExtra("detailAddress").trim();
			startArea = data.getStringExtra("area").trim();
			start_add_value.setText(startAddress);
			startLatLng = data.getStringExtra("lat");
			startLatitude = StringUtil.toDouble(startLatLng.split(",")[0]);
			startLongitude = StringUtil.toDouble(startLatLng.split(",")[1]);
		}else if (resultCode == 333) {
			setResult(333);
			finish();
		}
	}

	/**
	 * The thumbnails are rebuilt from Bimp.paths each time the screen becomes visible, so changes
	 * made while another screen was on top are picked up.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		refreshPhotos();
	}

	private void refreshPhotos() {
		ll_img.removeAllViews();
		// With no paths, the add button is shown. Once paths exist, addPhotoView sets its
		// visibility.
		if (Bimp.paths.size() == 0) {
			iv_add_photo.setVisibility(View.VISIBLE);
		}
		Bitmap photo = null;
		Bimp.bitmaps.clear();
		for (int i = 0; i < Bimp.paths.size(); i++) {
			String path = Bimp.paths.get(i);
			try {
				photo = BitmapUtil.loadBitmap(path);
				Bimp.bitmaps.add(photo);
			} catch (IOException e) {
				e.printStackTrace();
			}
			addPhotoView(photo, path);
		}
	}
	/**
	 * Baselines that confirmExit compares against to decide whether leaving needs confirmation.
	 */
	private String initialStartAddress;
	private String currentTime;
	private String initialTimeStr;

	
	/**
	 * Stay 0 until set, either by fillCurrentLocation (start) or by the address picker results.
	 */
	private double startLongitude,startLatitude,endLongitude,endLatitude;
	private String startAddress;
	private String timeStr;
	private String timeDisplayStr;
	private String startDetailAddress;
	private String endDetailAddress;
	private String startArea;
	private String endArea;
	
	/**
	 * Uses the spherical law of cosines: d = R·acos(sin φ1 sin φ2 + cos φ1 cos φ2 cos Δλ). For two
	 * points on one meridian 1° apart, the acos gives 0.017453 rad, and times 6370693.5 that is
	 * about 111,190 m.
	 */
	public double distanceBetween(double alon, double alat,double blon, double blat)
	{//使用球面余弦公式

	double d = DEG_TO_RAD;
	double rj = EARTH_RADIUS;
	double rf = (alon*d);//起点经度转换成弧度


	double fj = (alat*d);
	double nf = (blon*d);//终点经度转换成弧度
	 
	double nj = (blat*d);

	double fg=Math.sin(fj)*Math.sin(nj);

	double  jg=Math.cos(fj)*Math.cos(nj)*Math.cos(rf-nf);
	                 
	double be=(fg+jg);
	 

	// Rounding can push the cosine slightly past ±1, for identical or antipodal points. Clamping
	// it keeps Math.acos from returning NaN.
	if(be>1)
	be=1;

	else if(be<-1)
	be=-1;

	double bj=Math.acos(be);
	                 
	double distance=rj*bj;

	return distance;
	}
	
	
	/**
	 * Each thumbnail is a 48 dp square with a 20 px right margin, tagged with its path. The add
	 * button is hidden when exactly one view is present and shown otherwise: the first photo hides
	 * it, and the second shows it again.
	 */
	private void addPhotoView(Bitmap photo, final String path) {
		int width = DeviceUtil.dpToPx(context, 48.0F);
		int height = DeviceUtil.dpToPx(context, 48.0F);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
		param.setMargins(0, 0, 20, 0);
		final ImageView view = new ImageView(this);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setImageBitmap(photo);
		view.setTag(path);
		ll_img.addView(view, param);
		if(ll_img.getChildCount() == 1){
			iv_add_photo.setVisibility(View.GONE);
		}else{
			iv_add_photo.setVisibility(View.VISIBLE);
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						PhotoActivity.class);
				// The position is read at click time, so it matches the view's current place in
				// ll_img. It must line up with the order in Bimp.paths for PhotoActivity to show
				// the right image.
				int position = ll_img.indexOfChild(view);
				intent.putExtra("ID", position);
				intent.putExtra("canDetel", true);
				startActivity(intent);
			}
		});
	}

	/**
	 * The screen closes without asking only if the title, end address, explanation and voice path
	 * are empty, and the start address and time display still equal their initial values. Any
	 * difference shows a confirmation dialog that finishes on accept.
	 */
	final void confirmExit() {
		subjectStr=et_title.getText().toString().trim();
		toPointsStr = end_add_value.getText().toString().trim();
		String currentStartAddress = start_add_value.getText().toString().trim();
		currentTime = time_value.getText().toString().trim();
		content=explain_input.getText().toString().trim();
		
		if(TextUtils.isEmpty(subjectStr)&&TextUtils.isEmpty(toPointsStr)
				&&TextUtils.isEmpty(content)&&TextUtils.isEmpty(url)
				&&currentStartAddress.equals(initialStartAddress)&&currentTime.equals(initialTimeStr)){
			finish();
		}else{
			 showConfirmDialog(R.string.near_appoint, R.string.cancel_publish, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				}, false);
		}
	}
	
	@Override
	public void onBackPressed() {
		confirmExit();
	}

	final void dismissChooseDialog() {
		if (chooseDialog != null && chooseDialog.isShowing()) {
			chooseDialog.dismiss();
		}
	}

	@SuppressLint("NewApi")
	private void showSubjectDialog() {
		chooseDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_appoint, null);
		// The layout is set after show(), replacing the dialog's default content. Its width is the
		// screen width minus 100 px.
		chooseDialog = new AlertDialog.Builder(context).create();
		chooseDialog.show();
		ListView lv_choose = (ListView) chooseDialogView
				.findViewById(R.id.lv_choose_type);
		TextView tv_choose = (TextView) chooseDialogView
				.findViewById(R.id.tv_choose_type);

		ChooseAdapter adapter = new ChooseAdapter(context, Constants.APPOINT_SUBJECTS);
		tv_choose.setText(getString(R.string.appoint_subject));
		lv_choose.setAdapter(adapter);
		lv_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Picking a subject overwrites the title and moves the cursor to the end of the
				// text.
				et_title.setText(Constants.APPOINT_SUBJECTS[position]);
				et_title.setSelection(Constants.APPOINT_SUBJECTS[position].length());
				dismissChooseDialog();
			}
		});
		chooseDialog.setCanceledOnTouchOutside(true);
		chooseDialog.setContentView(chooseDialogView, new ActionBar.LayoutParams(
				screenWidth - 100, ActionBar.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Lists the subject strings. Constants.APPOINT_SUBJECT_ICONS is indexed by the same position,
	 * so it must have at least as many entries as the subject list.
	 */
	class ChooseAdapter extends BaseAdapter {
		String[] list = new String[] {};
		LayoutInflater inflater;

		public ChooseAdapter(Context context, String[] list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public int getCount() {
			return list.length;
		}

		public Object getItem(int position) {
			return getItemText(position);
		}

		class ViewHolder {
			TextView tv_type = null;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public String getItemText(int position) {
			return list[position];
		}
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup viewgroup)
		{
			ViewHolder hv;
			if (convertView == null) {
				hv = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_choose_appoint,
						null);
				hv.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				hv.tv_type
						.setCompoundDrawablePadding(DeviceUtil.dpToPx(context, 5.0F));
				
				hv.tv_type.setCompoundDrawablesWithIntrinsicBounds(
						Constants.APPOINT_SUBJECT_ICONS[position], 0, 0, 0);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						-2, DeviceUtil.dpToPx(context, 50.0F), 3.0f);
				hv.tv_type.setLayoutParams(lp);
				convertView.setTag(hv);
			} else {
				hv = (ViewHolder) convertView.getTag();
			}

			// The icon is set again on every bind, because a recycled row may have been created
			// for another position.
			hv.tv_type.setCompoundDrawablesWithIntrinsicBounds(
					Constants.APPOINT_SUBJECT_ICONS[position], 0, 0, 0);
			String txt = getItemText(position);
			if (!TextUtils.isEmpty(txt)) {
				hv.tv_type.setText(txt);
			} else {
				hv.tv_type.setText("");
			}

			return convertView;
		}
	}

	/**
	 * Stops playback whenever the screen is hidden. Failures are only logged.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			vpl.stopPlay();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Press-and-hold recording. Down starts recording, moving above the button's top edge (y < 0)
	 * switches the hint to cancel mode, and up either keeps or discards the clip depending on
	 * where the finger is released.
	 */
	class PressToSpeakListen implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!CommonUtils.isSdCardMounted()) {
					String st4 = getResources().getString(
							R.string.Send_voice_need_sdcard_support);
					Toast.makeText(context, st4, Toast.LENGTH_SHORT).show();
					return false;
				}
				try {
					v.setPressed(true);
					// The wake lock keeps the screen on while recording. Each exit path releases
					// it only if it is held, so the release never runs unpaired.
					wakeLock.acquire();
					// Playback of any other voice clip is stopped first, so recording and playback
					// never overlap.
					if (VoicePlayListener.isPlaying) {
						VoicePlayListener.currentListener.stopPlay();
					}
					recordingContainer.setVisibility(View.VISIBLE);
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
					voiceRecorder.startRecording(null, "",
							getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (voiceRecorder != null)
						voiceRecorder.discardRecording();
					recordingContainer.setVisibility(View.INVISIBLE);
					Toast.makeText(context, R.string.recoding_fail,
							Toast.LENGTH_SHORT).show();
					return false;
				}

				return true;
			case MotionEvent.ACTION_MOVE: {
				if (event.getY() < 0) {
					recordingHint.setText(getString(R.string.release_to_cancel));
					recordingHint
							.setBackgroundResource(R.drawable.recording_text_hint_bg);
				} else {
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				if (event.getY() < 0) {
					// discard the recorded audio.
					voiceRecorder.discardRecording();

				} else {
					// stop recording and keep the voice file
					String st1 = getResources().getString(
							R.string.Recording_without_permission);
					String st2 = getResources().getString(
							R.string.The_recording_time_is_too_short);
					String st3 = getResources().getString(
							R.string.send_failure_please);
					try {
						// Both length and url are stored before the length is checked. A positive
						// length shows the bar with its seconds, -1011 shows the no-permission
						// message, and any other value shows the too-short message.
						length = voiceRecorder.stopRecoding();
						url = voiceRecorder.getVoiceFilePath();
						
						vpl.setVoicePath(url);
						if (length > 0) {
							tv_voice_time.setText(length + "″");
							ll_voice.setVisibility(View.VISIBLE);
							iv_close.setVisibility(View.VISIBLE);
						} else if (length == -1011) {
							Toast.makeText(getApplicationContext(), st1,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), st2,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, st3, Toast.LENGTH_SHORT).show();
					}

				}
				return true;
			// Other actions, such as a cancelled gesture, hide the overlay, release the lock and
			// discard the recording.
			default:
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				return false;
			}
		}
	}

}
