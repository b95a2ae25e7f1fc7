/*
 * Feeds the results of the friend-list request back into MyCareActivity through the activity's
 * package-visible views. A failure switches the loading layout to its failed state. A load hides
 * the loading layout, then shows either the friend list or the empty layout.
 */
package com.altavio.activitys;

import android.content.Context;
import android.view.View;

import com.renrelin.frame.components.DialogUtil;
import com.altavio.models.FriendModel;
import com.altavio.utils.httphelper.GetListHelper;

import java.util.ArrayList;

import org.json.JSONObject;

class FriendListHelper extends GetListHelper<FriendModel> {

    final MyCareActivity activity;

    FriendListHelper(MyCareActivity activity, Context context, Class cls) {
        super(context, cls);
        this.activity = activity;
    }

    @Override
    public void onError(String error) {
        DialogUtil.showLoadFailedState(activity.loadingLayout, activity.descText, activity.loadingImage);
    }

    @Override
    public void onListLoaded(ArrayList<FriendModel> models, JSONObject jsonResult) {
        activity.loadingLayout.setVisibility(View.GONE);
        // A null or empty result lands on the empty layout, so showFriends is only ever called
        // with at least one model.
        if (models != null && models.size() > 0) {
            activity.contentLayout.setVisibility(View.VISIBLE);
            activity.emptyLayout.setVisibility(View.GONE);
            activity.showFriends(models);
        } else {
            activity.contentLayout.setVisibility(View.GONE);
            activity.emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
