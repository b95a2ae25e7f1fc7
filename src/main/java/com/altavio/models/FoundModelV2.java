/*
 * Holds four parsed collections from one response: up to five member users, every official
 * activity, up to three nearby activities, and an array of activity type strings. Each list setter
 * takes raw JSON text, assigns a new list first, then builds one model per array element through
 * that model's setDatas. Malformed JSON is printed, not thrown, and leaves the list empty rather
 * than null; the type array is instead left as it was.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundModelV2 extends AbsModel {
    // 最多5个会员用户
    private ArrayList<UserModel> memberUser;

    public ArrayList<UserModel> getMemberUser() {
        return memberUser;
    }

    /**
     * Resetting the list before any check means the getter returns an empty list, not null, after
     * empty or malformed input. Only the first five elements are read: an eight-user array yields
     * five models, a three-user array yields three.
     */
    public void setMemberUser(String jsons) {
        memberUser = new ArrayList<UserModel>(5);
        if (StringUtil.isEmpty(jsons)) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsons);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == jsonArray) {
            return;
        }
        int len = Math.min(jsonArray.length(), 5);
        for (int i = 0; i < len; i++) {
            UserModel userModel = new UserModel();
            userModel.setDatas(jsonArray.optJSONObject(i));
            memberUser.add(userModel);
        }
    }

    // 官方活动
    private ArrayList<ActivitiesModel> activityOfficial;

    public ArrayList<ActivitiesModel> getActivityOfficial() {
        return activityOfficial;
    }

    /**
     * Same steps as setMemberUser but with no cap, so every array element becomes an
     * ActivitiesModel.
     */
    public void setActivityOfficial(String jsons) {
        activityOfficial = new ArrayList<ActivitiesModel>();
        if (StringUtil.isEmpty(jsons)) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsons);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == jsonArray) {
            return;
        }
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            ActivitiesModel activitiesModel = new ActivitiesModel();
            activitiesModel.setDatas(jsonArray.optJSONObject(i));
            activityOfficial.add(activitiesModel);
        }

    }

    // 最多3个附近的活动
    private ArrayList<ActivitiesModel> activityAround;

    public ArrayList<ActivitiesModel> getActivityAround() {
        return activityAround;
    }

    public void setActivityAround(String jsons) {
        activityAround = new ArrayList<ActivitiesModel>(3);
        if (StringUtil.isEmpty(jsons)) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsons);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == jsonArray) {
            return;
        }
        // Capped at three: a five-element array yields its first three activities, in array order.
        int len = Math.min(jsonArray.length(), 3);

        for (int i = 0; i < len; i++) {
            ActivitiesModel activitiesModel = new ActivitiesModel();
            activitiesModel.setDatas(jsonArray.optJSONObject(i));
            activityAround.add(activitiesModel);
        }
    }

    // 活动分类
    private String[] activityType;

    public String[] getActivityType() {
        return activityType;
    }

    /**
     * Expects a JSON object whose keys are the indexes "0", "1", and so on, and copies their
     * values in index order. The array size is the key count, so {"0":"a","2":"c"} gives length 2
     * and ["a", ""]: optString returns an empty string for the absent key "1", and key "2" is
     * never read. Empty or malformed input returns before assignment.
     */
    public void setActivityType(String jsons) {
        if (StringUtil.isEmpty(jsons)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsons);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == jsonObject) {
            return;
        }
        int len = jsonObject.length();
        activityType = new String[len];

        for (int i = 0; i < len; i++) {
            activityType[i] = jsonObject.optString("" + i);
        }

    }

}
