/*
 * Carries one image's URL, width and height as strings, plus a map of further image URLs keyed by
 * name, filled from a JSON object.
 */
package com.altavio.models;

import android.annotation.SuppressLint;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.LogUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class ImageModel extends AbsModel implements Serializable {
    private static final long serialVersionUID = 2412966055593905191L;
    private String imgHeight = null, imgUrl = null, imgWidth = null;
    /**
     * Created with the object and never reassigned here, so the getter does not return null.
     */
    private Map<String, String> compressionImgUrl = new HashMap<String, String>();

    public Map<String, String> getCompressionImgUrl() {
        return compressionImgUrl;
    }

    /**
     * Copies each key–value pair of the JSON object into the existing map without clearing it, so
     * keys from an earlier call remain unless the new object repeats them. A value that getString
     * rejects is logged and only that key is skipped; malformed text is printed and adds nothing.
     */
    public void setCompressionImgUrl(String imgUrl) {
        JSONObject jsonobj = null;
        try {
            jsonobj = new JSONObject(imgUrl);

            // The outer loop repeats the whole key walk once per key; the repeated puts store the
            // same pairs, so the map ends as after a single walk.
            for (int i = 0; i < jsonobj.length(); i++) {
                Iterator<String> it = jsonobj.keys();
                while (it.hasNext()) {
                    String key = it.next();

                    try {
                        String photo = jsonobj.getString(key);
                        compressionImgUrl.put(key, photo);
                    } catch (JSONException e) {
                        LogUtil.e("ActivitiesModel", e.getMessage());

                    }
                }

            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public String getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(String imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(String imgWidth) {
        this.imgWidth = imgWidth;
    }

}
