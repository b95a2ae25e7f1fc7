/*
 * Holds six app resources (tab icons, launch image, a distance icon and map icons). Each is parsed
 * from text into a SourceItemModel carrying a name, key, url and start and end timestamps. After
 * the inherited setDatas fills the fields, the override gathers the six entries into sourcesList
 * so they can be walked as one list.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SourceModel extends AbsModel{

    public SourceItemModel appTabItem1_Hl;
    public SourceItemModel appTabItem1_Nor;
    public SourceItemModel launchImage;
    public SourceItemModel longDistanceIcon;
    public SourceItemModel mapIcon1;
    public SourceItemModel mapIcon2;

    public List<SourceItemModel> sourcesList;

    /**
     * The list is rebuilt from scratch after super.setDatas, so it reflects whatever the six
     * fields hold once that call returns. It always has six elements in this fixed order, and a
     * resource whose setter never ran appears as a null element.
     */
    @Override
    public void setDatas(JSONObject jo) {
        super.setDatas(jo);
        sourcesList = new ArrayList<>();
        sourcesList.add(appTabItem1_Hl);
        sourcesList.add(appTabItem1_Nor);
        sourcesList.add(launchImage);
        sourcesList.add(longDistanceIcon);
        sourcesList.add(mapIcon1);
        sourcesList.add(mapIcon2);
    }

    /**
     * Each resource setter replaces its field with a new item filled from the text by that item's
     * own setDatas.
     */
    public void setAppTabItem1_Hl(String appTabItem1_Hl) {
        this.appTabItem1_Hl = new SourceItemModel();
        this.appTabItem1_Hl.setDatas(appTabItem1_Hl);
    }

    public void setAppTabItem1_Nor(String appTabItem1_Nor) {
        this.appTabItem1_Nor = new SourceItemModel();
        this.appTabItem1_Nor.setDatas(appTabItem1_Nor);
    }

    public void setLaunchImage(String launchImage) {
        this.launchImage = new SourceItemModel();
        this.launchImage.setDatas(launchImage);
    }

    public void setLongDistanceIcon(String longDistanceIcon) {
        this.longDistanceIcon = new SourceItemModel();
        this.longDistanceIcon.setDatas(longDistanceIcon);
    }

    public void setMapIcon1(String mapIcon1) {
        this.mapIcon1 = new SourceItemModel();
        this.mapIcon1.setDatas(mapIcon1);
    }

    public void setMapIcon2(String mapIcon2) {
        this.mapIcon2 = new SourceItemModel();
        this.mapIcon2.setDatas(mapIcon2);
    }



    /**
     * As a non-static inner class, every instance keeps a reference to an enclosing SourceModel
     * and must be created through one.
     */
    public class SourceItemModel extends AbsModel{

        public String asKey;
        public String name;
        public String url;
        public long timeStampStart;
        public long timeStampEnd;

        public void setName(String name) {
            this.name = name;
        }

        public void setAsKey(String asKey) {
            this.asKey = asKey;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Both timestamps are converted from text to long by StringUtil.toLong.
         */
        public void setTimeStampStart(String timeStampStart) {
            this.timeStampStart = StringUtil.toLong(timeStampStart);
        }

        public void setTimeStampEnd(String timeStampEnd) {
            this.timeStampEnd = StringUtil.toLong(timeStampEnd);
        }
    }
}
