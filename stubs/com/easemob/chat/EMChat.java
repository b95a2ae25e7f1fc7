// Stand-in for the EaseMob IM SDK's EMChat (SDK start-up and login state).
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat instance = new EMChat();
    private Context appContext;

    public static EMChat getInstance() {
        return instance;
    }

    /** Starts the SDK: the account left logged in by the last run is logged in again. */
    public void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        EMChatManager.getInstance().clearListeners();
        EMGroupManager.getInstance().clearListeners();
        EMContactManager.getInstance().setContactListener(null);
        Store.current = EMChatManager.prefs(appContext).getString("user", null);
    }

    public boolean isLoggedIn() {
        return Store.current != null;
    }

    public Context getAppContext() {
        return appContext;
    }
}
