/*
 * Route-loading helper bound to the activity: a loaded RouteModel is handed to openRouteScreen,
 * and an error closes the activity's loading dialog with the returned text.
 */
package com.altavio.activitys;

import android.content.Context;

import com.renrelin.frame.components.DialogUtil;
import com.altavio.models.RouteModel;
import com.altavio.utils.httphelper.GetModelHelper;

import org.json.JSONObject;

class DialogActivity$5 extends GetModelHelper<RouteModel> {
    final DialogActivity activity;

    DialogActivity$5(DialogActivity activity, Context context, Class 
            clazz) {
        super(context, clazz);
        this.activity = activity;
    }

    @Override
    public void onModelLoaded(RouteModel target, JSONObject mainBody) {
        activity.openRouteScreen(target);
    }

    @Override
    public void onError(String jsonStr) {
        // Reads activity.dialog when the error arrives, so the most recently shown loading dialog
        // is the one closed.
        DialogUtil.dismissDialogWithMessage(context, activity.dialog, jsonStr);
    }
}
