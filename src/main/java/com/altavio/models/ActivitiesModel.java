/*
 * Holds one shuttle, carpool or dating listing as text fields plus parsed nested structures. Most
 * setters take a String even for numeric fields and convert it with StringUtil parse helpers, so
 * raw response values can be passed straight in while the getters return ints or floats. The
 * JSON-bearing setters parse their text into ApplyListModel entries, string maps, a UserModel
 * owner or a GroupModel. Parse errors in those setters are printed or logged rather than thrown.
 * The look list, image map and user photo map are replaced on each call, but setImagesCompression
 * appends to the list it already holds.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班车、拼车、约会所用Model
 */
public class ActivitiesModel extends AbsModel implements Serializable {

    /**
     * Serializing an instance also writes the nested owner, chatGroups and lookList objects, and
     * Java throws NotSerializableException if any object held at that time is not Serializable.
     */
    private static final long serialVersionUID = -3560638720275975538L;

    /**
     * These text fields start as empty strings, so they can be read before any setter runs; fields
     * declared further down without an initializer, such as distance, status and fee, start null.
     */
    private String id = "";
    private String subject = ""; //标题
    private String endAddress = "";
    private int type = 1;//1是班车、2是拼车 3是约会
    private int joinType = 1; //是否加入,0为我发起的，1为未参加，2为正在参加
    private int isCollection = 0;// 0 为未收藏，1为已收藏
    private String payTypes = ""; //付款方式
    private String endDetailAddress = "";
    private String endAddressLongitude = "";
    private String endAddressLatitude = "";
    private String startAddressLongitude = "";
    private String startAddressLatitude = "";
    /**
     * Filled only by setImagesCompression: one map per JSON object in the array, each mapping that
     * object's keys to their string values.
     */
    private List<Map<String, String>> imagesCompression = new ArrayList<>();
    private String imageSrc = "";
    private String loginName = "";
    private String userName = "";
    private String carPhoto = "";
    private String userGender = "";
    private String gender = "";
    private String userPhoto = "";
    private String userId = "";
    private String userAge = "";
    private String startTime = "";
    private String createdDate = "";
    /**
     * createDate and createdDate are separate fields with separate accessors, so setting one
     * leaves the other unchanged.
     */
    private String createDate = "";
    private String genders = "";
    private String days = "";
    private String number = "";
    private String startAddress = "";
    private String userSign = "";
    private String content = "";
    /**
     * Null until setUserPhotoCompression or getUserPhotoCompression runs; both create a map, so
     * the getter never returns null.
     */
    private Map<String, String> userPhotoMap = null;
    /**
     * Kept as text with a default of "0", unlike the int counters below that are parsed from text.
     */
    private String datingCount = "0";//约会人数
    /**
     * Null until setImage or getImage creates it.
     */
    private Map<String, String> image = null;//多个图片
    /**
     * Stays 0 until setTerminalDistance parses a value into it.
     */
    private float terminalDistance;// 用户当前位置距离目的地的距离
    private int lookCount;// 围观数量
    private int applyCount;// 申请人数
    private int commentCount; // 评论数量
    private String whoDrive;//谁准备开车 （M为我，N为别人, 当type为1时能返回，参数为“班”）
    /**
     * Null until setOwner builds it from JSON text.
     */
    private UserModel owner;
    /**
     * Kept as preformatted text, separate from the numeric terminalDistance.
     */
    private String distance; // 距离
    private String timeDistance; // 距离
    private boolean isShowingMore; // 是否应该显示更多车辆信息
    private String hasConfirm;// Y, N, I;
    private String hasApply;// Y,N
    private String status;// N,I,C,E,D;
    private String statusText;// 提示文字
    private String subtitle;// 标题下第一行提示文字;
    private String crowdfundingCount;// 当前众筹人数
    private String crowdfundingTotalAmount;// 当前众筹金额
    private String fee;// 总费用

    /**
     * Null until setLookList or getLookList creates it.
     */
    private List<ApplyListModel> lookList;// 围观者列表

    private String audio;// 声音二进制释义
    private int audioLength;// 语音长度
    private String feeDescription; // 最新费用

    private int freeRide;//是否免费0不免费 1免费,   一般列车类,必填,值为0或者1，表示是否免费0不免费1免费
    private int iconIndex;// 红色图标显示哪个车辆位置。1－4，如果为0，则不显示

    private int activityApplicants;// 参与活动人数
    /**
     * Stored as an int parsed from text by setIsChatGroupMember, and 0 until then.
     */
    private int isChatGroupMember;
    /**
     * Null until setChatGroups builds it from JSON text.
     */
    private GroupModel chatGroups;

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getCrowdfundingCount() {
        return crowdfundingCount;
    }

    public void setCrowdfundingCount(String crowdfundingCount) {
        this.crowdfundingCount = crowdfundingCount;
    }

    public String getCrowdfundingTotalAmount() {
        return crowdfundingTotalAmount;
    }

    public void setCrowdfundingTotalAmount(String crowdfundingTotalAmount) {
        this.crowdfundingTotalAmount = crowdfundingTotalAmount;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean isShowingMore() {
        return isShowingMore;
    }

    /**
     * Pairs with isShowingMore(); this flag is a plain boolean that no parsing touches.
     */
    public void setIsShowingMore(boolean isShowingMore) {
        this.isShowingMore = isShowingMore;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    /**
     * Takes text and stores the result of parseIntSafe, so a caller passes "2" and getIconIndex
     * returns 2; the other int counters and flags in this class use the same text-in, int-out
     * pattern.
     */
    public void setIconIndex(String iconIndex) {
        this.iconIndex = StringUtil.parseIntSafe(iconIndex);
    }

    public String getTimeDistance() {
        return timeDistance;
    }

    public void setTimeDistance(String timeDistance) {
        this.timeDistance = timeDistance;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(String audioLength) {
        this.audioLength = StringUtil.parseIntSafe(audioLength);
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public int getFreeRide() {
        return freeRide;
    }

    /**
     * For example "1" stores 1; nothing here limits the value to 0 or 1.
     */
    public void setFreeRide(String freeRide) {
        this.freeRide = StringUtil.parseIntSafe(freeRide);
    }

    public int getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(String isCollection) {
        this.isCollection = StringUtil.parseIntSafe(isCollection);
    }

    public int getJoinType() {
        return joinType;
    }

    /**
     * The field keeps its default of 1 until this setter runs.
     */
    public void setJoinType(String joinType) {
        this.joinType = StringUtil.parseIntSafe(joinType);
    }

    public String getFeeDescription() {
        return feeDescription;
    }

    public void setFeeDescription(String feeDescription) {
        this.feeDescription = feeDescription;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getDatingCount() {
        return datingCount;
    }

    public void setDatingCount(String datingCount) {
        this.datingCount = datingCount;
    }

    /**
     * Declared among the methods but otherwise an ordinary text field that starts null.
     */
    private String datingPoint;

    public String getDatingPoint() {
        return datingPoint;
    }

    public void setDatingPoint(String datingPoint) {
        this.datingPoint = datingPoint;
    }

    public String getHasConfirm() {
        return hasConfirm;
    }

    public void setHasConfirm(String hasConfirm) {
        this.hasConfirm = hasConfirm;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHasApply() {
        return hasApply;
    }

    public void setHasApply(String hasApply) {
        this.hasApply = hasApply;
    }

    /**
     * Creates an empty list on first use so callers can iterate without a null check when
     * setLookList never ran.
     */
    public List<ApplyListModel> getLookList() {
        if (lookList == null) {
            lookList = new ArrayList<>();
        }
        return lookList;
    }

    public void setLookList(String str) {
        // The list is replaced before parsing, so each call discards earlier entries, and empty
        // input leaves an empty list instead of stale data.
        lookList = new ArrayList<>();
        if (StringUtil.isEmpty(str)) {
            return;
        }

        JSONArray array = null;
        try {
            array = new JSONArray(str);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // If the text is not a valid JSON array, the error is only printed, array stays null and
        // the list stays empty.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ApplyListModel applyModel = new ApplyListModel();
                try {
                    // An element that is not a JSON object throws here and is skipped, so the list
                    // can be shorter than the array; for example [{...}, 5, {...}] yields two
                    // entries.
                    applyModel.setDatas(array.getJSONObject(i));
                    lookList.add(applyModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Map<String, String> getImage() {
        if (image == null) {
            image = new HashMap<>();
        }
        return image;
    }

    /**
     * Rebuilds the image map from a JSON object, storing one entry per key with its value read by
     * getString.
     */
    public void setImage(String str) {
        image = new HashMap<String, String>();
        if (StringUtil.isEmpty(str)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the text was not valid JSON, the map created above stays empty.
        if (jsonObject != null) {
            Iterator it = jsonObject.keys();
            //通过获取到的json的出字段名称，来获取响应的值
            while (it.hasNext()) {
                //得到key
                String key = (String) it.next();
                try {
                    //通过key得到values
                    String values = jsonObject.getString(key);
                    //存放到map集合中
                    image.put(key, values);
                } catch (JSONException e) {
                    // A key whose value cannot be read as a string is logged and skipped, and the
                    // remaining keys are still copied.
                    LogUtil.e("ApplyModel", e.getMessage());
                }
            }
        }
    }

    public String getWhoDrive() {
        return whoDrive;
    }

    public void setWhoDrive(String whoDrive) {
        this.whoDrive = whoDrive;
    }

    public UserModel getOwner() {
        return owner;
    }

    /**
     * Each call replaces owner with a new UserModel filled by that model's setDatas from the JSON
     * text.
     */
    public void setOwner(String str) {
        owner = new UserModel();
        owner.setDatas(str);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserSign() {
        return userSign;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getGenders() {
        return genders;
    }

    public void setGenders(String genders) {
        this.genders = genders;
    }

    public int getActivityApplicants() {
        return activityApplicants;
    }

    public void setActivityApplicants(String activityApplicants) {
        this.activityApplicants = StringUtil.parseIntSafe(activityApplicants);
    }

    public int getIsChatGroupMember() {
        return isChatGroupMember;
    }

    public void setIsChatGroupMember(String isChatGroupMember) {
        this.isChatGroupMember = StringUtil.parseIntSafe(isChatGroupMember);
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCarPhoto() {
        return carPhoto;
    }

    public void setCarPhoto(String carPhoto) {
        this.carPhoto = carPhoto;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAge() {
        return userAge;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public int getType() {
        return type;
    }

    /**
     * Parses the text code into the int field, which holds 1 until this runs.
     */
    public void setType(String type) {
        this.type = StringUtil.parseIntSafe(type);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public String getPayTypes() {
        return payTypes;
    }

    public void setPayTypes(String payTypes) {
        this.payTypes = payTypes;
    }

    public int getLookCount() {
        return lookCount;
    }

    public void setLookCount(String lookCount) {
        this.lookCount = StringUtil.parseIntSafe(lookCount);
    }

    public int getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(String applyCount) {
        this.applyCount = StringUtil.parseIntSafe(applyCount);
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = StringUtil.parseIntSafe(commentCount);
    }

    public String getEndDetailAddress() {
        return endDetailAddress;
    }

    public void setEndDetailAddress(String endDetailAddress) {
        this.endDetailAddress = endDetailAddress;
    }

    public float getTerminalDistance() {
        return terminalDistance;
    }

    /**
     * Parsed with parseFloatSafe, so for example "3.5" becomes 3.5f.
     */
    public void setTerminalDistance(String terminalDistance) {
        this.terminalDistance = StringUtil.parseFloatSafe(terminalDistance);
    }

    public String getEndAddressLongitude() {
        return endAddressLongitude;
    }

    public void setEndAddressLongitude(String endAddressLongitude) {
        this.endAddressLongitude = endAddressLongitude;
    }

    public String getEndAddressLatitude() {
        return endAddressLatitude;
    }

    public void setEndAddressLatitude(String endAddressLatitude) {
        this.endAddressLatitude = endAddressLatitude;
    }

    public String getStartAddressLongitude() {
        return startAddressLongitude;
    }

    public void setStartAddressLongitude(String startAddressLongitude) {
        this.startAddressLongitude = startAddressLongitude;
    }

    public String getStartAddressLatitude() {
        return startAddressLatitude;
    }

    public void setStartAddressLatitude(String startAddressLatitude) {
        this.startAddressLatitude = startAddressLatitude;
    }

    public List<Map<String, String>> getImagesCompression() {
        return imagesCompression;
    }

    /**
     * Appends one map per array element without clearing imagesCompression first, so a second call
     * adds to the entries from the first. There is no empty check, so text that is not a JSON
     * array ends in the outer catch with nothing added.
     */
    public void setImagesCompression(String imagesCompression) {
        try {
            JSONArray imageArray = new JSONArray(imagesCompression);
            for (int i = 0; i < imageArray.length(); i++) {
                Map<String, String> imageMap = new HashMap<>();
                // getJSONObject(i) is called again for every key. If element i is not an object,
                // the exception reaches the outer catch and stops the loop, keeping the maps
                // already added for earlier elements.
                Iterator it = imageArray.getJSONObject(i).keys();
                //通过获取到的json的出字段名称，来获取响应的值
                while (it.hasNext()) {
                    //得到key
                    String key = (String) it.next();
                    try {
                        //通过key得到values
                        String values = imageArray.getJSONObject(i).getString(key);
                        //存放到map集合中
                        imageMap.put(key, values);
                    } catch (JSONException e) {
                        LogUtil.e("ActivitiesModel", e.getMessage());
                    }
                }
                // The map is added even when some keys failed, so it can hold fewer entries than
                // the object had keys.
                this.imagesCompression.add(imageMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns userPhotoMap, creating an empty map if no setter has run.
     */
    public Map<String, String> getUserPhotoCompression() {
        if (userPhotoMap == null) {
            userPhotoMap = new HashMap<>();
        }
        return userPhotoMap;
    }

    public void setUserPhotoCompression(String imagesCompression) {
        // The map is replaced on each call, and empty input returns with that empty map.
        userPhotoMap = new HashMap<String, String>();
        if (StringUtil.isEmpty(imagesCompression)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(imagesCompression);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            Iterator it = jsonObject.keys();
            //通过获取到的json的出字段名称，来获取响应的值
            while (it.hasNext()) {
                //得到key
                String key = (String) it.next();
                try {
                    //通过key得到values
                    String values = jsonObject.getString(key);
                    //存放到map集合中
                    userPhotoMap.put(key, values);
                } catch (JSONException e) {
                    LogUtil.e("ApplyModel", e.getMessage());
                }
            }
        }
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public GroupModel getChatGroups() {
        return chatGroups;
    }

    /**
     * Builds and fills a new GroupModel before assigning it, so if setDatas throws, chatGroups
     * keeps its previous value.
     */
    public void setChatGroups(String chatGroups) {
        GroupModel owner = new GroupModel();
        owner.setDatas(chatGroups);
        this.chatGroups = owner;
    }
}
