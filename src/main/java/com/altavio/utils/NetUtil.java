/*
 * Reports which of Wi-Fi and mobile data are available as one of four codes, also storing the
 * result in the shared static netType.
 */
package com.altavio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

/**
 * 网络工具类
 *
 */
public class NetUtil {

	/**
	 * The codes combine as bits: NET_WIFI_AND_MOBILE equals NET_MOBILE | NET_WIFI.
	 */
	public final static int NET_NONE = 0x00;// 无网络
	public final static int NET_MOBILE = 0x01;// 只有手机网络
	public final static int NET_WIFI = 0x02;// 只有WIFI
	public final static int NET_WIFI_AND_MOBILE = 0x03;// WIFI和手机网络都可用

	public static int netType = NET_NONE;

	/**
	 * 判断网络状态，0为没有网络，1为2G/3G网络，2为wifi网络，3为wifi和手机网络都可用
	 *
	 * @param context
	 * @return 0,1,2,3
	 */
	public static synchronized int getNetType(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		State wifiState = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		// A device without mobile network info gets UNKNOWN, which counts as unavailable.
		State mobileState = mobileInfo == null ? State.UNKNOWN : mobileInfo.getState();
		// CONNECTING counts as available just like CONNECTED, so a network still coming up is
		// already reported.
		if ((wifiState == State.CONNECTED || wifiState == State.CONNECTING)
				&& (mobileState == State.CONNECTED || mobileState == State.CONNECTING)) {
			netType = NET_WIFI_AND_MOBILE;
		} else if (wifiState == State.CONNECTED
				|| wifiState == State.CONNECTING) {
			netType = NET_WIFI;
		} else if (mobileState == State.CONNECTED
				|| mobileState == State.CONNECTING) {
			netType = NET_MOBILE;
		} else {
			netType = NET_NONE;
		}
		return netType;
	}
}
