/*
 * Shows a full-screen popup for picking a vehicle plate prefix: one wheel holds province
 * abbreviations, a second holds letters, and a third is hidden. The constructor works out the
 * starting wheel positions from the city string, then inflates and binds the views. It wraps them
 * in a translucent layout that dismisses the popup when tapped. OK joins the two current wheel
 * items into one string and posts it to the handler as message 0. initSelection must run before
 * bindViews because setupWheel reads provinceIndex and cityIndex.
 */
package com.altavio.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.altavio.R;
import com.altavio.components.wheel.CarSetAdapter;
import com.altavio.components.wheel.WheelView;

import java.util.Locale;

public class SelectCarCityPop extends PopupWindow implements
		android.view.View.OnClickListener {

	private Button cancelButton;
	private Button okButton;
	private WheelView firstWheel;
	private WheelView secondWheel;
	private WheelView thirdWheel;

	private String city;
	private Context context;
	private View contentView;
	private Handler handler;
	private final String[] provinces = new String[] { "京", "沪", "津", "渝", "黑", "吉", "辽",
			"蒙", "冀", "新", "甘", "青", "陕", "宁", "豫", "鲁", "晋", "皖", "鄂", "湘",
			"苏", "川", "贵", "云", "桂", "藏", "浙", "赣", "粤", "闽", "台", "琼", "港",
			"澳" };
	private int provinceIndex = 0;
	private int cityIndex = 0;

	/**
	 * The handler receives the chosen prefix from submitCity; city seeds the initial wheel
	 * positions.
	 */
	public SelectCarCityPop(Context context, Handler handler, String city) {
		this.context = context;
		this.handler = handler;
		// A one-character city gets "B" appended so initSelection can always read a second
		// character, e.g. "京" becomes "京B".
		if (city.length() > 1)
			this.city = city;
		else
			this.city = city + "B";

		contentView = createView();
		// This tests the original parameter, not this.city: an empty string has already become
		// "B", and this check skips initSelection for it, so both indexes stay 0.
		if (!TextUtils.isEmpty(city)) {
			initSelection();
		}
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

	/**
	 * 选中省市默认值
	 */
	private void initSelection() {
		String char1 = city.substring(0, 1);
		for (int i = 0; i < provinces.length; i++) {
			if (TextUtils.equals(char1, provinces[i])) {
				provinceIndex = i;
				break;
			}
		}
		// If the first character is not in provinces, provinceIndex keeps its default of 0.
		String upperCase = city.toUpperCase(Locale.CHINA);
		char c = upperCase.charAt(1);
		// The letter's offset from 'A' becomes the letter wheel position, e.g. "沪c" upper-cases to
		// "沪C", and 'C' (67) - 65 = 2.
		int index = c - 65;
		cityIndex = index;
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {

		okButton = (Button) contentView.findViewById(R.id.btnOk);
		cancelButton = (Button) contentView.findViewById(R.id.btnCancel);
		firstWheel = (WheelView) contentView.findViewById(R.id.first);
		secondWheel = (WheelView) contentView.findViewById(R.id.second);
		thirdWheel = (WheelView) contentView.findViewById(R.id.third);
		setupWheel(firstWheel);
		setupWheel(secondWheel);
		setupWheel(thirdWheel);

	}

	private void bindListeners() {
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

	}

	/**
	 * 设置wheel样式
	 */
	private void setupWheel(WheelView wheelView) {
		wheelView.setVisibleItems(3); // Number of items
		switch (wheelView.getId()) {
		case R.id.first:
			// province
			wheelView.setAdapter(new CarSetAdapter(0, 33, 1));
			// provinceIndex is a position in provinces (0 to 33) and is applied directly as this
			// wheel's position.
			wheelView.setCurrentItem(provinceIndex);
			break;
		case R.id.second:
			// letter
			wheelView.setAdapter(new CarSetAdapter(0, 25, 2));
			wheelView.setCurrentItem(cityIndex);
			break;
		case R.id.third:
			// unused
			wheelView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		wheelView.setCyclic(true); // 循环
		wheelView.setInterpolator(new BounceInterpolator());
	}

	/**
	 * The inflated layout must contain btnOk, btnCancel, first, second and third, or bindViews
	 * gets null views.
	 */
	private View createView() {
		return LayoutInflater.from(context).inflate(R.layout.pop_birthday,
				null);
	}

	@Override
	public void onClick(View view) {
		// Buttons are matched by identity, so only the two buttons bound in bindViews react here.
		if (view == cancelButton) {
			dismiss();

		} else if (view == okButton) {
			submitCity();
			dismiss();
		}

	}

	/**
	 * 提交车牌
	 */
	private void submitCity() {
		// The current items of both wheels are concatenated into one string, e.g. a province item
		// followed by a letter item.
		String cars = firstWheel.getAdapter().getItem(firstWheel.getCurrentItem())
				+ secondWheel.getAdapter().getItem(secondWheel.getCurrentItem())
						.toString();
		Log.i("city", cars);
		// The prefix travels as the message obj with what 0, and is handled on the handler's
		// thread.
		handler.obtainMessage(0, cars).sendToTarget();
	}

}
