// Stand-in for the EaseMob IM SDK's EMContactManager (the logged-in account's contact list and blacklist).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();
    private volatile EMContactListener contactListener;

    public static EMContactManager getInstance() {
        return instance;
    }

    public void setContactListener(EMContactListener listener) {
        contactListener = listener;
    }

    public List<String> getContactUserNames() throws EaseMobException {
        synchronized (Store.LOCK) {
            Store.Account me = Store.me();
            if (me == null) throw new EaseMobException("not logged in");
            return new ArrayList<String>(me.contacts);
        }
    }

    /** Messages from blacklisted accounts are not delivered. */
    public void saveBlackList(List<String> usernames) {
        synchronized (Store.LOCK) {
            Store.Account me = Store.me();
            if (me == null) return;
            me.blacklist.clear();
            me.blacklist.addAll(usernames);
        }
    }

    public List<String> getBlackListUsernames() {
        synchronized (Store.LOCK) {
            Store.Account me = Store.me();
            return me == null ? new ArrayList<String>() : new ArrayList<String>(me.blacklist);
        }
    }
}
