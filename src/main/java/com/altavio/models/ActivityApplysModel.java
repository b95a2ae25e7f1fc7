/*
 * Holds one applicant to an activity as plain string fields, plus a map of compressed photo URLs
 * keyed by size. Every field except the photo map is set and read directly. The map is rebuilt
 * from a JSON object string by setUserPhotoMap.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动报名者: userGender "1" 为男, userPhotoMap 按尺寸存压缩头像
 */
public class ActivityApplysModel extends AbsModel {

    private String userId;
    private String userName;
    private String userGender;
    private String userPhoto;
    private String applyDate;
    /**
     * Starts empty, and setUserPhotoMap always assigns a new map, so getUserPhotoMap never returns
     * null.
     */
    private Map<String, String> userPhotoMap = new HashMap<String, String>();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public Map<String, String> getUserPhotoMap() {
        return userPhotoMap;
    }

    public void setUserPhotoMap(String json) {
        // Replaces the map rather than merging into it, so old entries are dropped even if parsing
        // then fails.
        userPhotoMap = new HashMap<String, String>();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each key becomes a map key with its value read as a string; for example
                // {"100_100":"a.jpg"} gives one entry, 100_100 -> a.jpg.
                userPhotoMap.put(key, obj.getString(key));
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and entries read before the error stay in the map.
            e.printStackTrace();
        }
    }
}
