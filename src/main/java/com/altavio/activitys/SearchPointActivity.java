/*
 * Lets the user pick a place for a caller that started this screen for a result. Tapping a stored
 * recent place sends its coordinates to the GeoCoder, and the answer in onGetReverseGeoCodeResult
 * adds the district before the place is returned. A typed keyword is handed to the next screen,
 * and its result is passed back unchanged. The picked field carries the tapped place from
 * onResultClick to the geocoder callback. searchType is read once in onCreate and is used as the
 * request code, the result code and a result extra, so all three must agree.
 */
package com.altavio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.PreferenceUtils;
import com.altavio.R;
import com.altavio.adapters.PointSearchResultAdapter;
import com.altavio.models.SearchPointModel;

import java.util.ArrayList;
import java.util.List;

/**搜索Activity--1
 * A keyword opens SetPointForPOIActivity (搜索Activity--2); a recent place (the records that
 * SetPointForPOIActivity.saveSearchRecord stores) or the place picked there goes back to the caller
 * with result code searchType, which is also the caller's request code.
 */
public class SearchPointActivity extends BaseActivity implements View.OnClickListener,
		PointSearchResultAdapter.OnResultClickListener, OnGetGeoCoderResultListener {

	/**
	 * Stays 1 when the intent carries no "searchType"; onActivityResult compares it against both
	 * the request code and the result code.
	 */
	private int searchType = 1;//添加类型
	private EditText keyEdit = null;//关键字
	/**
	 * Written by each tap and read when the geocoder answers, so a second tap before the answer
	 * replaces the place that will be returned.
	 */
	private SearchPointModel picked = null;//选中的最近地点
	private GeoCoder geoCoder = null;//反地理编码，获取行政区划

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_point);
		initTitle(R.string.search_point);
		Intent intent = getIntent();
		searchType = intent.getIntExtra("searchType", 1);
		keyEdit = (EditText) findViewById(R.id.et_search);
		keyEdit.setText(intent.getStringExtra("key"));
		findViewById(R.id.tv_right_ok).setOnClickListener(this);
		// PublishActivity passes notsee and reads not_see whatever the result code: it may pick its
		// own location, which is also what going back leaves it with.
		if (intent.hasExtra("notsee")) {
			// This RESULT_CANCELED result stands until a picked place overwrites it with
			// setResult(searchType, …).
			View myLocation = findViewById(R.id.tv_location);
			myLocation.setVisibility(View.VISIBLE);
			myLocation.setOnClickListener(this);
			setResult(RESULT_CANCELED, new Intent().putExtra("not_see", true));
		}
		PointSearchResultAdapter adapter = new PointSearchResultAdapter(this);
		// The records keep their stored order, newest first.
		adapter.setItems(readSearchRecord());
		((ListView) findViewById(R.id.lv_search_record)).setAdapter(adapter);
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
	}

	/**最近搜索记录：名称#地址#纬度,经度，最新的在前，以@@@分隔
	 */
	private List<SearchPointModel> readSearchRecord() {
		List<SearchPointModel> points = new ArrayList<SearchPointModel>();
		// Example: "A#B#1.0,2.0@@@C#D#3.0,4.0" gives two points, the first named A with address B
		// and location string "1.0,2.0"; a missing or empty preference gives an empty list.
		String pointRecord = PreferenceUtils.getString2(this, "pointRecord", "");
		if (TextUtils.isEmpty(pointRecord)) {
			return points;
		}
		for (String record : pointRecord.split("@@@")) {
			String[] details = record.split("#");
			SearchPointModel point = new SearchPointModel();
			point.setName(details[0]);
			point.setAddress(details[1]);
			point.setLocationStr(details[2]);
			points.add(point);
		}
		return points;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_location) {
			//使用当前位置
			finish();
		} else {
			// Trimmed so that input of only spaces counts as empty and shows the toast.
			String key = keyEdit.getText().toString().trim();
			if (TextUtils.isEmpty(key)) {
				showToast("请输入地点");
				return;
			}
			Intent intent = new Intent(this, SetPointForPOIActivity.class);
			intent.putExtra("address", key);
			intent.putExtra("searchType", searchType);
			// Like CommonAddress, a caller without a place of its own centres the map on the device's location.
			String lat = getIntent().getStringExtra("lat");
			// lat travels as one "latitude,longitude" string; for example, a fix at 31.2, 121.4
			// becomes "31.2,121.4".
			if (TextUtils.isEmpty(lat)) {
				BDLocation location = app.getLocation();
				lat = location.getLatitude() + "," + location.getLongitude();
			}
			intent.putExtra("lat", lat);
			startActivityForResult(intent, searchType);
		}
	}

	@Override
	public void onResultClick(SearchPointModel point) {
		picked = point;
		// The lookup is asynchronous; the activity stays open until onGetReverseGeoCodeResult
		// finishes it.
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point.getLocation()));
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		LatLng latLng = picked.getLocation();
		Intent intent = new Intent();
		intent.putExtra("searchType", searchType);
		intent.putExtra("address", picked.getName());
		intent.putExtra("lat", latLng.latitude + "," + latLng.longitude);
		// When the lookup returns no address detail, area is the empty string, so the caller
		// always receives the extra.
		intent.putExtra("area", result.getAddressDetail() == null ? "" : result.getAddressDetail().district);
		intent.putExtra("detailAddress", picked.getAddress());
		setResult(searchType, intent);
		finish();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	protected void onDestroy() {
		if (geoCoder != null) {
			geoCoder.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other pair, such as a cancel from the keyword screen, leaves this screen open so the
		// user can search again.
		if (requestCode == searchType && resultCode == searchType) {
			setResult(searchType, data);
			finish();
		}
	}
}
