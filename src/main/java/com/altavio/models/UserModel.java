/*
 * Holds one user's profile: identity, photos, car, location, activity counters and labels. Most
 * setters take a String, so numbers, coordinates, lists, maps and nested models arrive as text and
 * are parsed here, through StringUtil helpers or org.json. The nested values become
 * ActivitiesModel, CarModel, LastBlogImagesModel and MemberUserExtension objects, each filled
 * through its own setDatas. Photo sizes are kept in userPhotoMap, which setUserPhotoCompression
 * fills and getUserAvatar reads, falling back to userPhoto when a size is missing. Two instances
 * are equal when their id strings match, and hashCode is derived from the same id.
 */
package com.altavio.models;

import android.text.TextUtils;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户model类
 */
public class UserModel extends AbsModel implements Serializable {

    /**
     * Fixed version id, so a serialized instance still loads after members of this class change.
     */
    private static final long serialVersionUID = 8329463140734984993L;
    /**
     * 用户积分
     */
    private int userScore = 0;

    private String fullName = "";
    private String key = "";
    private String relationType = "";
    private String userPhoto = "";
    private String sign = "";
    private String loginName = "";
    private String gender = "";
    private String age = "";
    private String area = "";
    private String carPhoto = "";
    private String mobile = "";
    private String registerDate = "";
    private String userName = "";
    private String id = "";
    private String salary = "";
    private String currentAddress = "";

    /**
     * The three counters below are ints, but their setters take text and convert it with
     * StringUtil.parseIntSafe.
     */
    private int datingSuccessCount;
    private int activityCount;
    private String timeDistance = "";

    private int activityFavoriteCount;
    private String vistorCount;

    /**
     * Stored as a long; setMyInfoTime parses it from text with StringUtil.parseLongSafe.
     */
    private long myInfoTime;

    private String token = "";
    private String lastestPhotos = "";
    private String constellation = "";
    private String emotionalState = "";
    private String occupation = "";
    private String userLanguage = "";
    private String birthday = "";

    /**
     * Stays null until setLastestBlogImages runs; the getter hides the null from callers.
     */
    private ArrayList<LastBlogImagesModel> lastestBlogImages;
    private MemberUserExtension memberUserExtension;

    private double longitude;

    private double latitude;

    private String distance = "";

    private String perfect = "";

    private List<String> impressionLabel;
    private List<String> impressionLabel2;

    private String activityTotal;
    private String carAuditStatus;
    private String myInterest;
    private String myMusic;
    private String myFood;

    public String getPerfect() {
        return perfect;
    }

    public void setPerfect(String perfect) {
        this.perfect = perfect;
    }

    public String getActivityTotal() {
        return activityTotal;
    }

    public void setActivityTotal(String activityTotal) {
        this.activityTotal = activityTotal;
    }

    public String getCarAuditStatus() {
        return carAuditStatus;
    }

    public void setCarAuditStatus(String carAuditStatus) {
        this.carAuditStatus = carAuditStatus;
    }


    public String getMyInterest() {
        return myInterest;
    }

    public void setMyInterest(String myInterest) {
        this.myInterest = myInterest;
    }

    public String getMyMusic() {
        return myMusic;
    }

    public void setMyMusic(String myMusic) {
        this.myMusic = myMusic;
    }

    public String getMyFood() {
        return myFood;
    }

    public void setMyFood(String myFood) {
        this.myFood = myFood;
    }

    public int getDatingSuccessCount() {
        return datingSuccessCount;
    }

    public void setDatingSuccessCount(String value) {
        this.datingSuccessCount = StringUtil.parseIntSafe(value);
    }

    public int getActivityCount() {
        return activityCount;
    }

    public void setActivityCount(String value) {
        this.activityCount = StringUtil.parseIntSafe(value);
    }

    public String getTimeDistance() {
        return timeDistance;
    }

    public void setTimeDistance(String timeDistance) {
        this.timeDistance = timeDistance;
    }

    public int getActivityFavoriteCount() {
        return activityFavoriteCount;
    }

    public void setActivityFavoriteCount(String value) {
        this.activityFavoriteCount = StringUtil.parseIntSafe(value);
    }

    public String getVistorCount() {
        return vistorCount;
    }

    public void setVistorCount(String vistorCount) {
        this.vistorCount = vistorCount;
    }

    public long getMyInfoTime() {
        return myInfoTime;
    }

    public void setMyInfoTime(String value) {
        this.myInfoTime = StringUtil.parseLongSafe(value);
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    private String favorite;
    private String label = "";

    private CarModel myCar;

    /**
     * Replaces any earlier extension with a new one built from the given text by its setDatas, so
     * nothing carries over from a previous call.
     */
    public void setMemberUserExtension(String value) {
        this.memberUserExtension = new MemberUserExtension();
        this.memberUserExtension.setDatas(value);
    }

    public MemberUserExtension getMemberUserExtension() {
        // Created lazily, so callers get an extension whose pointCount is 0 before any data was
        // set.
        if (this.memberUserExtension == null) {
            this.memberUserExtension = new MemberUserExtension();
        }

        return this.memberUserExtension;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    private ActivitiesModel lastestDating;

    public ActivitiesModel getLastestDating() {
        return lastestDating;
    }

    /**
     * Each call builds a new ActivitiesModel and lets its setDatas parse the text.
     */
    public void setLastestDating(String value) {
        this.lastestDating = new ActivitiesModel();
        this.lastestDating.setDatas(value);
    }

    public CarModel getMyCar() {
        return this.myCar;
    }

    /**
     * Each call replaces the car with a new CarModel filled by setDatas from the given text.
     */
    public void setMyCar(String value) {
        this.myCar = new CarModel();
        this.myCar.setDatas(value);
    }

    public ArrayList<LastBlogImagesModel> getLastestBlogImages() {
        // When the setter has never run, a new empty list is returned but not stored, so anything
        // added to it is lost.
        return this.lastestBlogImages == null ? new ArrayList<LastBlogImagesModel>() : this.lastestBlogImages;
    }

    public void setLastestBlogImages(String value) {
        // The list is reset first, so empty input, a JSON array that fails to parse, or a failing
        // element leaves an empty or shorter list rather than stale entries.
        this.lastestBlogImages = new ArrayList<LastBlogImagesModel>();
        if (StringUtil.isEmpty(value)) {
            return;
        }

        JSONArray json = null;
        try {
            json = new JSONArray(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                LastBlogImagesModel item = new LastBlogImagesModel();
                try {
                    // If element i is not a JSON object, getJSONObject throws before the add, so
                    // that element is skipped and the loop goes on.
                    item.setDatas(json.getJSONObject(i));
                    this.lastestBlogImages.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //纬度
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        // Coordinates arrive as text and are stored as doubles through StringUtil.parseDoubleSafe.
        this.latitude = StringUtil.parseDoubleSafe(latitude);
    }

    //经度
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = StringUtil.parseDoubleSafe(longitude);
    }


    /**
     * 汽车名称
     */
    private String carName;

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    /**
     * 车主所在城市
     */
    private String carLocation;

    public String getCarLocation() {
        return carLocation;
    }

    public void setCarLocation(String carLocation) {
        this.carLocation = carLocation;
    }

    /**
     * 车辆颜色
     */
    private String carColor;

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    /**
     * 车牌号
     */
    private String carNumber;

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    /**
     * 星座名称
     */
    private String constellationName;

    public String getConstellationName() {
        return constellationName;
    }

    public void setConstellationName(String constellationName) {
        this.constellationName = constellationName;
    }

    /**
     * 修改时间
     */
    private String lastModified;

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * 公开手机
     */
    private String openMyPhone;

    public String getOpenMyPhone() {
        return openMyPhone;
    }

    public void setOpenMyPhone(String openMyPhone) {
        this.openMyPhone = openMyPhone;
    }

    public int getUserScore() {
        return userScore;
    }

    /**
     * 设置 乘客评分
     * @param value
     */
    public void setUserScore(String value) {
        try {
            // Scales the score by ten and floors it: "4.56" gives 45.6, stored as 45; "-0.25"
            // gives -2.5, floored to -3. Any exception resets the score to 0.
            this.userScore = (int) Math.floor(StringUtil.parseDoubleSafe(value) * 10);
        } catch (Exception e) {
            this.userScore = 0;
        }
    }


    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * 搭顺风车次数 作为司机
     */
    private String carSharingCountByDriver = "";

    public String getCarSharingCountByDriver() {
        return carSharingCountByDriver;
    }

    public void setCarSharingCountByDriver(String carSharingCountByDriver) {
        this.carSharingCountByDriver = carSharingCountByDriver;
    }

    /**
     * 搭顺风车次数 作为乘客
     */
    private String carSharingCountByPassenger = "";

    public String getCarSharingCountByPassenger() {
        return carSharingCountByPassenger;
    }

    public void setCarSharingCountByPassenger(String carSharingCountByPassenger) {
        this.carSharingCountByPassenger = carSharingCountByPassenger;
    }

    /**
     * 搭顺风车次数 总
     */
    private String carSharingCount = "";

    public String getCarSharingCount() {
        return carSharingCount;
    }

    public void setCarSharingCount(String carSharingCount) {
        this.carSharingCount = carSharingCount;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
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

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCarPhoto() {
        return carPhoto;
    }

    public void setCarPhoto(String carPhoto) {
        this.carPhoto = carPhoto;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getUserName() {
        // Falls back to fullName when userName is null or empty, so a user with only fullName set
        // still shows a name.
        return TextUtils.isEmpty(this.userName) ? this.fullName : this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLastestPhotos() {
        return lastestPhotos;
    }

    public void setLastestPhotos(String lastestPhotos) {
        this.lastestPhotos = lastestPhotos;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getEmotionalState() {
        return emotionalState;
    }

    public void setEmotionalState(String emotionalState) {
        this.emotionalState = emotionalState;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }


    public String getUserLanguage() {
        return userLanguage;
    }

    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Shared by setUserPhotoCompression, getUserPhotoCompression and getUserAvatar; null until one
     * of the first two runs.
     */
    private Map<String, String> userPhotoMap = null;

    public Map<String, String> getUserPhotoCompression() {
        // Created lazily, so the caller always gets a map; later calls return and share the same
        // map.
        if (this.userPhotoMap == null) {
            this.userPhotoMap = new HashMap<String, String>();
        }

        return this.userPhotoMap;
    }

    public void setUserPhotoCompression(String json) {
        // Starts a new map on every call, so keys from an earlier call never survive; empty input
        // leaves it empty.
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
            // Copies every key of the JSON object as a size name with its value; a key whose value
            // getString rejects is logged and skipped.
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

    private List<HashMap<String, String>> lastestPhotoList = null;

    /**
     * Lazily creates and stores an empty list, so unlike getLastestBlogImages, entries added by
     * the caller stay.
     */
    public List<HashMap<String, String>> getLastestPhotoList() {
        if (this.lastestPhotoList == null) {
            this.lastestPhotoList = new ArrayList<HashMap<String, String>>();
        }

        return this.lastestPhotoList;
    }

    public void setLastestPhotoList(String json) {
        // Reset on each call; empty or unparsable input leaves the list empty.
        this.lastestPhotoList = new ArrayList<HashMap<String, String>>();
        if (StringUtil.isEmpty(json)) {
            return;
        }

        JSONArray array = null;
        try {
            array = new JSONArray(json);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    HashMap<String, String> item = new HashMap<String, String>();

                    // Each element must be an object with both "compression" and "original"; if
                    // either is missing getString throws and the element is skipped. For example
                    // [{"compression":"a","original":"b"},{"original":"c"}] yields one map.
                    JSONObject jsonItem = array.getJSONObject(i);
                    String compression = jsonItem.getString("compression");
                    String original = jsonItem.getString("original");

                    item.put("compression", compression);
                    item.put("original", original);
                    this.lastestPhotoList.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String imToken;

    public String getImToken() {
        return this.imToken;
    }

    public void setImToken(String value) {
        this.imToken = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Only the id string is compared; all other fields are ignored, matching hashCode below.
        return (o instanceof UserModel) && this.id.equals(((UserModel) o).getId());
    }

    @Override
    public int hashCode() {
        // Built from id alone, so two users with equal ids land in the same hash bucket as equals
        // requires.
        return this.id == null ? 0 : this.id.hashCode();
    }

    public String getUserAvatar(String size) {
        // Looks up the given size key in userPhotoMap. If that map was never created, or the key's
        // entry is null or empty, the plain userPhoto is returned instead.
        String avatar;

        if (this.userPhotoMap != null) {
            avatar = this.userPhotoMap.get(size);
            if (TextUtils.isEmpty(avatar)) {
                avatar = this.getUserPhoto();
            }
        } else {
            avatar = this.getUserPhoto();
        }

        return avatar;
    }

    public List<String> getImpressionLabel() {
        return impressionLabel;
    }

    public void setImpressionLabel(String value) {
        // Splits on commas, and String.split drops trailing empty parts: "a,b," gives [a, b],
        // while "" gives one empty label.
        String[] impressionLabel = value.split(",");
        this.impressionLabel = new ArrayList<String>(impressionLabel.length);
        Collections.addAll(this.impressionLabel, impressionLabel);
    }

    public List<String> getImpressionLabel2() {
        return impressionLabel2;
    }

    public void setImpressionLabel2(String value) {
        // Same comma split as setImpressionLabel, stored in a separate list.
        String[] impressionLabel2 = value.split(",");
        this.impressionLabel2 = new ArrayList<String>(impressionLabel2.length);
        Collections.addAll(this.impressionLabel2, impressionLabel2);
    }

    /**
     * Starts as "0" rather than "" like most other text fields.
     */
    private String rideCount = "0";

    public String getRideCount() {
        return rideCount;
    }

    public void setRideCount(String rideCount) {
        this.rideCount = rideCount;
    }

    /**
     * Inner, non-static class, so each instance also holds a reference to the UserModel that
     * created it.
     */
    public class MemberUserExtension extends AbsModel implements Serializable {
        private static final long serialVersionUID = 1L;
        public int pointCount;

        public void setPointCount(String value) {
            // The points value arrives as text and is converted with StringUtil.parseIntSafe.
            this.pointCount = StringUtil.parseIntSafe(value);
        }
    }

}
