/*
 * Holds a dating detail: the listing, parsed into an ActivitiesModel, and a list of Dating entries
 * parsed from a JSON array.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 约会详情所用Model
 */
public class AppointModel extends AbsModel implements Serializable {

    private static final long serialVersionUID = 6144464823358748299L;
    private ActivitiesModel dating;
    private List<Dating> datingEstimeate;

    public AppointModel() {
        super();
    }

    public ArrayList<Dating> getDatingEstimeate() {
        // Returns a new empty list without storing it when the setter never ran; the cast holds
        // because the setter only assigns an ArrayList.
        return datingEstimeate == null ? new ArrayList<Dating>() : (ArrayList<Dating>) datingEstimeate;
    }

    public void setDatingEstimeate(String str) {
        // Replaced before parsing: empty text leaves an empty list, a malformed array is printed
        // and leaves it empty, and elements that are not objects are skipped.
        datingEstimeate = new ArrayList<>();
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
                Dating dating = new Dating();
                try {
                    dating.setDatas(array.getJSONObject(i));
                    datingEstimeate.add(dating);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ActivitiesModel getDating() {
        return dating;
    }

    public void setDating(String dating) {
        // Each call builds a new ActivitiesModel filled by its setDatas.
        this.dating = new ActivitiesModel();
        this.dating.setDatas(dating);
    }
}
