/*
 * Represents one carpool listing with its car, route, fee, seat and order details. Most fields are
 * strings stored as given and default to "", though a few default to null. Some setters turn raw
 * strings into richer values: ints for order state and apply count, an int array for labels, a
 * string array for apply weeks, nested UserModel and ScoreModel objects, and lists of photo maps
 * and pushed users parsed from JSON arrays. Where the label and JSON-array setters fail to parse,
 * they print or log the error rather than throw it, leaving that part empty or partly filled.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼车信息实体
 *
 */
public class CarSharingModel extends AbsModel implements Serializable {

    /**
     * Fixed so that serialized listings still match this class; changing it makes earlier
     * serialized data unreadable.
     */
    private static final long       serialVersionUID      = 7213177914389871742L;
	private String id = ""; // .拼车信息ID
	private String shareType = ""; // 拼车类型
	private String startTime = "";// .拼车发起时间

	private String carBrandLogo = "";// 车系logo
	private String carSeriesName = "";// ."保时捷四（进口）"
	private String carLocation = "";// 4.车的归属地（不传）
	private String carNumber = "";// .车牌号
	private String carSharingMode = ""; // .“车主”("Car.Owner") 或者是 “乘客”("Passenger")
	private String auditStatus = ""; // .审核状态（"NotAudited："无车无需审核， "AuditYet"：已经审核，"NotAuditYet"：已经有车但是没有审核，"Candidate"：候选车主，"Checking"：审核中 ）
	// B.最新照片有两张：compression缩略图，original原图
	private String commentCount = ""; // ."评论数目"
	private String routetype   = "";//单程往返（单程：OneWay,往返：Return）
	
	
	//常驻起始位置到终点的距离
	private String terminalDistance;
	
	/**
	 * owner and applyUser stay null until their setters run; getOwner and getApplyUser return null
	 * in that case.
	 */
	private UserModel owner; //车主信息
	private UserModel applyUser; //申请用户信息
	/**
	 * Stored as an int parsed from the string given to setOrderState; its readable form is kept
	 * separately in orderStateText.
	 */
	private int orderState;
	
	private ScoreModel myScore;
	
    //乘车的路线状况
    private String routeStatus = "";
	
	private String remark = "";
	
	
	//审批时间
	private String payTime;
	/**
	 * Filled only by setPushList, which always assigns an ArrayList; getPushList relies on that
	 * for its cast.
	 */
	private List<UserModel> pushList = null;
	private String hasApply = "";
	
	private String createDate = "";
	/**
	 * Null until setApplyWeeks parses a JSON array; a failed parse keeps the previous value.
	 */
	private String[]      applyWeeks            = null;
	private int           applyCount            = 0;
	private String userType = "";
	private String longitudeStart = "";
	private String longitudeEnd = "";
	private String latitudeStart = "";
	private String latitudeEnd = "";
	private String phoneLatitude = "";
	private String phoneLongitude = "";
	private String free = "";
	private String distance = "";
	private String routeStart = "";
	private String routeEnd = "";
	private String seating = "";// 剩余座位数
	private String fee = "";
	private String payType = "";
	private String favorite = "";
	/**
	 * Read and written only through getSeatingLeft2 and setSeatingLeft2, separately from seating.
	 */
	private String seatingLeft = "";
	private String loginName = "";
	private String status = "";
	/**
	 * Built by setLabel from a comma-separated string and returned by getLaberArray; null until a
	 * non-empty label string arrives.
	 */
	private int[]labelArray=null;
	/**
	 * Raw photo string. setLastestPhotos stores it as is and does not rebuild lastestPhotoList,
	 * which only setLastestPhotoList parses.
	 */
	private String lastestPhotos = "";
	private String constellation = "";
    private String referenceFee="";
    private String distances="";
    
    /**
     * Each map holds the keys "compression" and "original", copied from one JSON element.
     */
    private List<HashMap<String, String>> lastestPhotoList = null;
	
	//订单状态的描述
    private String orderStateText     = "";
    private String cycle;
    private String genderLimit;
    
    
    
    public ScoreModel getMyScore() {
        return myScore;
    }
    /**
     * Builds a new ScoreModel on each call and passes the raw string to its setDatas; myScore is
     * null until this runs.
     */
    public void setMyScore(String str) {
        myScore = new ScoreModel();
        myScore.setDatas(str);
    }
    public String getPayTime() {
        return payTime;
    }
    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
    public int getOrderState() {
        return orderState;
    }
    /**
     * Converts the incoming string with StringUtil.parseIntSafe, so callers read orderState as an
     * int.
     */
    public void setOrderState(String orderState) {
        this.orderState = StringUtil.parseIntSafe(orderState);
    }
    
    
    public String getOrderStateText() {
        return orderStateText;
    }
    public void setOrderStateText(String orderStateText) {
        this.orderStateText = orderStateText;
    }
    public UserModel getApplyUser() {
        return applyUser;
    }
    /**
     * Each call replaces applyUser with a fresh UserModel filled from the raw string through
     * setDatas.
     */
    public void setApplyUser(String str) {
        this.applyUser = new UserModel();
        this.applyUser.setDatas(str);
    }
    public UserModel getOwner() {
        return owner;
    }
    public void setOwner(String str) {
        this.owner = new UserModel();
        this.owner.setDatas(str);
    }
   
    /**
     * The catch sets applyCount to 0 if the parse throws, so the exception does not reach the
     * caller.
     */
    public void setApplyCount(String applyCount) {
        try {
            this.applyCount = StringUtil.parseIntSafe(applyCount);
        } catch (Exception e) {
            this.applyCount = 0;
        }
    }
    public int getApplyCount() {
        return applyCount;
    }
    public String getTerminalDistance() {
        return terminalDistance;
    }
    public void setTerminalDistance(String terminalDistance) {
        this.terminalDistance = terminalDistance;
    }
    
    public String getRouteStatus() {
        return routeStatus;
    }
    public void setRouteStatus(String routeStatus) {
        this.routeStatus = routeStatus;
    }
    public String getConstellation() {
		return constellation;
	}
	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}
	/**
	 * Splits on commas and parses each piece in order, so "1,3,5" gives {1, 3, 5}; pieces are not
	 * trimmed before parsing. A null or empty string leaves labelArray as it was. The array is
	 * allocated before the loop, so an exception part way through is logged and leaves the
	 * remaining slots at 0.
	 */
	public void setLabel(String lables){
	    if(!StringUtil.isEmpty(lables)){
	        try {
                String[] arr =  lables.split(",");
                labelArray = new int[arr.length];
                for(int i=0;i<arr.length;i++){
                    labelArray[i] = StringUtil.parseIntSafe(arr[i]);
                }
            } catch (Exception e) {
                LogUtil.e("CarSharingModel", e.getMessage());
            }
	    }
	}
	/**
	 * Returns the stored array itself, so changes made by callers alter this model's labels; null
	 * if setLabel never received a non-empty string.
	 */
	public int[] getLaberArray() {
		return labelArray;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getShareType() {
		return shareType;
	}
	public void setShareType(String shareType) {
		this.shareType = shareType;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getLongitudeStart() {
		return longitudeStart;
	}
	public void setLongitudeStart(String longitudeStart) {
		this.longitudeStart = longitudeStart;
	}
	public String getLongitudeEnd() {
		return longitudeEnd;
	}
	public void setLongitudeEnd(String longitudeEnd) {
		this.longitudeEnd = longitudeEnd;
	}
	public String getLatitudeStart() {
		return latitudeStart;
	}
	public void setLatitudeStart(String latitudeStart) {
		this.latitudeStart = latitudeStart;
	}
	public String getLatitudeEnd() {
		return latitudeEnd;
	}
	public void setLatitudeEnd(String latitudeEnd) {
		this.latitudeEnd = latitudeEnd;
	}
	public String getFree() {
		return free;
	}
	public void setFree(String free) {
		this.free = free;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getRouteStart() {
		return routeStart;
	}
	public void setRouteStart(String routeStart) {
		this.routeStart = routeStart;
	}
	public String getRouteEnd() {
		return routeEnd;
	}
	public void setRouteEnd(String routeEnd) {
		this.routeEnd = routeEnd;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getSeating() {
		return seating;
	}
	public void setSeating(String seating) {
		this.seating = seating;
	}
	public String getFee() {
		return fee;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public String getFavorite() {
		return favorite;
	}
	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}
	public String getHasApply() {
		return hasApply;
	}
	public void setHasApply(String hasApply) {
		this.hasApply = hasApply;
	}
	public String getSeatingLeft2() {
		return seatingLeft;
	}
	public void setSeatingLeft2(String seatingLeft) {
		this.seatingLeft = seatingLeft;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPhoneLatitude() {
		return phoneLatitude;
	}
	public void setPhoneLatitude(String phoneLatitude) {
		this.phoneLatitude = phoneLatitude;
	}
	public String getPhoneLongitude() {
		return phoneLongitude;
	}
	public void setPhoneLongitude(String phoneLongitude) {
		this.phoneLongitude = phoneLongitude;
	}
	public String getCycle() {
		return cycle;
	}
	public void setCycle(String cycle) {
		this.cycle = cycle;
	}
	public String getGenderLimit() {
		return genderLimit;
	}
	public void setGenderLimit(String genderLimit) {
		this.genderLimit = genderLimit;
	}
	
	public String getCarBrandLogo() {
		return carBrandLogo;
	}
	public void setCarBrandLogo(String carBrandLogo) {
		this.carBrandLogo = carBrandLogo;
	}
	public String getCarSeriesName() {
		return carSeriesName;
	}
	public void setCarSeriesName(String carSeriesName) {
		this.carSeriesName = carSeriesName;
	}
	public String getCarLocation() {
		return carLocation;
	}
	public void setCarLocation(String carLocation) {
		this.carLocation = carLocation;
	}
	public String getCarNumber() {
		return carNumber;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	public String getRoutetype() {
		return routetype;
	}
	public void setRoutetype(String routetype) {
		this.routetype = routetype;
	}
	public String getLastestPhotos() {
		return lastestPhotos;
	}
	public void setLastestPhotos(String lastestPhotos) {
		this.lastestPhotos = lastestPhotos;
	}
	public String getReferenceFee() {
        return referenceFee;
    }
    public void setReferenceFee(String referenceFee) {
        this.referenceFee = referenceFee;
    }
    public String getDistances() {
        return distances;
    }
    public void setDistances(String distances) {
        this.distances = distances;
    }
	public String getCarSharingMode() {
		return carSharingMode;
	}
	public void setCarSharingMode(String carSharingMode) {
		this.carSharingMode = carSharingMode;
	}
	public String getAuditStatus() {
		return auditStatus;
	}
	/**
	 * The only setter for auditStatus is named setCarAuditStatus, so it does not pair by name with
	 * getAuditStatus.
	 */
	public void setCarAuditStatus(String carAuditStatus) {
		this.auditStatus = carAuditStatus;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
    /**
     * Parses a JSON array of strings, so ["Mon","Wed"] gives a two-element array. If the parse
     * throws a JSONException, the exception is printed and applyWeeks keeps its previous value. If
     * one element cannot be read as a string, that slot stays null while the rest are filled.
     */
    public void setApplyWeeks(String str) {
        JSONArray array = null;
        try {
            array = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (array != null) {
            applyWeeks = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                try {
                    applyWeeks[i] = array.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public String[] getApplyWeeks() {
        return applyWeeks;
    }
    
	/**
	 * Returns the stored list itself, or null before setLastestPhotoList has run.
	 */
	public List<HashMap<String, String>> getLastestPhotoList() {
        return lastestPhotoList;
    }
    /**
     * Always starts from a new empty list, so an empty or unparsable string leaves an empty list
     * rather than null. An element missing either "compression" or "original" makes getString
     * throw and is skipped, so the list can be shorter than the JSON array.
     */
    public void setLastestPhotoList(String lastestPhotos) {
        this.lastestPhotoList = new ArrayList<HashMap<String, String>>();
        if(!StringUtil.isEmpty(lastestPhotos)){
            JSONArray array = null;
            try {
                array = new JSONArray(lastestPhotos);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        HashMap<String, String> valueMap = new HashMap<String, String>();
                        JSONObject this_obj = array.getJSONObject(i);
                        String compression = this_obj.getString("compression");
                        String original = this_obj.getString("original");
                        valueMap.put("compression", compression);
                        valueMap.put("original", original);
                        lastestPhotoList.add(valueMap);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Returns a new empty list, which is not stored, when setPushList has never run. Otherwise it
     * returns the stored list itself, so changes made by callers reach the model.
     */
    public ArrayList<UserModel> getPushList() {
        return pushList==null?new ArrayList<UserModel>():(ArrayList<UserModel>)pushList;
    }
    /**
     * Works like setLastestPhotoList: the list is reset first, each JSON object becomes a
     * UserModel through setDatas, and elements that are not objects are skipped.
     */
    public void setPushList(String pushList) {
        this.pushList = new ArrayList<UserModel>();
        if(!StringUtil.isEmpty(pushList)){
            JSONArray array = null;
            try {
                array = new JSONArray(pushList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    UserModel model = new UserModel();
                    try {
                        model.setDatas(array.getJSONObject(i));
                        this.pushList.add(model);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    public String getCreateDate() {
        return createDate;
    }
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
	
}
