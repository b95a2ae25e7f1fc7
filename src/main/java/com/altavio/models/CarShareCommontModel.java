/*
 * Carries one carpool comment in public fields that default to empty strings. createdBy stays null
 * until setCreatedBy parses the author from a JSON string.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼车评论实体
 *
 */
public class CarShareCommontModel extends AbsModel{
    //创建人信息
    public UserModel createdBy = null;
    //评论创建时间
    public String createdDate="";
    //被评人登录名
    public String loginName = "";
    //被回复的主题id
    public String replyId = "";
    //评论内容
    public String commentContent ="";
    //评论的id
    public String id = "";
    /**
     * The UserModel is created before parsing, so malformed JSON still leaves a non-null but
     * unfilled createdBy; the exception is only printed.
     */
    public void setCreatedBy(String str) {
        createdBy = new UserModel();
        try {
            JSONObject json =new JSONObject(str);
            createdBy.setDatas(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }
    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }
    public void setId(String id) {
        this.id = id;
    }
    
}
