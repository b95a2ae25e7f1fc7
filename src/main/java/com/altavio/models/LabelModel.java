/*
 * Holds ten independent string lists: user labels for men and women, ride cancel reasons split by
 * passenger or driver and by own or other side, ride complaints by passenger and by driver, and
 * food, interest and music tags. Every setter follows one pattern: assign a new empty list, return
 * if the input is empty, parse the text as a JSON array, and append each element's string in array
 * order. A field is null only until its setter first runs; after that its getter returns a list,
 * possibly empty.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LabelModel extends AbsModel {
    private static final long serialVersionUID = -56203489687376109L;

    /**
     * Null until setUserLabelMen runs; the getter returns the stored list itself, so a caller that
     * changes it changes this model.
     */
    private List<String> userLabelMen;

    public List<String> getUserLabelMen() {
        return userLabelMen;
    }

    /**
     * The empty list is assigned before any check, so empty or malformed input still leaves a
     * list, not null. For example ["tall","quiet"] yields [tall, quiet]; text that is not a JSON
     * array prints the parse error and yields [].
     */
    public void setUserLabelMen(String json) {
        this.userLabelMen = new ArrayList<String>();
        if (StringUtil.isEmpty(json)) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // jsonArray is still null here only when the constructor threw.
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // The try sits inside the loop: an element that getString rejects prints its error
                // and is skipped while later elements are still added, so the list can be shorter
                // than the array.
                try {
                    this.userLabelMen.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private List<String> userLabelWomen;

    public List<String> getUserLabelWomen() {
        return userLabelWomen;
    }

    /**
     * Same steps as setUserLabelMen for the women's labels; a second call discards the labels from
     * the first.
     */
    public void setUserLabelWomen(String json) {
        this.userLabelWomen = new ArrayList<String>();
        if (StringUtil.isEmpty(json)) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    this.userLabelWomen.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private List<String> rideCancelReasonForPassengerOfMine;

    public List<String> getRideCancelReasonForPassengerOfMine() {
        return rideCancelReasonForPassengerOfMine;
    }

    /**
     * Replaces the passenger's own cancel reasons. Input of [] and empty text both give an empty
     * list, and malformed text is printed rather than thrown, so callers never receive a
     * JSONException.
     */
    public void setRideCancelReasonForPassengerOfMine(String json) {
        this.rideCancelReasonForPassengerOfMine = new ArrayList<String>();
        if (StringUtil.isEmpty(json)) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    this.rideCancelReasonForPassengerOfMine.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private List<String> rideCancelReasonForPassengerOfOther;

    public List<String> getRideCancelReasonForPassengerOfOther() {
        return rideCancelReasonForPassengerOfOther;
    }

    /**
     * Cancel reasons for the other side of a passenger's ride; elements keep array order, and
     * duplicates are kept because values go into a List unchecked.
     */
    public void setRideCancelReasonForPassengerOfOther(String json) {
        this.rideCancelReasonForPassengerOfOther = new ArrayList<String>();
        if (StringUtil.isEmpty(json)) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    this.rideCancelReasonForPassengerOfOther.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private List<String> rideCancelReasonForDriverOfMine;

    public List<String> getRideCancelReasonForDriverOfMine() {
        return rideCancelReasonForDriverOfMine;
    }

    /**
     * The driver's own cancel reasons; a two-element array such as ["late","changed plans"] gives
     * two entries, or one if getString rejects one of the elements.
     */
    public void setRideCancelReasonForDriverOfMine(String json) {
        this.rideCancelReasonForDriverOfMine = new ArrayList<String>();
        if (StringUtil.isEmpty(json)) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    this.rideCancelReasonForDriverOfMine.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private List<String> rideCancelReasonForDriverOfOther;

    public List<String> getRideCancelReasonForDriverOfOther() {
        return rideCancelReasonForDriverOfOther;
    }

    /**
     * Cancel reasons for the other side of a driver's ride, replaced as a whole on each call,
     * never merged with the previous list.
     */
    public void setRideCancelReasonForDriverOfOther(String json) {
        this.rideCancelReasonForDriverOfOther = new ArrayList<String>();
        if (StringUtil.isEmpty(json)) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    this.rideCancelReasonForDriverOfOther.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private List<String> rideComplaintByPassenger;

    public List<String> getRideComplaintByPassenger() {
        return rideComplaintByPassenger;
    }

    /**
     * Passenger complaint strings, built with the same reset, parse and per-element copy steps.
     */
    public void setRideComplaintByPassenger(String json) {
        this.rideComplaintByPassenger = new ArrayList<String>();
        if (StringUtil.isEmpty(json)) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    this.rideComplaintByPassenger.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private List<String> rideComplaintByDriver;

    public List<String> getRideComplaintByDriver() {
        return rideComplaintByDriver;
    }

    /**
     * Driver complaint strings; as in the other setters, empty input returns at once but only
     * after the list has been reset.
     */
    public void setRideComplaintByDriver(String json) {
        this.rideComplaintByDriver = new ArrayList<String>();
        if (StringUtil.isEmpty(json)) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    this.rideComplaintByDriver.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 吃 */
    private List<String> food;

    public List<String> getFood() {
        return food;
    }

    /**
     * Food tags; an empty array gives an empty list, and a five-element array gives five tags when
     * getString accepts every element.
     */
    public void setFood(String json) {
        this.food = new ArrayList<String>();
        if (StringUtil.isEmpty(json)) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    this.food.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 玩 */
    private List<String> interest;

    public List<String> getInterest() {
        return interest;
    }

    /**
     * Interest tags; both error paths only print, so elements before and after a rejected one are
     * kept.
     */
    public void setInterest(String json) {
        this.interest = new ArrayList<String>();
        if (StringUtil.isEmpty(json)) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    this.interest.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 听 */
    private List<String> music;

    public List<String> getMusic() {
        return music;
    }

    /**
     * Music tags; the previous list object is dropped, so a reference a caller kept to it no
     * longer follows this model.
     */
    public void setMusic(String json) {
        this.music = new ArrayList<String>();
        if (StringUtil.isEmpty(json)) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    this.music.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
