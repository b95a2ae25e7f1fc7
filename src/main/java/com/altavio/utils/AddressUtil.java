/*
 * Builds display text for addresses. The two split helpers cut a stored "name,area" string at its
 * last comma. Both address formatters share join, which concatenates city, district, street and
 * number with no separators and leaves the city out when it equals the reference city.
 */
package com.altavio.utils;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 地址文字: 服务器存的地址是 "名称,区域"; 与参照位置同城时省去城市名
 */
public class AddressUtil {

	public static String getAddressName(String nameAndArea) {
		// Uses the last comma so a name containing commas stays whole: "A,B,Haidian" gives the
		// name "A,B" and the area "Haidian".
		int index = nameAndArea.lastIndexOf(',');
		return index < 0 ? nameAndArea : nameAndArea.substring(0, index);
	}

	public static String getArea(String nameAndArea) {
		int index = nameAndArea.lastIndexOf(',');
		return index < 0 ? "" : nameAndArea.substring(index + 1);
	}

	/** location 的地址文字, 与 reference 同城时不带城市 */
	public static String getAddress(BDLocation location, BDLocation reference) {
		// A null reference gives a null reference city, so the city is included whenever location
		// has one.
		String text = join(location.getCity(), reference == null ? null : reference.getCity(),
				location.getDistrict(), location.getStreet(), location.getStreetNumber());
		// When every part is empty, falls back to the full address string with "中国" removed.
		if (TextUtils.isEmpty(text) && location.getAddrStr() != null) {
			text = location.getAddrStr().replace("中国", "");
		}
		return text;
	}

	/** 反地理编码结果的地址文字, 与 reference 同城时不带城市 */
	public static String formatAddress(ReverseGeoCodeResult.AddressComponent address, BDLocation reference) {
		return join(address.city, reference == null ? null : reference.getCity(),
				address.district, address.street, address.streetNumber);
	}

	private static String join(String city, String referenceCity, String district, String street, String number) {
		StringBuilder text = new StringBuilder();
		// TextUtils.equals treats two nulls as equal, and in that case append would skip the null
		// city anyway.
		if (!TextUtils.equals(city, referenceCity)) {
			append(text, city);
		}
		append(text, district);
		append(text, street);
		append(text, number);
		return text.toString();
	}

	private static void append(StringBuilder text, String part) {
		if (!TextUtils.isEmpty(part)) {
			text.append(part);
		}
	}
}
