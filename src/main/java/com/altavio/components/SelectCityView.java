/*
 * Shows a dimmed overlay with a province spinner, a city spinner and OK/Cancel buttons, laid on
 * top of an Activity's decor view by show() and removed by hide(). The constructor parses
 * R.array.province into provinceList and cityMap before initViews builds the widgets. Choosing a
 * province reloads the city spinner from cityMap and applies any pendingCity. OK reports "province
 * city" with the stored position to the OnFinishListener. The context must be an Activity, because
 * initViews and show cast it.
 */
package com.altavio.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.renrelin.frame.utils.DeviceUtil;
import com.altavio.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 从两个spinner中选择地址
 *
 */
public class SelectCityView extends LinearLayout implements View.OnClickListener {

	Context context = null;

	/** 要显示的父层view */
	private ViewGroup parentView = null;
	private LinearLayout contentLayout = null;
	private Spinner provinceSpinner = null;
	Spinner citySpinner = null;
	private Button okButton = null;
	private Button cancelButton = null;

	/**
	 * 选择完成事件监听接口
	 *
	 */
	public interface OnFinishListener {
		void onFinish(String string, int position);
	}

	private OnFinishListener listener = null;
	/**
	 * This value is echoed back unchanged in onFinish.
	 */
	private int position = 0;

	HashMap<String, ArrayList<String>> cityMap = null;

	ArrayList<String> provinceList = null;
	ArrayList<String> cityList = null;

	public SelectCityView(Context context) {
		super(context);
		this.context = context;
		provinceList = new ArrayList<String>();
		cityMap = new HashMap<String, ArrayList<String>>();
		String[] allProvinceAndCity = getResources().getStringArray(
				R.array.province);
		// 跳过第一项
		String[] provinceAndCity = new String[allProvinceAndCity.length - 1];
		System.arraycopy(allProvinceAndCity, 1, provinceAndCity, 0,
				allProvinceAndCity.length - 1);
		// Each remaining entry splits into a province and a comma-separated city list, with either
		// '|' or '-' as the separator, e.g. "A|x,y" gives province "A" and cities [x, y]. A
		// repeated province name is added to the list twice, but its map entry keeps only the last
		// cities.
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
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		this.setBackgroundColor(Color.parseColor("#55000000"));
		this.setGravity(Gravity.CENTER);
		// Clicks on the dimmed backdrop reach onClick with v == this and are ignored, so tapping
		// outside the content does not hide the view.
		this.setOnClickListener(this);
		// The content box is the display width minus 50 pixels.
		int width = DeviceUtil.getDefaultDisplay2((Activity) context)
				.getWidth();
		LayoutParams params = new LayoutParams(width - 50, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.WHITE);
		addView(contentLayout, params);

		// 地区选择
		LayoutParams spinnerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		spinnerParams.setMargins(10, 5, 5, 10);
		provinceSpinner = new Spinner(context);
		provinceSpinner.setBackgroundResource(R.drawable.sp_clinic_info_selector);
		ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(
				context, R.layout.item_spinner_city, provinceList);

		provinceSpinner.setAdapter(provinceAdapter);
		provinceSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int itemPosition, long id) {
						String s_province = provinceList.get(itemPosition);
						// cityList becomes the very list stored in cityMap, which is what the
						// identity check in selectProvinceAndCity compares against.
						cityList = cityMap.get(s_province);
						ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
								context, R.layout.item_spinner_city, cityList);
						citySpinner.setAdapter(cityAdapter);
						// pendingCity is cleared once it is applied, so later manual province
						// changes do not reselect it. A city that is not found stays pending.
						for (int i = 0; i < cityList.size(); i++) {
							if (cityList.get(i).equals(pendingCity)) {
								citySpinner.setSelection(i);
								pendingCity = "";
								break;
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		contentLayout.addView(provinceSpinner, spinnerParams);

		LayoutParams params2 = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params2.setMargins(10, 0, 5, 10);

		citySpinner = new Spinner(context);
		citySpinner.setBackgroundResource(R.drawable.sp_clinic_info_selector);
		contentLayout.addView(citySpinner, params2);

		LayoutParams buttonParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonParams.setMargins(5, 0, 5, 5);
		// 按钮布局
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(HORIZONTAL);
		contentLayout.addView(buttonLayout, buttonParams);

		LayoutParams buttonParams3 = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonParams3.weight = 1;

		okButton = new Button(context);
		okButton.setBackgroundResource(R.drawable.btn_ok_selector);
		okButton.setText("确定");
		okButton.setOnClickListener(this);
		buttonLayout.addView(okButton, buttonParams3);
		View divider = new View(context);
		divider.setBackgroundColor(Color.parseColor("#E2E2E2"));
		LinearLayout.LayoutParams dividerParams = new LayoutParams(
				2, LayoutParams.MATCH_PARENT);
		buttonLayout.addView(divider, dividerParams);

		cancelButton = new Button(context);
		cancelButton.setBackgroundResource(R.drawable.btn_ok_selector);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(this);
		buttonLayout.addView(cancelButton, buttonParams3);
	}

	/** 要选择的城市 */
	String pendingCity = "";

	/**
	 * 选择地区
	 * 
	 * @param province
	 *            省
	 * @param city
	 *            市
	 */
	public void selectProvinceAndCity(String province, String city) {
		// If no province matches, the current selection stays. pendingCity is stored after
		// setSelection because the city is picked in the deferred onItemSelected callback,
		// unless that province's cities are already loaded, in which case it is picked here.
		for (int i = 0; i < provinceList.size(); i++) {
			if (provinceList.get(i).equals(province)) {
				// When the requested province is already selected and its cities are loaded,
				// setSelection(i) would not fire onItemSelected, so the city is picked here
				// instead.
				if (provinceSpinner.getSelectedItemPosition() == i
						&& cityList != null && cityList == cityMap.get(province)) {
					int cityIndex = cityList.indexOf(city);
					if (cityIndex >= 0) {
						citySpinner.setSelection(cityIndex);
						// Clearing city makes pendingCity "", so the deferred callback does not
						// apply the same city again.
						city = "";
					}
				}
				provinceSpinner.setSelection(i);
				break;
			}
		}
		pendingCity = city;
	}

	public void setString(String str) {

	}

	public OnFinishListener getListener() {
		return listener;
	}

	public void setListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (v != this) {
			if (v == okButton && listener != null) {
				// cityList comes from the last onItemSelected call, so it belongs to the province
				// currently shown.
				String result = (String) provinceList.get(provinceSpinner
						.getSelectedItemPosition())
						+ " "
						+ (String) cityList.get(citySpinner
								.getSelectedItemPosition());
				listener.onFinish(result, position);
			}
			// Both OK and Cancel remove the overlay; OK first notifies the listener, if one is
			// set.
			this.hide();
		}
	}

	/**
	 * 显示
	 */
	public void show() {
		if (parentView == null) {
			// The decor view is looked up once, on the first show, and reused for every later show
			// and hide.
			parentView = (ViewGroup) ((Activity) context).getWindow()
					.getDecorView();
		}
		parentView.addView(this, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 隐藏起来
	 */
	public void hide() {
		// parentView is set only in show, so hide needs show to have run first.
		parentView.removeView(this);
	}

}
