/*
 * Represents one comment on an activity, extending UserModel with comment text, dates, and the
 * parsed owner and reply-target users. The plain fields are public and set directly, while owner
 * and replyUser are parsed from JSON text into new UserModel instances.
 */
package com.altavio.models;

/**
 * 活动/返程的动态评论内容
 */
public class ActivityCommentModel extends UserModel {

    private static final long serialVersionUID = -4991597747144076240L;
    /**
     * The public fields start as empty strings, so a comment read before its setters run shows
     * blank text rather than null.
     */
    public String activityId = "";
    public String createDate = "";
    public String createdDate = "";
    public String content = "";
    public String userSign = "";
    public String userGender = "";
    public String userAge = "";
    public String userId = "";
    public String id = "";
    private UserModel owner; // 评论发布者有可能是owner
    private UserModel replyUser; // 评论回复了谁
    private String timeDistance; // 记录展示的时间距离

    /**
     * Overrides UserModel's accessor so the value lives in this class's own timeDistance field.
     */
    @Override
    public String getTimeDistance() {
        return timeDistance;
    }

    @Override
    public void setTimeDistance(String timeDistance) {
        this.timeDistance = timeDistance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserModel getReplyUser() {
        return replyUser;
    }

    /**
     * Each call creates a new UserModel and fills it through setDatas, replacing any earlier reply
     * target.
     */
    public void setReplyUser(String replyUser) {
        this.replyUser = new UserModel();
        this.replyUser.setDatas(replyUser);
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public UserModel getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = new UserModel();
        this.owner.setDatas(owner);
    }

    /**
     * Writes the public id field declared in this class.
     */
    @Override
    public void setId(String id) {
        this.id = id;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }
}
