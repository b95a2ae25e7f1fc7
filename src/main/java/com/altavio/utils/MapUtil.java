/*
 * Configures a Baidu map to show users as avatar markers and a popup with one user's details. The
 * constructor sets zoom and map type and installs the click and status listeners, which share
 * selectedPosition, selectedInfo and infoWindowShown. addMarkers turns each model into a Bundle of
 * string fields. addMarker draws that bundle as an avatar icon and stores it on the marker, and a
 * marker click reads the same bundle back to build the popup. A drag or zoom hides the popup at
 * its start and redraws it at the end if it was showing, while a plain map click dismisses it for
 * good.
 */
package com.altavio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.StringUtil;
import com.altavio.R;
import com.altavio.models.CarSharingModel;

import java.util.List;

public class MapUtil {

	private Context context = null;
	BaiduMap baiduMap = null;

	private View infoView;
	/**
	 * Extras of the last clicked marker, kept so the popup can be rebuilt after the map moves.
	 */
	Bundle selectedInfo = null;
	private BitmapManage bitmapManager = null;
	/**
	 * True while a popup is meant to be visible; set by showInfoWindow and cleared only by a plain
	 * map click, and it decides whether onMapStatusChangeFinish reshows the popup.
	 */
	boolean infoWindowShown = false;
	LatLng selectedPosition;

	BaiduMap.OnMyLocationClickListener myLocationClickListener = new BaiduMap.OnMyLocationClickListener() {

		@Override
		public boolean onMyLocationClick() {
			// 点击事件监听
			return false;
		}
	};

	BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {

		@Override
		public boolean onMapPoiClick(MapPoi arg0) {

			return false;
		}

		/**
		 * 地图单击事件回调函数
		 * 
		 * @param point
		 *            点击的地理坐标
		 */
		@Override
		public void onMapClick(LatLng point) {
			// Clearing the flag as well as hiding keeps the popup from coming back after the next
			// pan or zoom.
			baiduMap.hideInfoWindow();
			infoWindowShown = false;
		}
	};

	BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {

		/**
		 * 地图 Marker 覆盖物点击事件监听函数
		 * 
		 * @param marker
		 *            被点击的 marker
		 */
		public boolean onMarkerClick(Marker marker) {
			// Any open popup is closed first, so only one shows at a time.
			baiduMap.hideInfoWindow();

			selectedPosition = marker.getPosition();
			selectedInfo = marker.getExtraInfo();
			showInfoWindow(selectedPosition, selectedInfo, true);

			return true;
		}
	};

	BaiduMap.OnMapStatusChangeListener mapStatusListener = new BaiduMap.OnMapStatusChangeListener() {
		public void onMapStatusChangeStart(MapStatus status) {
			// Hiding here leaves infoWindowShown untouched, which is what lets
			// onMapStatusChangeFinish bring the popup back.
			baiduMap.hideInfoWindow();
		}

		public void onMapStatusChange(MapStatus status) {
		}

		public void onMapStatusChangeFinish(MapStatus status) {
			// The popup is rebuilt from the stored position and bundle, because the shown window
			// was hidden at the start of the change.
			if (selectedPosition != null && infoWindowShown) {

				showInfoWindow(selectedPosition, selectedInfo, true);
			}
		}
	};

	InfoWindow.OnInfoWindowClickListener infoWindowClickListener = new InfoWindow.OnInfoWindowClickListener() {
		public void onInfoWindowClick() {
			baiduMap.hideInfoWindow();
			Log.i("Map", "OnMarkerClickListener");
		}
	};

	/**
	 * 构造函数 初始化
	 * 
	 * @param context
	 *            当前上下文对象
	 */
	public MapUtil(Context context, BaiduMap baiduMap) {
		this.context = context;

		bitmapManager = BitmapManage.getInstance(this.context);
		this.baiduMap = baiduMap;
		// Zoom level 14 is applied as the initial status before any markers are added.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(14f);
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		baiduMap.setMapStatus(mapStatusUpdate);
		// 设置百度地图定位类型监听
		baiduMap.setOnMyLocationClickListener(myLocationClickListener);
		baiduMap.setOnMapClickListener(mapClickListener);
		baiduMap.setOnMarkerClickListener(markerClickListener);
		baiduMap.setOnMapStatusChangeListener(mapStatusListener);
		selectedInfo = null;

	}

	public void addMarkers(List<CarSharingModel> result) {

		// The try spans the whole loop, so an exception on one model stops the remaining ones,
		// while markers added so far stay on the map.
		try {
			if (baiduMap != null) {
				// 清除地图上原有的覆盖物
				baiduMap.clear();
				if (result != null && result.size() > 0) {
					for (CarSharingModel carSharingModel : result) {
						Bundle markerBundle = new Bundle();
						markerBundle.putString("id", carSharingModel.getId());
						// The 200_200 entry of the owner's compressed photo map is preferred; an
						// empty or missing entry falls back to the full photo path.
						String UserPhoto = carSharingModel.getOwner()
								.getUserPhotoCompression().get("200_200");
						if (TextUtils.isEmpty(UserPhoto)) {
							UserPhoto = carSharingModel.getOwner()
									.getUserPhoto();
						}
						markerBundle.putString("UserPhoto", UserPhoto);
						markerBundle.putString("UserName", carSharingModel
								.getOwner().getUserName());
						markerBundle.putString("UserGender", carSharingModel
								.getOwner().getGender());
						markerBundle.putString("UserType",
								carSharingModel.getUserType());
						markerBundle.putString("Latitude",
								carSharingModel.getLatitudeStart());
						markerBundle.putString("Longitude",
								carSharingModel.getLongitudeStart());
						markerBundle.putString("UserAge", carSharingModel
								.getOwner().getAge());
						LatLng tempLatLng = new LatLng(StringUtil
								.toDouble(carSharingModel.getLatitudeStart()),
								StringUtil.toDouble(carSharingModel.getLongitudeStart()));
						addMarker(tempLatLng, markerBundle);

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 生成并添加一个覆盖物到当前地图中
	 * 
	 * @param position
	 *            位置
	 * @param bundle
	 *            属性（id、UserPhoto）
	 */
	public void addMarker(LatLng position, Bundle bundle) {

		// A null position or bundle adds nothing.
		if (position != null && bundle != null) {

			// UserGender is parsed to an int; only 1 selects the male frame, and any other value
			// gets the female one.
			View avatarView = createAvatarView(
					StringUtil.toInt(bundle.getString("UserGender")),
					bundle.getString("UserPhoto"));
			BitmapDescriptor descriptor = BitmapDescriptorFactory
					.fromView(avatarView);
			// extraInfo attaches the bundle, so onMarkerClick can read it back with getExtraInfo.
			MarkerOptions markerOptions = new MarkerOptions()
					.position(position).icon(descriptor).extraInfo(bundle);
			// 地图选择点位

			baiduMap.addOverlay(markerOptions);

		}
	}

	private View createAvatarView(int type, String url) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.map_location, null);
		FrameLayout layout = (FrameLayout) contentView
				.findViewById(R.id.layout_loc);
		ImageView ivShape = (ImageView) contentView.findViewById(R.id.image_loc);
		ImageView ivAvatar = (ImageView) contentView
				.findViewById(R.id.image_user);

		int shapeRes = 0;
		int avatarRes = 0;
		if (type == 1) {
			shapeRes = R.drawable.male_location;
			avatarRes = R.drawable.male_location_pic;
		} else {
			shapeRes = R.drawable.female_location;
			avatarRes = R.drawable.female_location_pic;
		}
		// The outer frame gets the gender-specific shape and ivShape a gender-specific picture;
		// the avatar is loaded into ivAvatar from the photo URL.
		layout.setBackgroundResource(shapeRes);
		ivShape.setImageResource(avatarRes);
		// The photo path from the bundle is appended to the image host prefix; the same URL is set
		// as the tag and passed to the loader.
		ivAvatar.setTag("http://images.app.example" + url);
		bitmapManager.loadImage("http://images.app.example" + url, ivAvatar);
		// Only the FrameLayout is returned, not the inflated root.
		return layout;
	}

	public void showInfoWindow(LatLng position, Bundle infoBundle,
			boolean label) {
		// 创建信息视图
		BitmapDescriptor descriptor = BitmapDescriptorFactory
				.fromView(createInfoView(infoBundle, label));
		// -100 is the y offset, lifting the popup above the marker point.
		InfoWindow infoWindow = new InfoWindow(descriptor, position, -100,
				infoWindowClickListener);
		baiduMap.showInfoWindow(infoWindow);
		infoWindowShown = true;
	}

	private View createInfoView(Bundle infoBundle, boolean fillInfo) {
		ViewHolder infoHolder = new ViewHolder();

		// A new view is inflated on each call and kept in infoView, replacing the previous one.
		infoView = LayoutInflater.from(context).inflate(R.layout.map_pop, null);
		infoHolder.avatar = (ImageView) infoView.findViewById(R.id.imageUser);
		infoHolder.nameText = (TextView) infoView
				.findViewById(R.id.tv_userName);
		infoHolder.roleIcon = (ImageView) infoView.findViewById(R.id.iv_role);
		infoHolder.genderIcon = (ImageView) infoView
				.findViewById(R.id.iv_gender);
		infoHolder.ageText = (TextView) infoView.findViewById(R.id.tv_age);
		infoView.setTag(infoHolder);
		infoView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// With fillInfo false the popup is the bare layout, with no text, icons or photo.
		if (fillInfo) {
			infoHolder.nameText.setText(infoBundle.getString("UserName"));
			infoHolder.ageText.setText(infoBundle.getString("UserAge"));

			String url = "http://images.app.example"
					+ infoBundle.getString("UserPhoto");

			infoHolder.avatar.setTag(url);
			bitmapManager.loadImage(url, infoHolder.avatar);

			// UserType "1" shows the driver icon and any other value or null the passenger icon;
			// UserGender uses the same "1" test for the boy icon.
			if ("1".equals(infoBundle.getString("UserType"))) {
				infoHolder.roleIcon
						.setImageResource(R.drawable.location_item_icon_driver);
			} else {
				infoHolder.roleIcon
						.setImageResource(R.drawable.location_item_icon_passenger);
			}
			if ("1".equals(infoBundle.getString("UserGender"))) {
				infoHolder.genderIcon.setImageResource(R.drawable.list_icon_boy);
			} else {
				infoHolder.genderIcon
						.setImageResource(R.drawable.list_icon_girl);
			}
		}

		return infoView;
	}

	/**
	 * 将View转换为Bitmap对象
	 * 
	 * @param view
	 *            用于转换的view对象
	 * @return 需要求的bitmap对象
	 */
	private Bitmap viewToBitmap(View view) {
		// The old cache is dropped first so the bitmap reflects current content. Measuring with
		// UNSPECIFIED lets the view take its natural wrap-content size, and laying it out at (0,0)
		// with that size gives the drawing cache real dimensions.
		view.destroyDrawingCache();
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		return view.getDrawingCache(true);
	}

	/**
	 * Holds the popup's child views and is stored as the view's tag.
	 */
	private class ViewHolder {
		ImageView avatar;
		TextView nameText;
		ImageView roleIcon;
		ImageView genderIcon;
		TextView ageText;
	}


}
