/*
 * An activity chat group made of ids, name, subject and description, plus two maps filled from
 * JSON object strings. setImages maps a size key to an image path. setApplyUsers turns each key's
 * nested object into a ContactsModel, keyed by the member's chat username. Both setters discard
 * the old map before parsing, so a failed parse leaves a partial or empty map rather than the
 * previous one.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动聊天群: images 按尺寸 ("0_300", "100_100") 存图片路径, applyUsers 按环信用户名存成员
 */
public class GroupModel extends AbsModel {

    private static final long serialVersionUID = 1L;

    public String groupId;
    public String name;
    public String activityId;
    public String activitySubject;
    public String description;
    /**
     * Both maps start empty so readers can iterate them before either setter runs.
     */
    public Map<String, String> images = new HashMap<String, String>();
    public Map<String, ContactsModel> applyUsers = new HashMap<String, ContactsModel>();

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivitySubject(String activitySubject) {
        this.activitySubject = activitySubject;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImages(String json) {
        images = new HashMap<String, String>();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                images.put(key, obj.getString(key));
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; image entries added before the error remain.
            e.printStackTrace();
        }
    }

    public void setApplyUsers(String json) {
        applyUsers = new HashMap<String, ContactsModel>();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                ContactsModel user = new ContactsModel();
                // getJSONObject needs each value to be an object; any other value sends control to
                // the catch, keeping only the members already added.
                user.setDatas(obj.getJSONObject(key));
                applyUsers.put(key, user);
            }
        } catch (JSONException e) {
            // The exception is swallowed after logging, so callers cannot tell a partial member
            // map from a complete one.
            e.printStackTrace();
        }
    }
}
