/*
 * Holds the text content of one push message and has no other fields or parsing.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;

/**
 * 推送消息
 */
public class NotificationModel extends AbsModel {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
