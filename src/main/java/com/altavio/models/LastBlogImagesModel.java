/*
 * Describes the last image of a blog entry: blog id, URL, integer width and height, and a map of
 * further image URLs keyed by name, parsed from a JSON object.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LastBlogImagesModel extends AbsModel implements Serializable {
    private static final long serialVersionUID = 5881361736543546315L;
    private String blogId;

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    private int imgWidth;

    public int getImgWidth() {
        return imgWidth;
    }

    /**
     * Takes the size as text and stores what StringUtil.parseIntSafe returns, so callers read an
     * int.
     */
    public void setImgWidth(String s) {
        this.imgWidth = StringUtil.parseIntSafe(s);
    }

    private int imgHeight;

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(String s) {
        this.imgHeight = StringUtil.parseIntSafe(s);
    }

    private Map<String, String> userPhotoMap = null;

    /**
     * Creates the map on first read, so this getter does not return null even if
     * setCompressionImgUrl was never called.
     */
    public Map<String, String> getCompressionImgUrl() {
        if (userPhotoMap == null) {
            userPhotoMap = new HashMap<String, String>();
        }
        return userPhotoMap;
    }

    /**
     * Replaces the map on every call, so only the newest object's keys remain; empty or malformed
     * text leaves an empty map. For {"s":"a.jpg","m":"b.jpg"} the map holds both pairs; a value
     * that getString rejects is logged, and only that key is lost.
     */
    public void setCompressionImgUrl(String json) {
        userPhotoMap = new HashMap<String, String>();
        if (StringUtil.isEmpty(json)) {
            return;
        }
        JSONObject jsonobj = null;
        try {
            jsonobj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != jsonobj) {
            Iterator<String> it = jsonobj.keys();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    String photo = jsonobj.getString(key);
                    userPhotoMap.put(key, photo);
                } catch (JSONException e) {
                    LogUtil.e("ApplyModel", e.getMessage());
                }
            }

        }
    }
}
