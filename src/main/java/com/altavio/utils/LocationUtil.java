/*
 * Wraps the Baidu location client and the device orientation sensor so one object tracks position,
 * heading and the map's my-location marker. The constructor registers a listener and starts the
 * client at once. Each fix that carries an address is stored on the application object and, once
 * bindMap has supplied a map, drawn with the latest sensor heading. Orientation events redraw the
 * marker in place with the new heading, reusing the map's last position. stopLocating(true)
 * unregisters the listener, and resumeRequestLocation registers a fresh one before requesting a
 * fix.
 */
package com.altavio.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.altavio.components.CustomApplication;

public class LocationUtil implements SensorEventListener {
	RadioGroup.OnCheckedChangeListener checkedListener = null;
	// 方向传感器相关
	private SensorManager sensorManager = null; // 传感器管理
	private Sensor sensor = null; // 方向传感器
	private float direction; // 当前方向
	private Context context = null; // 应用上下文对象
	LocationClient locationClient; // 百度定位客户端
	private BDLocationListener locationListener; // 百度定位回调
	private Vibrator vibrator = null; // 振动器
	private NotifyLister notifyListener = null; // 位置提醒监听

	/**
	 * When false, the first fix with an address stops the client, so a one-shot request ends after
	 * one usable result; stopLocating resets it to false.
	 */
	private boolean continuous = false; // 是否持续定位
	/**
	 * Set by stopLocating(true) once the location listener is unregistered; resumeRequestLocation
	 * checks it to know a new listener must be registered.
	 */
	private boolean destroyed;
	/**
	 * Epoch milliseconds of the last call to requestLocationThrottled, whether or not that call
	 * went through; it starts at 0, so the first call is never throttled.
	 */
	private long lastRequestTime = 0; // 记录上一次请求时间

	BaiduMap baiduMap;

	public LocationUtil(Context context) {
		this.context = context;
		this.vibrator = (Vibrator) this.context
				.getSystemService(Context.VIBRATOR_SERVICE);
		this.sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// TYPE_ORIENTATION reports azimuth in values[0], which onSensorChanged takes as the marker
		// heading; the listener for it is only registered later, in bindMap.
		this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		// 实例化百度定位
		locationClient = new LocationClient(this.context.getApplicationContext());
		locationListener = new MyLocationListenner();
		locationClient.registerLocationListener(locationListener);
		// Options are applied before start, so the first scan already uses the 5-second interval
		// and address lookup.
		this.setLocationOption(); // 设置定位参数
		locationClient.start(); // 开始百度定位

	}

	/**
	 * 绑定百度地图并初始化
	 * 
	 * @param baiduMap
	 */
	public void bindMap(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
		// A null map only clears the binding; the sensor is then not registered, so direction
		// keeps its last value.
		if (baiduMap != null) {
			baiduMap.setMyLocationEnabled(true);
			baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true, null));
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes without an address are dropped whole: they neither stop the client, nor update
			// the application, nor move the map marker.
			if (location == null || !location.hasAddr()) {
				return;
			}
			// In one-shot mode the client is stopped before the result is stored, so no further
			// 5-second scans arrive.
			if (!continuous && location.hasAddr()) {
				locationClient.stop();
			}
			L.info("定位成功,地址为=====>" + location.getAddrStr() + "，是否有地址："
					+ location.hasAddr());
			if (location.hasAddr()) {
				((CustomApplication) context.getApplicationContext()).setLocation(location);
			}

			if (baiduMap != null) {
				try {
					// The marker takes its position from this fix but its heading from the last
					// sensor event stored in direction.
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(location.getRadius()).direction(direction) // 陀螺仪，改变图标方向
							.latitude(location.getLatitude())
							.longitude(location.getLongitude()).build(); // 将位置信息填充到图标
					baiduMap.setMyLocationData(locData);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Vibrates for 1000 ms on each notification.
	 */
	class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {
			vibrator.vibrate(1000);
		}
	}

	/**
	 * Passing true also unregisters the location listener, so no fixes are delivered until
	 * resumeRequestLocation registers a new one; false only pauses the client and the sensor.
	 */
	public void stopLocating(boolean isDestroy) {
		this.continuous = false;
		locationClient.stop();

		sensorManager.unregisterListener(this); // 取消注册传感器监听
		if (isDestroy) {
			this.destroyed = isDestroy;
			locationClient.unRegisterLocationListener(locationListener);
		}
	}

	/**
	 * 开始定位
	 */
	public void startLocating() {
		locationClient.start();
	}

	/**
	 * 设置定位的相关信息
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setProdName("通过GPS定位我当前的位置"); // 设置产品线名称,地址信息，必须设置
		option.setOpenGps(true);// 是否打开gps进行定位
		// A non-zero span makes the client repeat fixes every 5000 ms while started; one-shot mode
		// cuts this off at the first addressed fix.
		option.setScanSpan(5000); // 设置定时定位的时间间隔。单位毫秒
		// bd09ll is Baidu's latitude/longitude system, matching the map the fixes are drawn on.
		option.setCoorType("bd09ll");
		option.setPriority(1);
		locationClient.setLocOption(option);
	}

	/**
	 * 方向传感器回调 由方向传感器感知到位置信息后在地图上绘制，因onGetLocation已经绘制过一次了，所以在地图上绘制此地图
	 * 
	 * @param event
	 *            方向传感器传感器事件信息
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// 获取当前的方向位置信息
		direction = event.values[0];
		// The null check skips the redraw while the map has no location data yet; the heading is
		// still kept in direction for the next fix.
		if (this.baiduMap != null && this.baiduMap.getLocationData() != null) {
			MyLocationData locData = this.baiduMap.getLocationData();
			// 用新的方向重新生成定位数据
			MyLocationData data = new MyLocationData.Builder()
					.accuracy(locData.accuracy).direction(direction)
					.latitude(locData.latitude).longitude(locData.longitude)
					.build();
			this.baiduMap.setMyLocationData(data); // 绘制地图
		}
	}

	// 精度变化无需处理
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 请求定位 判断距离上一次定位是否已经过了30秒
	 */
	public void requestLocationThrottled() {
		long currentTime = System.currentTimeMillis(); // 获取当前系统时间
		// 判断距离上一次定位是否已经过了30秒
		if ((currentTime - lastRequestTime) < 30000) {
			lastRequestTime = currentTime;
			return;
		}
		locationClient.requestLocation(); // 向位置服务提供商提出定位要求
		lastRequestTime = currentTime; // 初始化上一次定位的时间
		LogUtil.debug("HCLocation", "正在定位…");
	}

	/**
	 * 请求定位(手动请求定位)
	 */
	public void resumeRequestLocation(boolean continuous) {
		LogUtil.debug("HCDebug", "LocationUtil----requestLocClick()---isDestroy="
				+ destroyed);
		// After stopLocating(true) the old listener is gone, so a new one is registered before the
		// client is used again.
		if (destroyed) {
			this.locationListener = new MyLocationListenner();
			locationClient.registerLocationListener(locationListener);
			this.destroyed = false;
		}
		this.continuous = continuous;
		// The client is started only if stopped, then a fix is requested either way, without the
		// 30-second throttle.
		if (!locationClient.isStarted()) {
			locationClient.start();
		}
		locationClient.requestLocation();
	}

	/**
	 * 格式化定位点之间的距离
	 * 
	 * @param start
	 *            起点
	 * @param end
	 *            终点
	 * @return 两点间距离
	 */
	public static String formatDistance(LatLng start, LatLng end) {
		// 获取两点之间的距离
		double distance = DistanceUtil.getDistance(start, end);
		// 判断距离1000米以上的单位km就是保留两位小数
		return distance >= 1000 ? String.format("%.2f", (distance / 1000))
				+ "km" : String.format("%.2f", distance) + "m";
	}

	/**
	 * Goes through the 30-second throttle rather than requesting directly; resumeRequestLocation
	 * is the unthrottled path.
	 */
	public void requestLocation() {
		requestLocationThrottled();
	}

	public void setRequestLocContinue(boolean continuous) {
		this.continuous = continuous;
	}

	public void stopLocate(boolean isDestroy) {
		stopLocating(isDestroy);
	}

	/** false stops locating; true starts it again. */
	public void setLocating(boolean locating) {
		// Starting only restarts the client; neither the sensor nor, after a destroying stop, the
		// location listener is registered again here.
		if (locating) {
			startLocating();
		} else {
			stopLocating(false);
		}
	}
}
