/*
 * Holds one ride order: route start, end, type and start time, fee, a driver flag, the owner's
 * user and car details, a map of compressed owner photo URLs, and a list of OrderDetailModel
 * entries parsed from a JSON array. Plain fields are strings defaulting to "", while the list and
 * the map stay null until their setters run and are rebuilt on every call.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderModel extends AbsModel {

    /**
     * Null until setOrderDetailList is called; after that it is a list, empty when the input was
     * empty or could not be parsed.
     */
    public List<OrderDetailModel> orderDetailList;

    /** 车价 */
    public String fee = "";
    public String id = "";
    /** 车主标识 */
    public String isDriver = "";

    /** 路线起点地址 */
    public String routeStart = "";
    /** 路线终点地址 */
    public String routeEnd = "";
    /** 路线类型 */
    public String routeType = "";
    /** 起始时间 */
    public String startTime = "";

    /**
     * The car setters write fields declared further down the class; Java lets a method use fields
     * declared after it.
     */
    public void setCarAuditStatus(String carAuditStatus) {
        this.carAuditStatus = carAuditStatus;
    }

    public void setCarBrandLogo(String carBrandLogo) {
        this.carBrandLogo = carBrandLogo;
    }

    public void setCarLocation(String carLocation) {
        this.carLocation = carLocation;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public void setCarSeriesName(String carSeriesName) {
        this.carSeriesName = carSeriesName;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsDriver(String isDriver) {
        this.isDriver = isDriver;
    }

    public void setRouteStart(String routeStart) {
        this.routeStart = routeStart;
    }

    public void setRouteEnd(String routeEnd) {
        this.routeEnd = routeEnd;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * The try wraps the whole loop, and getJSONObject throws for an element that is not an object.
     * Parsing therefore stops at the first such element and keeps the entries before it: for [obj,
     * obj, 5, obj] the list ends with two entries. Malformed text is logged and yields an empty
     * list.
     */
    public void setOrderDetailList(String json) {
        this.orderDetailList = new ArrayList<OrderDetailModel>();
        if (!StringUtil.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    OrderDetailModel orderDetail = new OrderDetailModel();
                    orderDetail.setDatas(jsonArray.getJSONObject(i));
                    orderDetailList.add(orderDetail);
                }
            } catch (JSONException e1) {
                LogUtil.e("HCDebug", e1.getMessage());
            }
        }
    }

    /** 车主头像压缩 */
    public Map<String, String> userPhotoCompression;

    /**
     * Starts from a new map on every call and copies each key's string value; a key whose value
     * getString rejects is logged and skipped while the remaining keys are still read.
     */
    public void setUserPhotoCompression(String userPhotoCompression) {
        this.userPhotoCompression = new HashMap<String, String>();
        if (StringUtil.isEmpty(userPhotoCompression)) {
            return;
        }
        JSONObject jsonobj = null;
        try {
            jsonobj = new JSONObject(userPhotoCompression);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // jsonobj is null here only when the text could not be parsed, and the map then stays
        // empty.
        if (null != jsonobj) {
            Iterator<String> it = jsonobj.keys();
            while (it.hasNext()) {
                String key = it.next();

                try {
                    String photo = jsonobj.getString(key);
                    this.userPhotoCompression.put(key, photo);
                } catch (JSONException e) {
                    LogUtil.e("ApplyModel", e.getMessage());

                }
            }

        }
    }

    public String userId = "";
    public String userName = "";

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** 车主头像 */
    public String userPhoto = "";
    /** 车审核状态 */
    public String carAuditStatus = "";
    /** 车型品牌图标 */
    public String carBrandLogo = "";
    public String carLocation = "";
    /** 车牌号码 */
    public String carNumber = "";
    /** 车型系列名称 */
    public String carSeriesName = "";

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

}
