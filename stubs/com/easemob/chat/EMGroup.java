// Stand-in for the EaseMob IM SDK's EMGroup (an account's local copy of a group).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    private String groupName;
    private String owner;
    private final List<String> members = new ArrayList<String>();
    private boolean msgBlocked;

    EMGroup(String groupId) {
        this.groupId = groupId;
    }

    synchronized void fill(Store.GroupRecord g, boolean blocked) {
        groupName = g.name;
        owner = g.owner;
        members.clear();
        members.addAll(g.members);
        msgBlocked = blocked;
    }

    synchronized void copyFrom(EMGroup other) {
        synchronized (other) {
            groupName = other.groupName;
            owner = other.owner;
            members.clear();
            members.addAll(other.members);
            msgBlocked = other.msgBlocked;
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public synchronized String getGroupName() {
        return groupName;
    }

    /** null for a group that was made by joining it. */
    public synchronized String getOwner() {
        return owner;
    }

    /** A copy of the member list. */
    public synchronized List<String> getMembers() {
        return new ArrayList<String>(members);
    }

    /** Drops a member from this local copy only. */
    public synchronized void removeMember(String username) {
        members.remove(username);
    }

    public synchronized boolean getMsgBlocked() {
        return msgBlocked;
    }

    public synchronized boolean isMsgBlocked() {
        return msgBlocked;
    }
}
