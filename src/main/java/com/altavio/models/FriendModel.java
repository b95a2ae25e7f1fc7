/*
 * Pairs a friend's UserModel with the time the entry was added; both values are set from strings.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;

public class FriendModel extends AbsModel {
    private static final long serialVersionUID = 2667922343492294033L;

    private UserModel user;

    public UserModel getUser() {
        return user;
    }

    /**
     * Builds a fresh UserModel on each call, dropping the previous one, and fills it from the JSON
     * text.
     */
    public void setUser(String json) {
        this.user = new UserModel();
        user.setDatas(json);
    }

    /** 添加时间 */
    private String lastModified;

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

}
