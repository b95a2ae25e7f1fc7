/*
 * Shows a full-screen popup with a province wheel and a city wheel filled from R.array.province;
 * the third wheel is hidden. The constructor inflates the layout, then loads the data, then sets
 * up the wheels with their initial selections, then binds the buttons. A change on the province
 * wheel rebuilds the city wheel from cityMap and resets it to the first city. While a wheel is
 * scrolling, that update waits until the scroll ends and OK is disabled. OK sends "province city"
 * in a Bundle under "data" as MSG_SELECT_CITY, then dismisses.
 */
package com.altavio.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.altavio.R;
import com.altavio.components.wheel.OnWheelChangedListener;
import com.altavio.components.wheel.OnWheelScrollListener;
import com.altavio.components.wheel.WheelAdapter;
import com.altavio.components.wheel.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectCityWindow extends PopupWindow implements View.OnClickListener {

	public static final int MSG_SELECT_CITY = 220;

	public static final int DEFAULT_ITEM_SIZE = 100;

	private String result;
	private TextView resultView;
	private int titleResId;

	private Context context;
	private Handler handler;

	private WheelView firstWheel;
	private WheelView secondWheel;
	private Button cancelButton;
	Button okButton;
	private View divider;
	boolean scrolling = false;
	private String initProvince;
	private String initCity;
	private int pendingProvinceIndex = 0;
	private int selectedIndex = 0;
	private HashMap<String, ArrayList<String>> cityMap = null;

	private ArrayList<String> provinceList = null;
	private ArrayList<String> cityList = null;
	private String selectedCity = "";
	private String selectedProvince = "";

	private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// onChanged fires for each step of a scroll; skipping it then avoids rebuilding the
			// city adapter repeatedly, and onScrollingFinished does a single update instead.
			if (!scrolling) {
				updateCities(wheel);
			}

		}

	};

	OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
			scrolling = true;
			// OK stays disabled during a scroll so a result cannot be sent while the city wheel
			// may still list the previous province's cities.
			okButton.setEnabled(false);
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			scrolling = false;
			// Any wheel that finishes scrolling comes here, but only the first wheel changes
			// anything in updateCities.
			updateCities(wheel);
			okButton.setEnabled(true);
		}

	};

	private View contentView;

	/** 参数：当前选中的省、市 */
	public SelectCityWindow(Context context, Handler handler, int title,
			String s_province, String s_city) {
		super(context);

		this.context = context;
		this.handler = handler;
		this.titleResId = title;
		initProvince = s_province;
		initCity = s_city;
		contentView = inflateView();
		// loadData must run before bindViews because setupWheel reads provinceList and cityMap.
		loadData();
		bindViews();

		bindListeners();
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(Color.parseColor("#aa000000"));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();

			}
		});
		setContentView(layout);
		setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		setHeight(LinearLayout.LayoutParams.FILL_PARENT);
		// 透明背景
		setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
		setFocusable(true);

	}

	private void loadData() {
		provinceList = new ArrayList<String>();
		cityMap = new HashMap<String, ArrayList<String>>();
		String[] allProvinceAndCity = context.getResources().getStringArray(
				R.array.province);
		// 跳过第一项
		String[] provinceAndCity = new String[allProvinceAndCity.length - 1];
		System.arraycopy(allProvinceAndCity, 1, provinceAndCity, 0,
				allProvinceAndCity.length - 1);
		for (String s_province_city : provinceAndCity) {
			String[] split = s_province_city.replace('|', '-').split("-");
			String s_province = split[0];
			provinceList.add(s_province);

			String[] s_cityArray = split[1].split(",");
			ArrayList<String> s_cityList = new ArrayList<String>();
			for (int j = 0; j < s_cityArray.length; j++) {
				s_cityList.add(s_cityArray[j]);
			}
			cityMap.put(s_province, s_cityList);
		}

	}

	/**
	 * 绑定view事件
	 */
	private void bindListeners() {

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		resultView = (TextView) contentView.findViewById(R.id.tvResult);
		resultView.setText(context.getString(titleResId));

		okButton = (Button) contentView.findViewById(R.id.btnOk);
		divider = contentView.findViewById(R.id.spilt);
		cancelButton = (Button) contentView.findViewById(R.id.btnCancel);
		// The first wheel must be set up before the second, since the city wheel reads the
		// province wheel's current item.
		setupWheel(R.id.first);
		setupWheel(R.id.second);
		setupWheel(R.id.third);
	}

	/**
	 * wheel设置样式
	 */
	private void setupWheel(int id) {
		WheelView wheel = findWheel(id);
		wheel.setVisibleItems(3); // Number of items
		switch (id) {
		case R.id.first:
			// province
			wheel.setAdapter(new MyWheelAdapter(context, provinceList, true));
			// If initProvince is empty or unknown, the first province is selected instead.
			if (!TextUtils.isEmpty(initProvince)
					&& provinceList.contains(initProvince)) {
				wheel.setCurrentItem(provinceList.indexOf(initProvince));
				selectedProvince = initProvince;
			} else {
				wheel.setCurrentItem(0);
				selectedProvince = provinceList.get(0);
			}
			break;
		case R.id.second:
			// city
			int currentProvince = findWheel(R.id.first).getCurrentItem();
			// cityList is the shared list for the shown province; sendResult later indexes it by
			// the city wheel's position.
			cityList = cityMap.get(provinceList.get(currentProvince));
			wheel.setAdapter(new MyWheelAdapter(context, cityList, false));
			Log.i("currentCity", initCity + "s");
			// If initCity is empty or not among this province's cities, the first city is
			// selected.
			if (!TextUtils.isEmpty(initCity) && cityList != null
					&& cityList.contains(initCity)) {
				wheel.setCurrentItem(cityList.indexOf(initCity));
				selectedCity = initCity;
			} else {
				wheel.setCurrentItem(0);
				selectedCity = cityList.get(0);
			}
			break;
		case R.id.third:
			// unused
			wheel.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		// The listeners go on all three wheels, including the hidden third one.
		wheel.addChangingListener(wheelChangedListener);
		wheel.addScrollingListener(wheelScrollListener);

		wheel.setCyclic(true); // 循环
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	/**
	 * findwheel by id
	 */
	private WheelView findWheel(int id) {
		return (WheelView) contentView.findViewById(id);
	}

	/**
	 * 发送结果
	 */
	private void sendResult() {
		// The result is read from the current wheel positions at send time, not from the stored
		// selections.
		selectedProvince = provinceList.get(findWheel(R.id.first)
				.getCurrentItem());
		selectedCity = cityList.get(findWheel(R.id.second).getCurrentItem());
		result = selectedProvince + " " + selectedCity;
		Bundle b = new Bundle();
		b.putString("data", result);
		LogUtil.debug("City", "---" + result);
		// The Bundle is passed as the message obj, not through setData, so receivers must read
		// msg.obj.
		Message msg = handler.obtainMessage(MSG_SELECT_CITY, b);
		handler.sendMessage(msg);
	}

	/**
	 * 填充view
	 */
	private View inflateView() {
		return LayoutInflater.from(context).inflate(R.layout.pop_birthday,
				null);
	}

	/**
	 * 更改城市wheel内容
	 */
	private void updateCities(WheelView wheel) {
		int id = wheel.getId();

		switch (id) {
		case R.id.first:
			WheelView wheelView22 = findWheel(R.id.second);
			int currentProvince = wheel.getCurrentItem();
			String s_province = provinceList.get(currentProvince);
			cityList = cityMap.get(s_province);
			wheelView22.setAdapter(new MyWheelAdapter(context, cityList, false));
			// Every province change resets the city to the first entry, so initCity only takes
			// effect when the popup is built.
			wheelView22.setCurrentItem(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Buttons are dispatched by the layout ids btnCancel and btnOk.
		switch (view.getId()) {
		case R.id.btnCancel:
			dismiss();

			break;
		case R.id.btnOk:
			sendResult();
			dismiss();

			break;
		}

	}

	/**
	 * 补0
	 */
	private String padNumber(int value) {
		// Values below 10 get a leading zero, e.g. 5 gives "05" and 12 stays "12".
		return value >= 10 ? String.valueOf(value) : "0" + String.valueOf(value);
	}

	/**
	 * Each instance holds only one list, chosen by isProvince; the other list stays null.
	 */
	private class MyWheelAdapter implements WheelAdapter {
		private List<String> provinces = null;
		private List<String> cities = null;
		boolean isProvince = true;

		public MyWheelAdapter(Context context, List<String> objects,
				boolean isProvince) {

			this.isProvince = isProvince;
			if (isProvince) {
				this.provinces = objects;
			} else {
				cities = objects;
			}
		}

		@Override
		public int getItemCount() {
			return (isProvince) ? provinces.size() : cities.size();
		}

		@Override
		public SpannableString getItem(int i) {
			SpannableString text2;
			if (isProvince) {
				SpannableString text = new SpannableString(provinces.get(i));

				text2 = new SpannableString(provinces.get(i));
			} else {
				text2 = new SpannableString(cities.get(i));
				// City names longer than 7 characters are cut to their first 5 plus "..", e.g. a
				// 9-character name is shown as 7 characters.
				if (text2.length() > 7) {
					SpannableString subSequence = (SpannableString) text2
							.subSequence(0, 5);
					text2 = new SpannableString(subSequence + "..");
				}
			}
			return text2;

		}

		@Override
		public int getMaxTextLength() {
			return 0;
		}

	}
}
