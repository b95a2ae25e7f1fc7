/*
 * Models one posted entry with its author, images, location, counters and comments. Setters take
 * raw text and either store it, convert it with StringUtil parse helpers, or parse JSON into
 * ImageModel, UserModel, ActivityCommentModel or string maps. Unlike setCommendUserList, the
 * setImages, setImagesCompression and setUserPhotoCompression setters add to the collection they
 * already hold instead of replacing it. equals compares only id.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.altavio.utils.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogModel extends AbsModel implements Serializable {

    private static final long serialVersionUID = 4614514885736231232L;

    public String id = "";
    public String content = "";
    public String createdDate = "";
    /**
     * images and imagesCompression start empty and only grow through their setters.
     */
    public ArrayList<ImageModel> images = new ArrayList<>();
    public List<Map<String, String>> imagesCompression = new ArrayList<>();
    public Map<String, String> userPhotoMap = new HashMap<>();
    public String userId = "";
    public String userPhoto = "";
    public String userName = "";
    public int gender;
    public int age;
    public int commentNum;
    public int commendNum;
    public String location = "";
    public float distance;
    public String dateDistance;//动态的时间
    public boolean hasCommend;
    public boolean hasComment;
    public double longitude;
    private int lookCount;
    /**
     * Null until setCommentList receives non-empty text.
     */
    public ArrayList<ActivityCommentModel> commentList;
    private List<UserModel> commendUserList = new ArrayList<UserModel>();
    public double latitude;
    private UserModel owner;
    private String timeDistance; // 时间距离展示

    public void setCommentList(String commentList) {
        // Empty text leaves the current list untouched, which is null at first, rather than
        // clearing it; non-empty text replaces it with whatever JSONUtil.parseModelArray returns.
        if (!StringUtil.isEmpty(commentList)) {
            this.commentList = JSONUtil.parseModelArray(commentList, ActivityCommentModel.class);
        }
    }

    public String getTimeDistance() {
        return timeDistance;
    }

    public void setTimeDistance(String timeDistance) {
        this.timeDistance = timeDistance;
    }

    /**
     * dateDistance and timeDistance are separate fields, and this setter writes only dateDistance.
     */
    public void setDateDistance(String distanceTime) {
        this.dateDistance = distanceTime;
    }

    public List<UserModel> getCommendUserList() {
        return commendUserList;
    }

    public void setCommendUserList(String str) {
        // Replaced on each call: empty input yields an empty list, a malformed array is printed
        // and leaves it empty, and elements that are not objects are skipped.
        commendUserList = new ArrayList<>();
        if (StringUtil.isEmpty(str)) {
            return;
        }
        JSONArray array = null;
        try {
            array = new JSONArray(str);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                UserModel model = new UserModel();
                try {
                    model.setDatas(array.getJSONObject(i));
                    commendUserList.add(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public UserModel getOwner() {
        return owner;
    }

    /**
     * Each call replaces owner with a new UserModel filled through setDatas.
     */
    public void setOwner(String str) {
        owner = new UserModel();
        owner.setDatas(str);
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setGender(String gender) {
        this.gender = StringUtil.parseIntSafe(gender);
    }

    public void setAge(String age) {
        this.age = StringUtil.parseIntSafe(age);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedDate(String createTime) {
        this.createdDate = createTime;
    }


    @Override
    public boolean equals(Object o) {
        // Two entries are equal when their id strings match, whatever their other fields hold; for
        // example, two copies of post "42" with different commentNum values compare equal.
        if (o != null && o instanceof BlogModel) {
            if (((BlogModel) o).id.equals(this.id)) {
                return true;
            }
        }
        return false;
    }

    public void setImages(String images) {
        // Appends to images without clearing it. Any failure, such as text that is not a JSON
        // array or an element that is not an object, is swallowed silently, and entries parsed
        // before the failure stay.
        try {
            JSONArray array = new JSONArray(images);
            for (int i = 0; i < array.length(); i++) {
                ImageModel model = new ImageModel();
                model.setDatas(array.getJSONObject(i));
                this.images.add(model);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Merges keys into the existing userPhotoMap instead of replacing it, so keys from an earlier
     * call persist unless overwritten; empty input returns with the map unchanged.
     */
    public void setUserPhotoCompression(String userPhotoCompress) {
        if (StringUtil.isEmpty(userPhotoCompress)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(userPhotoCompress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Malformed JSON is printed and leaves the map as it was.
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
                    // A key whose value cannot be read is logged and skipped.
                    LogUtil.e("ApplyModel", e.getMessage());
                }
            }
        }
    }

    /**
     * Appends one key-to-string map per array element. Text that is not a JSON array ends in the
     * outer catch with nothing added, and an element that is not an object stops the loop while
     * keeping the earlier maps.
     */
    public void setImagesCompression(String imagesCompression) {
        try {
            JSONArray imageArray = new JSONArray(imagesCompression);
            for (int i = 0; i < imageArray.length(); i++) {
                Map<String, String> imageMap = new HashMap<>();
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
                        LogUtil.e("BlogModel", e.getMessage());
                    }
                }
                this.imagesCompression.add(imageMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCommentNum(String commentNum) {
        // Counters such as commentNum, commendNum and lookCount arrive as text and are stored as
        // ints by parseIntSafe.
        this.commentNum = StringUtil.parseIntSafe(commentNum);
    }

    public void setCommendNum(String commendNum) {
        this.commendNum = StringUtil.parseIntSafe(commendNum);
    }

    public int getLookCount() {
        return lookCount;
    }

    public void setLookCount(String lookCount) {
        this.lookCount = StringUtil.parseIntSafe(lookCount);
    }

    public void setHasCommend(String hasCommend) {
        // Stored as a boolean converted from text by parseBooleanSafe; hasComment below takes the
        // same path.
        this.hasCommend = StringUtil.parseBooleanSafe(hasCommend);
    }

    public void setHasComment(String hasComment) {
        this.hasComment = StringUtil.parseBooleanSafe(hasComment);
    }

    public void setLongitude(String longitude) {
        // Coordinates are parsed into doubles by parseDoubleSafe, while distance below uses
        // parseFloatSafe.
        this.longitude = StringUtil.parseDoubleSafe(longitude);
    }

    public void setLatitude(String latitude) {
        this.latitude = StringUtil.parseDoubleSafe(latitude);
    }

    public void setDistance(String distance) {
        this.distance = StringUtil.parseFloatSafe(distance);
    }

}
