/*
 * Holds one contact's fields for the chat lists, with no checks on any value. The avatar is a
 * single field that the constructor, setAvatar and setUserPhoto all write, and userId is likewise
 * written by setUserId, setRemoteId and setActivityId, so whichever call runs last decides the
 * value. Both avatar getters return that same stored string.
 */
package com.zalnovia.domain;

/**
 * A chat contact kept on the device: the IM user name (login name, or a group id), the display
 * name, the avatar path on the image host and the server id of the user (or group activity).
 */
public class User {

	private String username;
	private String nick;
	private String avatar;
	private String userId;
	private String infoTime;
	private String header;
	/**
	 * Not set by either constructor, so it stays 0 until setUnreadMsgCount is called.
	 */
	private int unreadMsgCount;

	public User() {
	}

	public User(String username, String nick, String avatar, String userId, String infoTime, String header,
			String userPhoto) {
		this.username = username;
		this.nick = nick;
		// A photo wins over the avatar when present: userPhoto "a.jpg" with avatar "b.jpg" gives
		// "a.jpg", and a null userPhoto keeps "b.jpg".
		this.avatar = userPhoto != null ? userPhoto : avatar;
		this.userId = userId;
		this.infoTime = infoTime;
		this.header = header;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setUserPhoto(String userPhoto) {
		this.avatar = userPhoto;
	}

	public String getAvatarPath() {
		return avatar;
	}

	/**
	 * Returns the stored string unchanged, with no host added, exactly as getAvatarPath does.
	 */
	public String getAvatarUrl() {
		return avatar;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setRemoteId(String remoteId) {
		this.userId = remoteId;
	}

	/**
	 * It writes the same field as setUserId and setRemoteId.
	 */
	public void setActivityId(String activityId) {
		this.userId = activityId;
	}

	public String getInfoTime() {
		return infoTime;
	}

	public void setInfoTime(String infoTime) {
		this.infoTime = infoTime;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	@Override
	public String toString() {
		// Header and unread count are not part of this text.
		return "User[username=" + username + ", nick=" + nick + ", avatar=" + avatar + ", userId=" + userId
				+ ", infoTime=" + infoTime + "]";
	}
}
