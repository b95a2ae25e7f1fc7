/*
 * One section of a city list: an index letter and the city names under it, parsed from a JSON
 * array string.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 城市列表的一节: 索引字母和该字母下的城市名
 */
public class CitiesModel extends AbsModel {

    public String indexTitle;
    public List<String> data = new ArrayList<String>();

    public void setIndexTitle(String indexTitle) {
        this.indexTitle = indexTitle;
    }

    public void setData(String json) {
        // Each call replaces the list; for example ["Beijing","Baoding"] yields two entries, and
        // on malformed input the names read before the error are kept.
        data = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                data.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
