/*
 * Groups car entries under one index title, filling carLists from a JSON array whose objects each
 * become a CarBrandModel.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 车主车辆列表model
 */
public class CarListModel extends AbsModel {

    private String indexTitle;
    private ArrayList<CarBrandModel> carLists;


    public String getIndexTitle() {
        return indexTitle;
    }

    public void setIndexTitle(String indexTitle) {
        this.indexTitle = indexTitle;
    }

    public ArrayList<CarBrandModel> getCarLists() {
        return carLists;
    }

    public void setCarLists(ArrayList<CarBrandModel> carLists) {
        this.carLists = carLists;
    }

    // 将车型list数据转为CarBrandModel
    public void setData(String str) {
        // carLists is replaced before the empty check, so empty text yields an empty list rather
        // than the previous one.
        carLists = new ArrayList<>();
        ArrayList<CarBrandModel> appList = null;
        if (StringUtil.isEmpty(str)) {
            return;
        }
        try {
            JSONArray root = new JSONArray(str);
            appList = new ArrayList<>();
            for (int i = 0; i < root.length(); i++) {
                CarBrandModel owner = new CarBrandModel();
                owner.setDatas(root.getJSONObject(i));
                appList.add(owner);
                carLists.add(owner);

            }
        } catch (JSONException e) {
            // A parse error stops the loop and its message is logged; entries added before the
            // failing element remain in carLists.
            LogUtil.e("CarModel", e.getMessage());
        }
    }
}
