/*
 * Holds two impression records, the user's own and others', each with a comma-separated label list
 * and a face-value string.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImpressionsModel extends AbsModel {
    public ImpressionModel myImpressionLabel;

    public void setMyImpressionLabel(String json) {
        myImpressionLabel = new ImpressionModel();
        myImpressionLabel.setDatas(json);
    }

    public ImpressionModel otherImpressionLabel;

    public void setOtherImpressionLabel(String json) {
        otherImpressionLabel = new ImpressionModel();
        otherImpressionLabel.setDatas(json);
    }

    public class ImpressionModel extends AbsModel {
        public List<String> label;

        /**
         * Splits on commas and keeps order: "kind,funny" gives [kind, funny]. String.split drops
         * trailing empty strings, so "a,b," gives [a, b], and "" gives a single empty label.
         */
        public void setLabel(String s) {
            String[] ss = s.split(",");
            label = new ArrayList<String>(ss.length);
            Collections.addAll(label, ss);
        }

        public String faceValue;

        public void setFaceValue(String faceValue) {
            this.faceValue = faceValue;
        }
    }
}
