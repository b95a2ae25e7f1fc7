/*
 * Holds a small public profile: name, photo, sign, occupation, company, interests, address,
 * website, activities and an advertisement text, all kept as plain strings with "" defaults. The
 * one parsed member is a map of photo sizes to values, filled from a JSON object by
 * setUserPhotoCompression and read through getUserPhotoCompression. lastestPhotoList is stored as
 * raw text here and is not parsed.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoCCModel extends AbsModel {

	//个人信息
	private String fullName = "";
	private String userPhoto = "";
	private String sign = "";
	private String lastestPhotoList = "";
	private String occupation = "";
	private String advertisement = "";
	public String getAdvertisement() {
		return advertisement;
	}

	public void setAdvertisement(String advertisement) {
		this.advertisement = advertisement;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getLastestPhotoList() {
		return lastestPhotoList;
	}

	public void setLastestPhotoList(String lastestPhotoList) {
		this.lastestPhotoList = lastestPhotoList;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	private String company = "";
	private String interest = "";
	private String often_address = "";
	private String website = "";
	private String activities = "";

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getOften_address() {
		return often_address;
	}

	public void setOften_address(String often_address) {
		this.often_address = often_address;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getActivities() {
		return activities;
	}

	public void setActivities(String activities) {
		this.activities = activities;
	}



	/**
	 * Null until setUserPhotoCompression or getUserPhotoCompression first runs; the getter then
	 * creates and stores an empty map.
	 */
	private Map<String, String> userPhotoMap = null;

	public Map<String, String> getUserPhotoCompression() {
		if (this.userPhotoMap == null) {
			this.userPhotoMap = new HashMap<String, String>();
		}

		return this.userPhotoMap;
	}

	public void setUserPhotoCompression(String json) {
		// Each call builds a new map, so nothing from an earlier call survives; empty input, or
		// text that is not a JSON object, leaves it empty.
		this.userPhotoMap = new HashMap<String, String>();
		if (StringUtil.isEmpty(json)) {
			return;
		}

		JSONObject map = null;
		try {
			map = new JSONObject(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if (map != null) {
			// Every key becomes a map entry with its getString value; a key whose value is
			// rejected is logged and left out, and the remaining keys still load.
			Iterator<String> keys = map.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				try {
					String value = map.getString(key);
					this.userPhotoMap.put(key, value);
				} catch (JSONException e) {
					LogUtil.e("ApplyModel", e.getMessage());
				}
			}
		}
	}


}
