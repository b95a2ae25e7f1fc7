/*
 * Holds a single rating entry: an overall score, per-criterion scores, comment text and creation
 * date, all stored as raw strings and converted only when read.
 */
package com.altavio.models;

import android.text.TextUtils;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.TimeUtil;

import java.io.Serializable;

public class ScoreModel extends AbsModel implements Serializable {
    private static final long serialVersionUID = 2622112009159327212L;

    private String score;
    private String content;
    private String createdDate;
    private String initiative;
    private String clean;
    private String timely;

    /**
     * Parses on every call. Null, empty or non-integer text such as "4.5" makes Integer.parseInt
     * throw NumberFormatException, and getInitiative, getClean and getTimely behave the same way.
     */
    public int getScore() {
        return Integer.parseInt(score);
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getContent() {
        // Null or empty content is returned as "".
        return !TextUtils.isEmpty(content)?content:"";
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedDate() {
        // A missing or empty date gives "" without calling TimeUtil.formatTime.
        return !TextUtils.isEmpty(createdDate)? TimeUtil.formatTime(createdDate, false, true):"";
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public int getInitiative() {
        return Integer.parseInt(initiative);
    }

    public void setInitiative(String initiative) {
        this.initiative = initiative;
    }

    public int getClean() {
        return Integer.parseInt(clean);
    }

    public void setClean(String clean) {
        this.clean = clean;
    }

    public int getTimely() {
        return Integer.parseInt(timely);
    }

    public void setTimely(String timely) {
        this.timely = timely;
    }
}
