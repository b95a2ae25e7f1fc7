/*
 * Holds rating tallies: a total count, separate counts for initiative, timeliness and cleanliness,
 * and an average score, each taken in as text and kept as an int.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.StringUtil;

import java.io.Serializable;

public class ScoreCountModel extends AbsModel implements Serializable {
    private static final long serialVersionUID = 6065844283309079306L;

    public int getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = StringUtil.toInt(count);
    }

    public int getInitiativeCount() {
        return initiativeCount;
    }

    public void setInitiativeCount(String initiativeCount) {
        this.initiativeCount = StringUtil.toInt(initiativeCount);
    }

    public int getTimelyCount() {
        return timelyCount;
    }

    public void setTimelyCount(String timelyCount) {
        this.timelyCount = StringUtil.toInt(timelyCount);
    }

    public int getCleanCount() {
        return cleanCount;
    }

    public void setCleanCount(String cleanCount) {
        this.cleanCount = StringUtil.toInt(cleanCount);
    }

    public int getAvgScore() {
        return avgScore;
    }

    /**
     * Stores the average multiplied by ten and rounded down, so one decimal place is kept in an
     * int: "4.56" becomes floor(45.6) = 45. Any exception during conversion sets it to 0.
     */
    public void setAvgScore(String avgScore) {
        try {
            this.avgScore = (int) Math.floor(StringUtil.toDouble(avgScore)*10);
        }catch (Exception e){
            this.avgScore = 0;
        }
    }


    private int count;
    private int initiativeCount;
    private int timelyCount;
    private int cleanCount;
    private int avgScore;
}
