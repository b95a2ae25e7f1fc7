/*
 * Holds one ride or route record: its status, start and end addresses with coordinates, fee,
 * roles, voice note and crowdfunding data. Its String-typed setters turn incoming text into
 * numbers (through StringUtil), arrays and maps (through org.json), or nested models such as
 * UserModel, BillDetailModel and CrowdfundingModel, each filled by its own setDatas. The map
 * getters never return null. Equality and hashing go by id alone.
 */
package com.altavio.models;

import android.text.TextUtils;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.altavio.models.wallet.BillDetailModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteModel extends AbsModel {

    /**
     * -1 marks a status that was never set, which keeps it apart from any status parsed as zero.
     */
    public int status = -1;
    public String remark;
    public int free;
    public int type;
    public String subject;
    public String id;
    public String startTime;
    public int iconIndex;

    /**
     * Stays null until setCancelReason runs; getCancelReason hides that null behind an empty map.
     */
    private Map<String, String> cancelReason = null;

    private Map<String, String> rideComplaint = null;

    public String startAddress;
    public String startDetailAddress;
    public String startAddressCity;
    public String startAddressArea;
    public double startAddressLongitude;
    public double startAddressLatitude;

    public String endAddress;
    public String endDetailAddress;
    public String endAddressCity;
    public String endAddressArea;
    public double endAddressLongitude;
    public double endAddressLatitude;

    public String audio;
    public int voiceLength;
    public String audioLength = "0";

    public int number = 1;
    public float fee;
    public int count;
    public int distanceType;
    public float distance;

    public String currentRoleText;//返回角色的字段 currentRoleText
    public int currentRole;//返回角色的字段 currentRole

    public UserModel owner;
    public UserModel applyOwner;

    public String timeDistance;

    public int crowdfundingCount;
    public float crowdfundingTotalAmount;
    /**
     * Created once with the object and only appended to by setCrowdfundingList; nothing here
     * clears it.
     */
    public ArrayList<CrowdfundingModel> crowdfundingList = new ArrayList<>();
    /**
     * Holds at most three ids; see setMyRideId.
     */
    public String[] myRideId;
    public BillDetailModel bill;

    public String showTimeStr;

    public String statusText;

    public int gender;

    public String voicePath;


    public void setCount(String count) {
        this.count = StringUtil.toInt(count);
    }
    /**
     * Parses a JSON array string and keeps only its first three entries: for example
     * ["a","b","c","d"] gives length min(3, 4) = 3 and stores a, b and c. Null or empty input, or
     * text that fails to parse, leaves the previous array untouched, because parsing fails before
     * anything is written.
     */
    public void setMyRideId(String myRideId) {
        if (!TextUtils.isEmpty(myRideId)) {
            try {
                JSONArray jsonArray = new JSONArray(myRideId);
                int length = Math.min(3, jsonArray.length());
                // An array from an earlier call is reused and overwritten in place only when its
                // size matches; otherwise a new array of the right size is made.
                if (this.myRideId == null || this.myRideId.length != length) {
                    this.myRideId = new String[length];
                }
                for (int i = 0; i < length; i++) {
                    this.myRideId[i] = jsonArray.optString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any earlier bill with a new BillDetailModel filled from the text by its own
     * setDatas.
     */
    public void setBill(String bill) {
        this.bill = new BillDetailModel();
        this.bill.setDatas(bill);
    }

    public void setNumber(String number){
        this.number = StringUtil.toInt(number);
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setDistanceType(String distanceType) {
        this.distanceType = StringUtil.toInt(distanceType);
    }

    /**
     * When no complaint text was ever set, this returns a new empty map on each call, so entries
     * put into it are lost. Once set, it returns the stored map itself, and changes to it persist.
     */
    public Map<String, String> getRideComplaint() {
        return rideComplaint == null ? new HashMap<String, String>() : rideComplaint;
    }

    /**
     * The map is reset before parsing, so empty or unparsable text clears earlier entries instead
     * of keeping them. Each key of the JSON object becomes a map entry, with its value read
     * through getString. A key whose value getString rejects is skipped, and the remaining keys
     * are still copied.
     */
    public void setRideComplaint(String rideComplaint) {
        this.rideComplaint = new HashMap<String, String>();
        if (!StringUtil.isEmpty(rideComplaint)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(rideComplaint);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        String value = jsonObject.getString(key);
                        this.rideComplaint.put(key, value);
                    } catch (JSONException e) {
                        LogUtil.e("ApplyModel", e.getMessage());
                    }
                }
            }
        }
    }

    public Map<String, String> getCancelReason() {
        return cancelReason== null ? new HashMap<String, String>() : cancelReason;
    }

    /**
     * Parses the same way as setRideComplaint: the map is reset to empty, then each key and its
     * getString value are copied, and keys that fail are skipped. For example {"1":"late"} yields
     * the single entry 1 -> late.
     */
    public void setCancelReason(String cancelReason) {
        this.cancelReason = new HashMap<String, String>();
        if(!StringUtil.isEmpty(cancelReason)){
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(cancelReason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        String value = jsonObject.getString(key);
                        this.cancelReason.put(key, value);
                    } catch (JSONException e) {
                        LogUtil.e("ApplyModel", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Always builds a new UserModel, so a later call replaces the owner instead of merging into
     * it. setApplyOwner below does the same for applyOwner.
     */
    public void setOwner(String owner){
        UserModel userModel = new UserModel();
        userModel.setDatas(owner);
        this.owner = userModel;
    }

    public void setApplyOwner(String applyOwner){
        UserModel userModel = new UserModel();
        userModel.setDatas(applyOwner);
        this.applyOwner = userModel;
    }

    public void setFree(String free) {
        this.free = StringUtil.toInt(free);
    }

    public void setCurrentRoleText(String currentRoleText) {
        this.currentRoleText = currentRoleText;
    }

    public void setCurrentRole(String currentRole) {
        this.currentRole = StringUtil.toInt(currentRole);
    }

    public void setType(String type) {
        this.type = StringUtil.toInt(type);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setFee(String fee) {
        this.fee = StringUtil.toFloat(fee);
    }

    public void setStatus(String status) {
        this.status = StringUtil.toInt(status);
    }

    public void setDistance(String distance) {
        this.distance = StringUtil.toFloat(distance);
    }

    public void setStartAddressLongitude(String startAddressLongitude) {
        this.startAddressLongitude = StringUtil.toDouble(startAddressLongitude);
    }

    public void setStartAddressLatitude(String startAddressLatitude) {
        this.startAddressLatitude = StringUtil.toDouble(startAddressLatitude);
    }

    public void setEndAddressLongitude(String endAddressLongitude) {
        this.endAddressLongitude = StringUtil.toDouble(endAddressLongitude);
    }

    public void setEndAddressLatitude(String endAddressLatitude) {
        this.endAddressLatitude = StringUtil.toDouble(endAddressLatitude);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIconIndex(String iconIndex) {
        this.iconIndex = StringUtil.toInt(iconIndex);
    }

    public void setTimeDistance(String timeDistance) {
        this.timeDistance = timeDistance;
    }

    public void setAudioLength(String audioLength) {
        this.audioLength = audioLength;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setCrowdfundingCount(String crowdfundingCount) {
        this.crowdfundingCount = StringUtil.toInt(crowdfundingCount);
    }

    public void setCrowdfundingTotalAmount(String crowdfundingTotalAmount) {
        this.crowdfundingTotalAmount = StringUtil.toFloat(crowdfundingTotalAmount);
    }

    /**
     * Appends one CrowdfundingModel per array element to the existing list without clearing it, so
     * a second call adds the entries again. Any exception is caught, whether it comes from null or
     * malformed text or from an element that is not an object. Elements before the failing one
     * stay in the list.
     */
    public void setCrowdfundingList(String crowdfundingList) {
        try {
            JSONArray jsonArray = new JSONArray(crowdfundingList);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CrowdfundingModel model = new CrowdfundingModel();
                model.setDatas(jsonObject);

                this.crowdfundingList.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setGender(String gender) {
        this.gender = StringUtil.toInt(gender);
    }

    /**
     * Two models are equal only when both have a non-empty id and the ids match. With an empty id
     * the result is always false, even when o is this same object.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof RouteModel) {
            RouteModel tmp = (RouteModel) o;
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(tmp.id)) {
                return id.equals(tmp.id);
            }
        }
        return false;
    }

    /**
     * Matches equals: a non-empty id hashes by its text, and otherwise the superclass hash is
     * used.
     */
    @Override
    public int hashCode() {
        return TextUtils.isEmpty(id) ? super.hashCode() : id.hashCode();
    }


}
