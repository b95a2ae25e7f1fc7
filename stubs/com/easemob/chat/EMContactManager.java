// Stand-in for the EaseMob IM SDK's EMContactManager (the logged-in account's contact list and blacklist).
package com.easemob.chat;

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

    /** Messages from blacklisted accounts are not delivered. */
    public void saveBlackList(List<String> usernames) {
        synchronized (Store.LOCK) {
            Store.Account me = Store.me();
            if (me == null) return;
            me.blacklist.clear();
            me.blacklist.addAll(usernames);
        }
    }
}
