// Stand-in for the EaseMob IM SDK's EMGroupManager: groups shared by the accounts of this process.
package com.easemob.chat;

import com.easemob.EMGroupChangeListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<EMGroupChangeListener>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    void clearListeners() {
        listeners.clear();
    }

    /** Group events for the logged-in account that came while it was away are told to the new listener. */
    public void addGroupChangeListener(EMGroupChangeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
        flushNotices();
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    void flushNotices() {
        final List<String[]> notices;
        synchronized (Store.LOCK) {
            Store.Account me = Store.me();
            if (me == null || me.groupNotices.isEmpty() || listeners.isEmpty()) return;
            notices = new ArrayList<String[]>(me.groupNotices);
            me.groupNotices.clear();
        }
        Store.post(new Runnable() {
            public void run() {
                for (String[] n : notices) {
                    for (EMGroupChangeListener l : listeners) {
                        if ("invited".equals(n[0])) l.onInvitationReceived(n[1], n[2], n[3], n[4]);
                        else if ("removed".equals(n[0])) l.onUserRemoved(n[1], n[2]);
                        else l.onGroupDestroy(n[1], n[2]);
                    }
                }
            }
        });
    }

    private void notice(String account, String kind, Store.GroupRecord g, String who, String reason) {
        Store.account(account).groupNotices.add(new String[]{kind, g.id, g.name, who, reason});
        if (account.equals(Store.current)) flushNotices();
    }

    /** Brings the account's local copies in line with the groups it is in. */
    private static void refresh(Store.Account me, String name) {
        for (Store.GroupRecord g : Store.groups.values()) {
            if (!g.members.contains(name)) continue;
            EMGroup local = me.groups.get(g.id);
            if (local == null) {
                local = new EMGroup(g.id);
                me.groups.put(g.id, local);
            }
            local.fill(g, me.blockedGroups.contains(g.id));
        }
        for (Iterator<String> it = me.groups.keySet().iterator(); it.hasNext(); ) {
            Store.GroupRecord g = Store.groups.get(it.next());
            if (g == null || !g.members.contains(name)) it.remove();
        }
    }

    private static String user() throws EaseMobException {
        String name = Store.current;
        if (name == null) throw new EaseMobException("not logged in");
        return name;
    }

    private static Store.GroupRecord record(String groupId) throws EaseMobException {
        Store.GroupRecord g = Store.groups.get(groupId);
        if (g == null) throw new EaseMobException("group " + groupId + " not found");
        return g;
    }

    private static Store.GroupRecord memberOf(String groupId, String name) throws EaseMobException {
        Store.GroupRecord g = record(groupId);
        if (!g.members.contains(name)) throw new EaseMobException(name + " is not in group " + groupId);
        return g;
    }

    private static Store.GroupRecord ownedBy(String groupId, String name) throws EaseMobException {
        Store.GroupRecord g = record(groupId);
        if (!name.equals(g.owner)) throw new EaseMobException("only the owner of group " + groupId + " may do this");
        return g;
    }

    /** The logged-in account's groups (empty when logged out). */
    public List<EMGroup> getAllGroups() {
        // Every call rebuilds the account's local copies from the shared group records before
        // returning them, whereas the SDK's getAllGroups returns its in-memory cache without
        // asking the server.
        synchronized (Store.LOCK) {
            String name = Store.current;
            if (name == null) return new ArrayList<EMGroup>();
            Store.Account me = Store.account(name);
            refresh(me, name);
            return new ArrayList<EMGroup>(me.groups.values());
        }
    }

    public void loadAllGroups() {
        getAllGroups();
    }

    /** The local copy, or null when the logged-in account is not in the group. */
    public EMGroup getGroup(String groupId) {
        synchronized (Store.LOCK) {
            String name = Store.current;
            if (name == null) return null;
            Store.Account me = Store.account(name);
            refresh(me, name);
            return me.groups.get(groupId);
        }
    }

    /** A fresh copy of the group as it stands. */
    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        // No network request is made here; the copy is filled from the in-process record while
        // holding Store.LOCK, unlike the SDK, which fetches the group from the server.
        synchronized (Store.LOCK) {
            String name = user();
            EMGroup copy = new EMGroup(groupId);
            copy.fill(record(groupId), Store.account(name).blockedGroups.contains(groupId));
            return copy;
        }
    }

    /** Updates the local copy in place (or keeps this one as the local copy). */
    public void createOrUpdateLocalGroup(EMGroup group) {
        synchronized (Store.LOCK) {
            Store.Account me = Store.me();
            if (me == null) return;
            EMGroup local = me.groups.get(group.getGroupId());
            if (local == null) me.groups.put(group.getGroupId(), group);
            else if (local != group) local.copyFrom(group);
        }
    }

    /** Joins the group, making it (with no owner) when nobody has used the id yet. */
    public void joinGroup(String groupId) throws EaseMobException {
        synchronized (Store.LOCK) {
            String name = user();
            Store.GroupRecord g = Store.groups.get(groupId);
            // An unknown id makes a new group with no owner here, while the SDK's joinGroup fails
            // for a group the server does not have.
            if (g == null) {
                g = new Store.GroupRecord(groupId);
                Store.groups.put(groupId, g);
            }
            if (g.blacklist.contains(name)) throw new EaseMobException(name + " is blocked in group " + groupId);
            if (!g.members.contains(name)) g.members.add(name);
        }
    }

    /** The app's server (in this process) makes the group or adds members to it, as the IM server's REST API does. */
    public void addMembersAs(String owner, String groupId, String groupName, List<String> members) {
        synchronized (Store.LOCK) {
            Store.GroupRecord g = Store.groups.get(groupId);
            if (g == null) {
                g = new Store.GroupRecord(groupId);
                Store.groups.put(groupId, g);
            }
            if (g.owner == null) g.owner = owner;
            g.name = groupName;
            for (String m : members) {
                if (!g.members.contains(m) && !g.blacklist.contains(m)) g.members.add(m);
            }
        }
    }

    public void addUsersToGroup(String groupId, String[] newMembers) throws EaseMobException {
        inviteUser(groupId, newMembers, null);
    }

    /** Adds the accounts; each is told by onInvitationReceived. */
    public void inviteUser(String groupId, String[] newMembers, String reason) throws EaseMobException {
        synchronized (Store.LOCK) {
            String name = user();
            Store.GroupRecord g = memberOf(groupId, name);
            for (String m : newMembers) {
                if (g.members.contains(m)) continue;
                g.members.add(m);
                g.blacklist.remove(m);
                notice(m, "invited", g, name, reason);
            }
        }
    }

    public void blockGroupMessage(String groupId) throws EaseMobException {
        synchronized (Store.LOCK) {
            Store.account(user()).blockedGroups.add(groupId);
        }
    }

    public void unblockGroupMessage(String groupId) throws EaseMobException {
        synchronized (Store.LOCK) {
            Store.account(user()).blockedGroups.remove(groupId);
        }
    }

    /** The owner removes a member and keeps him out; he is told by onUserRemoved. */
    public void blockUser(String groupId, String username) throws EaseMobException {
        synchronized (Store.LOCK) {
            Store.GroupRecord g = ownedBy(groupId, user());
            if (g.members.remove(username)) notice(username, "removed", g, null, null);
            g.blacklist.add(username);
        }
    }

    public void changeGroupName(String groupId, String groupName) throws EaseMobException {
        synchronized (Store.LOCK) {
            memberOf(groupId, user()).name = groupName;
        }
    }

    /** The owner cannot leave (he dissolves the group instead). */
    public void exitFromGroup(String groupId) throws EaseMobException {
        synchronized (Store.LOCK) {
            String name = user();
            Store.GroupRecord g = memberOf(groupId, name);
            if (name.equals(g.owner)) throw new EaseMobException("the owner cannot leave group " + groupId);
            g.members.remove(name);
            Store.account(name).groups.remove(groupId);
        }
    }

    /** The owner dissolves the group; the other members are told by onGroupDestroy. */
    public void exitAndDeleteGroup(String groupId) throws EaseMobException {
        synchronized (Store.LOCK) {
            String name = user();
            Store.GroupRecord g = ownedBy(groupId, name);
            Store.groups.remove(groupId);
            for (String m : g.members) {
                if (!m.equals(name)) notice(m, "destroyed", g, null, null);
            }
            Store.account(name).groups.remove(groupId);
        }
    }
}
