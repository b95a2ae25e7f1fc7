// Stand-in for the EaseMob IM server: every account's conversations, groups and waiting notices, kept in this process.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final Object LOCK = new Object();
    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    static final Map<String, GroupRecord> groups = new HashMap<String, GroupRecord>();
    /** The logged-in account, null when logged out. */
    static volatile String current;

    static Account account(String name) {
        synchronized (LOCK) {
            Account a = accounts.get(name);
            if (a == null) {
                a = new Account();
                accounts.put(name, a);
            }
            return a;
        }
    }

    /** The logged-in account's data, or null. */
    static Account me() {
        String name = current;
        return name == null ? null : account(name);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static EMConversation.EMConversationType typeOf(EMMessage.ChatType chatType) {
        if (chatType == EMMessage.ChatType.GroupChat) return EMConversation.EMConversationType.GroupChat;
        if (chatType == EMMessage.ChatType.ChatRoom) return EMConversation.EMConversationType.ChatRoom;
        return EMConversation.EMConversationType.Chat;
    }

    static final class Account {
        final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
        /** Conversations taken off the list with their messages kept; they come back when used again. */
        final Map<String, EMConversation> hidden = new HashMap<String, EMConversation>();
        final List<String> contacts = new ArrayList<String>();
        final List<String> blacklist = new ArrayList<String>();
        final Set<String> blockedGroups = new HashSet<String>();
        /** Local copies of the groups this account is in. */
        final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
        /** Messages and commands that arrived while this account was not logged in, not yet announced. */
        final List<EMMessage> offline = new ArrayList<EMMessage>();
        final List<EMMessage> offlineCmd = new ArrayList<EMMessage>();
        /** Group events for this account not yet announced: {kind, groupId, groupName, who, reason}. */
        final List<String[]> groupNotices = new ArrayList<String[]>();

        EMConversation conversation(String id, EMConversation.EMConversationType type) {
            EMConversation c = conversations.get(id);
            if (c == null) {
                c = hidden.remove(id);
                if (c == null) c = new EMConversation(id, type);
                conversations.put(id, c);
            }
            return c;
        }
    }

    static final class GroupRecord {
        final String id;
        String name;
        String owner;
        final List<String> members = new ArrayList<String>();
        final Set<String> blacklist = new HashSet<String>();

        GroupRecord(String id) {
            this.id = id;
            this.name = id;
        }
    }
}
