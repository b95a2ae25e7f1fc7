/*
 * Plain holder, outside AbsModel, that pairs a phone contact (name, photo, phone, email and
 * contact id) with the registered user it matches (login name and id); every field starts null.
 */
package com.altavio.models;

public class ContactRegisteredPeople {

	private String nickname;	//昵称
	private String phone;		//手机号码
	private String email;		//邮箱
	private String contactId;	//通讯录唯一id
	private String remark;		//通讯录名字
	private String photo;		//通讯录图片
	private String loginName;	//注册用户的登录名
	private String id;			//注册用户的id
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	/**
	 * The registered user's id has no getId; it is read back only through getLinkId.
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Returns the same id stored by setId, the registered user's id rather than contactId.
	 */
	public String getLinkId() {
		return id;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
	
}
