/*
 * One row of an applicant, onlooker or visitor list, with two nested users built from JSON
 * strings. The owner and user setters take raw text and hand it to a fresh UserModel, so each call
 * replaces the previous nested object.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;

/**
 * 应征/围观/访客列表的一行: owner 是应征者, user 是访客
 */
public class ApplyListModel extends AbsModel {

    private static final long serialVersionUID = 1L;

    private String id;
    private String status;
    private String timeDistance;
    private UserModel owner;
    private UserModel user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimeDistance() {
        return timeDistance;
    }

    public void setTimeDistance(String timeDistance) {
        this.timeDistance = timeDistance;
    }

    public UserModel getOwner() {
        return owner;
    }

    /**
     * Takes a JSON string, not a UserModel; the parsing itself is done by UserModel.setDatas.
     */
    public void setOwner(String owner) {
        this.owner = new UserModel();
        this.owner.setDatas(owner);
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = new UserModel();
        this.user.setDatas(user);
    }
}
