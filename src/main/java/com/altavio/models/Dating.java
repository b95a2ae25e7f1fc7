/*
 * Holds one rating between two users: its content, date, id, a numeric level, and the applying and
 * owning users. Each user is built from a raw string through UserModel.setDatas.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.StringUtil;

import java.io.Serializable;

public class Dating extends AbsModel  implements Serializable{
	private static final long serialVersionUID = -4259371929602605653L;
	
	private String content;
	private String createdDate;
	private String id;
	private String level;
	private UserModel apply;
	private UserModel owner;
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Turns the stored level into a label: "3" gives 好评, "2" gives 中评 and "1" gives 差评, and any
	 * other parsed value also gives 好评. The raw level cannot be read back.
	 */
	public String getLevel() {
	    return StringUtil.parseIntSafe(level)==3?"好评":(StringUtil.parseIntSafe(level)==2?"中评":(StringUtil.parseIntSafe(level)==1?"差评":"好评"));
	}
	public void setLevel(String level) {
		this.level = level;
	}
    public UserModel getApply() {
        return apply;
    }
    public void setApply(String str) {
        this.apply = new UserModel();
        this.apply.setDatas(str);
    }
    public UserModel getOwner() {
        return owner;
    }
    /**
     * Each call replaces owner with a fresh UserModel; getOwner returns null until then.
     */
    public void setOwner(String str) {
        this.owner = new UserModel();
        this.owner.setDatas(str);
    }
	

}
