/*
 * Response handler for the route detail request. On success it stores the model as the activity's
 * route, shows the matching fragment and switches to content. On error it shows state 1 with the
 * message on netView.
 */
package com.altavio.activitys.fragmentactivity;

import android.content.Context;

import com.altavio.models.RouteModel;
import com.altavio.utils.httphelper.GetModelHelper;

import org.json.JSONObject;

class RouteDetailActivity$2 extends GetModelHelper<RouteModel> {
	RouteDetailActivity$2(RouteDetailActivity routeDetailActivity,
			Context context, Class modelClass) {
		super(context, modelClass);
		activity = routeDetailActivity;
	}

	final RouteDetailActivity activity;

	@Override
	public void onModelLoaded(RouteModel t, JSONObject json) {
		activity.route = t;
		activity.showRouteFragment(t);
		activity.showContent();
	}

	@Override
	public void onError(String msg) {
		activity.showErrorState(1);
		activity.netView.setMessage(msg, null);
	}
}
