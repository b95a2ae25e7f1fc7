/*
 * Lets the user pick a map point, or just view one, and returns it to the caller as activity
 * result extras. onCreate reads the starting point from the "lat" extra or the session's last
 * location, builds the views and map, then reverse geocodes that point. In edit mode, each time
 * the map stops moving its new center is reverse geocoded. geoCoderListener then fills the address
 * popup and the nearby POI list from the result. Tapping a POI row, or an accepted return from
 * SearchPointActivity, finishes with RESULT_OK and the chosen point.
 */
package com.altavio.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.altavio.R;
import com.altavio.components.CustomApplication;
import com.altavio.models.SearchPointModel;
import com.altavio.utils.AddressUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图选点activity
 * 
 */
public class SetPointActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = SetPointActivity.class.getSimpleName();
    
    private TextView backView = null;
    private MapView mapView = null;
    private BaiduMap baiduMap = null;
    
    /**
     * 中间图标
     */
    private ImageView centerImageView = null;
    
    private LinearLayout loadingLayout;
    
    private TextView poiDetailView;
    
    private TextView poiDescView;
    
    private View popAddressView;

    private BDLocation lastLocation = null;
    
    /**
     * 搜索分类
     */
    private final int searchTypeOne = 1;
    private final int searchTypeTwo = 2;
    private final int searchTypeThree = 3;
    private final int searchTypeFour = 4;
    private final int searchTypeFive = 5;
    private final int searchTypeSix = 6;
    /**
     * Holds the caller's searchType extra, one of the codes 1 to 6. It is passed on to
     * SearchPointActivity and also serves as that screen's request code.
     */
    private int searchType = searchTypeOne;
	
	/**
	 * True (the default) lets the user drag the map to choose a point. False shows the given point
	 * as a fixed marker and never re-geocodes after onCreate.
	 */
	private boolean isEdit = true;

	private Button locateButton = null;
	
	/**
	 * 搜索点击布局
	 */
	LinearLayout searchLayout;
	
	/**
	 * 地址列表
	 */
	ListView addressListView;
	/**
	 * 列表适配器
	 */
	Adapter addressAdapter;
	
	/**
	 * 当前城市
	 */
	String currentCity;

	/**
	 * 中心点坐标
	 */
	LatLng centerLatLng = null;
	
	/**
	 * 详细地址：城市+区域+街道+门牌号
	 */
	String fullAddress = "";
	
	/**
	 * 区域，如：顺义区
	 */
	String district = "";
	
	/**
	 * 逆地理编码
	 */
	GeoCoder geoCoder = null;

	/**
	 * 中间箭头指向的标签点icon
	 */
	private int centerIconRes;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_point);
        usesCustomLayout = true;
		
		Intent it = getIntent();
		// isEdit and lastLocation are read before initViews because initViews and initMap branch
		// on isEdit and use lastLocation and centerLatLng.
		searchType = it.getIntExtra("searchType", searchTypeOne);
		isEdit = it.getBooleanExtra("isEdit", true);
		String latString = it.getStringExtra("lat");
	    lastLocation = session.getLastLocation();
		if(latString != null) {
			// The extra has the form "latitude,longitude", so "39.9,116.4" becomes LatLng(39.9,
			// 116.4). It takes precedence over the last known location.
			String[] latStrings = it.getStringExtra("lat").split(",");
	    	centerLatLng = new LatLng(StringUtil.parseDoubleSafe(latStrings[0]), StringUtil.parseDoubleSafe(latStrings[1]));
		} else if (lastLocation != null) {
			centerLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
		}
    	
        initViews();
        bindClickListeners();
        
        //逆地理编码中心点
        geoCoder = GeoCoder.newInstance();
		// The listener is a field set at construction, so it already exists here. Its result fills
		// the popup and POI list for the starting point.
		geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(centerLatLng));
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (geoCoder != null) {
			geoCoder.destroy();
		}
		// Pairs with the registerReceiver call in initMap, which every onCreate reaches through
		// initViews.
		unregisterReceiver(sdkReceiver);
	}
    
    /**
     * 初始化views
     */
    private void initViews() {
        centerImageView = (ImageView) findViewById(R.id.iv_center);
        addressListView = (ListView) findViewById(R.id.lv_address);
        addressAdapter = new Adapter(this);
        addressListView.setAdapter(addressAdapter);
        centerImageView.setImageResource(R.drawable.map_icon_point);
    	// Stored so that addCenterMarker, called below in view mode, uses the same icon as the
    	// center image.
    	centerIconRes = R.drawable.map_icon_point;

        backView = (TextView) findViewById(R.id.tv_left_back);
        backView.setVisibility(View.VISIBLE);
        
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        
        mapView = (MapView) findViewById(R.id.mv_baidu);
        // Hides the map view's child at index 2.
        mapView.getChildAt(2).setVisibility(View.GONE);
        initMap();
        
        locateButton = (Button) findViewById(R.id.btn_location);
        // The shared layout's 确定 serves SetPointForPOIActivity; this screen picks by row and by the map.
        findViewById(R.id.btn_confirm).setVisibility(View.GONE);

        popAddressView = findViewById(R.id.pop_address);
    	loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        poiDescView = (TextView) findViewById(R.id.tv_poi_desc);
        poiDetailView = (TextView) findViewById(R.id.tv_poi_detail);
        poiDetailView.setVisibility(View.VISIBLE);
        
		if(isEdit) {
			//编辑
			centerImageView.setVisibility(View.VISIBLE);
		} else {
			//查看
			centerImageView.setVisibility(View.GONE);
			// Relies on initMap, called above, having set baiduMap. The marker stays on the
			// starting point because this mode registers no status listener.
			addCenterMarker();
		}
        
    }
    
    /**
     * 初始化地图
     */
	private void initMap() {
		
		baiduMap = mapView.getMap();
		
		if(isEdit) {
			// Only edit mode reacts to panning; without this listener the center is geocoded once,
			// from onCreate.
			baiduMap.setOnMapStatusChangeListener(mapStatusListener);
		}
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		// 显示定位小蓝点
		if (lastLocation != null) {
			MyLocationData data = new MyLocationData.Builder()
					.accuracy(lastLocation.getRadius())
					.direction(0)
					.latitude(lastLocation.getLatitude())
					.longitude(lastLocation.getLongitude())
					.build();
			baiduMap.setMyLocationData(data);
		}

		// Opens at zoom level 15 on the chosen start point.
		MapStatusUpdate mStateUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(centerLatLng).zoom(15).build());
		baiduMap.setMapStatus(mStateUpdate);
		
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		// Kept in a field so onDestroy can unregister it.
		sdkReceiver = new SDKReceiver();
		registerReceiver(sdkReceiver, iFilter);
	}
	
	private void addCenterMarker() {

		// 构建MarkerOption，用于在地图上添加Marker
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(centerIconRes);
		MarkerOptions option = new MarkerOptions().position(centerLatLng).icon(
				bitmap);

		// 在地图上添加Marker，并显示
		baiduMap.addOverlay(option);
	}
    
	private void bindClickListeners() {
		backView.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		locateButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		if (view == backView) {
			// 返回
			finish();
		} else if(view == locateButton) {
			//定位
			lastLocation = session.getLastLocation();
			if (lastLocation != null) {
				MapStatusUpdate update = MapStatusUpdateFactory
						.newLatLng(new LatLng(
								lastLocation.getLatitude(), lastLocation
								.getLongitude()));
				baiduMap.animateMapStatus(update);
			}
			((CustomApplication) getApplicationContext()).getLocationUtil().requestLocation();
		} else if(view == searchLayout) {
			//跳转到搜索
			Intent searchIntent = new Intent(this, SearchPointActivity.class);
			// The search screen must reply with a resultCode equal to searchType for
			// onActivityResult to accept it.
			searchIntent.putExtra("searchType", searchType);
			//requestCode与searchType相同
			startActivityForResult(searchIntent, searchType);
		}
	}
    
	/**
	 * 刷新地址列表
	 * 
	 * @param poiList
	 *            地址数列表
	 */
	private void showPoiList(List<PoiInfo> poiList) {
		List<SearchPointModel> modelList = new ArrayList<SearchPointModel>();
		if (poiList != null) {
    		SearchPointModel pointModel = null;
			for (int i = 0, len = poiList.size(); i < len; i++) {
				PoiInfo poi = poiList.get(i);
				pointModel = new SearchPointModel();
				pointModel.setAddress(poi.address);
				pointModel.setName(poi.name);
				pointModel.setCity(poi.city);
				// Rows in the current city get the district, others their own city. With
				// currentCity 北京市 and district 顺义区, a POI in 北京市 gets area 顺义区 and one in 天津市 gets
				// 天津市. The geocoder listener sets both fields before calling here.
				if(TextUtils.equals(poi.city, currentCity)) {
					pointModel.setArea(district);
				} else {
					pointModel.setArea(poi.city);
				}
				pointModel.setLocationStr(poi.location.latitude + "," + poi.location.longitude);
				modelList.add(pointModel);
			}
		}
		// A null poiList yields an empty list, which replaces any rows from the previous center.
		addressAdapter.setItems(modelList);
	}
	
	BaiduMap.OnMapStatusChangeListener mapStatusListener = new BaiduMap.OnMapStatusChangeListener()
	{
		public void onMapStatusChangeStart(MapStatus status)
		{
			//开始拖动隐藏popAddressView
			popAddressView.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onMapStatusChange(MapStatus status)
		{
			;
		}

		public void onMapStatusChangeFinish(MapStatus status)
		{
			// The loading view stands in until geoCoderListener hides it and shows the description
			// and detail views again.
			popAddressView.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
			poiDescView.setVisibility(View.GONE);
			poiDetailView.setVisibility(View.GONE);
			// The new center is stored before the request; on success the listener replaces it
			// with the geocoder's location.
			centerLatLng = status.target;
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
					.location(centerLatLng));
		}
	};
	
	OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
		
		@Override
		public void onGetGeoCodeResult(GeoCodeResult arg0) {
			;
		}
		
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			ReverseGeoCodeResult.AddressComponent address = result.getAddressDetail();
			// A null address detail is treated as failure. The detail view stays hidden from
			// onMapStatusChangeFinish, and only the error text shows.
			if (address == null) {
				//反地理编码失败
				loadingLayout.setVisibility(View.GONE);
            	poiDescView.setText("获取地理信息失败");
            	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            	// Margins are in pixels: 15 on the left and right, 5 on the top and bottom.
            	layoutParams.setMargins(15, 5, 15, 5); 
            	poiDescView.setLayoutParams(layoutParams);
            	poiDescView.setVisibility(View.VISIBLE);
			} else {
				List<PoiInfo> poiList = result.getPoiList();
				//区域area
				district = address.district;
				currentCity = address.city;
				//刷新地址列表
				showPoiList(poiList);
				//标题poiName
				String poiName = null;
				// The title is the first POI's name. With no POIs it is an AddressUtil-formatted
				// address when a last location is known, and otherwise the geocoder's plain
				// address.
				if(poiList != null && !poiList.isEmpty()) {
					poiName = poiList.get(0).name;
				} else {
					lastLocation = session.getLastLocation();
					if(lastLocation == null){
						poiName=result.getAddress() ;	
					}else{
						poiName=AddressUtil.formatAddress(address, lastLocation);									
					}

				}
				if (TextUtils.isEmpty(poiName)) {
					poiDescView.setVisibility(View.GONE);
				} else {
					poiDescView.setVisibility(View.VISIBLE);
	            	poiDescView.setText(poiName);
				}
				centerLatLng = result.getLocation();
				// Joined with no separators, for example 北京市 + 顺义区 + street + number.
				fullAddress = currentCity + district + address.street + address.streetNumber;
				poiDetailView.setText(fullAddress);
				
				loadingLayout.setVisibility(View.GONE);
				poiDetailView.setVisibility(View.VISIBLE);
				popAddressView.setVisibility(View.VISIBLE);
				
				LogUtil.debug("HCDebug", "----SetPoint-----area:" + district + ",lat:" + centerLatLng);
			}
		}
	};
	
    private class Adapter extends CommonListAdapter {
    	private LayoutInflater inflater = null;
    	private HolderView holder = null;

    	public Adapter(Context context) {
    		inflater = LayoutInflater.from(context);
    	}

    	@Override
    	public View getItemView(int position, View convertView, ViewGroup group) {
    		
    		// A recycled view without a holder tag is inflated afresh rather than cast.
    		if (convertView == null || convertView.getTag() == null) {
    			holder = new HolderView();
    			convertView = inflater.inflate(R.layout.item_search_point_view, null);
    			holder.nameView = (TextView) convertView.findViewById(R.id.tv_point_name);
    			holder.addressView = (TextView) convertView.findViewById(R.id.tv_point_addr);
    			holder.choiceView = (ImageView) convertView.findViewById(R.id.iv_choice);
    			convertView.setTag(holder);
    		} else {
    			holder = (HolderView) convertView.getTag();
    		}
    		
    		SearchPointModel pointModel = (SearchPointModel) items.get(position);
    		
    		//name
    		holder.nameView.setText(pointModel.getName());
    		//address
    		holder.addressView.setText(pointModel.getAddress()==null||pointModel.getAddress().contains("null")?"":pointModel.getAddress());
    		//点击
    		convertView.setOnClickListener(new Listener(pointModel));
    		return convertView;
    	}

    	private class HolderView {
    		/**
    		 * 名称
    		 */
    		private TextView nameView;
    		
    		/**
    		 * 地址
    		 */
    		private TextView addressView;
    		
    		/**
    		 * 选中标志
    		 */
    		private ImageView choiceView;
    	}
    }
    
    /**
     * Returns the tapped POI to the caller and closes this screen.
     */
    private class Listener implements View.OnClickListener {
    	
    	/**
    	 * 具体点数据
    	 */
    	private SearchPointModel pointModel = null;
    	
    	public Listener(SearchPointModel model) {
    		pointModel = model;
    	}
    	
    	@Override
    	public void onClick(View v) {
    		
    		String address = pointModel.getAddress();
    		String location = pointModel.getLocation().latitude + "," + pointModel.getLocation().longitude;
    		
    		//返回数据
    		Intent result = new Intent();
    		// The "lat" extra is "latitude,longitude" and "address" holds the POI name. "area"
    		// comes from showPoiList, and "detailAddress" holds the street address.
    		result.putExtra("lat", location);
    		result.putExtra("address", pointModel.getName());
    		result.putExtra("area", pointModel.getArea());
    		result.putExtra("detailAddress", address);
    		setResult(RESULT_OK, result);
    		finish();
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Both codes must equal searchType. With searchType 3, a reply with resultCode RESULT_OK
    	// is ignored and this screen stays open. An accepted reply's data is forwarded unchanged
    	// as RESULT_OK.
    	if (requestCode == searchType && resultCode == searchType) {
    		// 返回地址信息
    		setResult(RESULT_OK, data);
    		finish();
    	}
    }
    
    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            Log.d(TAG, "action: " + s);
			// Compares against the two action strings registered in initMap; any other action is
			// only logged.
			if (s.equals("permission check error")) {
				Toast.makeText(getApplicationContext(), 
						"key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置", 
						Toast.LENGTH_LONG).show();
			} else if (s.equals("network error")) {
				Toast.makeText(getApplicationContext(),"网络出错", 
						Toast.LENGTH_LONG).show();
			}
        }
    }

    /**
     * Set in initMap and released in onDestroy.
     */
    private SDKReceiver sdkReceiver;
}
