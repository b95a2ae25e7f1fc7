/*
 * Plain holder for one received invitation or application: the sender, a time, a reason, an
 * optional group id and name, and a status. Fields have only getters and setters, with no checks,
 * so callers fill every field themselves and fields never set stay 0 or null.
 */
package com.zalnovia.domain;

/**
 * A contact or group invitation / application received over the IM.
 */
public class InviteMessage {

	private int id;
	private String from;
	private long time;
	private String reason;
	private String groupId;
	private String groupName;
	/**
	 * Null until setStatus is called; nothing here gives it a default.
	 */
	private InviteMesageStatus status;

	/**
	 * The status takes one of three fixed values, and their order follows the declaration order.
	 */
	public enum InviteMesageStatus {
		BEINVITEED, BEAGREED, BEAPPLYED
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}
}
