package com.altavio.models;

/**
 * 约会评价: 评价者 owner, 内容, 时间, 等级 (1 差评, 2 中评, 3 好评)
 */
public class AssessModel extends ActivityCommentModel {

    private static final long serialVersionUID = 1L;

    private String level;

    public String getContent() {
        return content;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
