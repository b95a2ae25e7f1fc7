/*
 * Retry listener for the network view: each retry click calls the owning activity's
 * loadRouteDetail to send the detail request again.
 */
package com.altavio.activitys.fragmentactivity;

import com.altavio.components.NetworkHandleView;

class RouteDetailActivity$1 implements NetworkHandleView.OnRetryClickListener {
	RouteDetailActivity$1(RouteDetailActivity routeDetailActivity) {
		this.activity = routeDetailActivity;
	}

	final RouteDetailActivity activity;

	@Override
	public void onRetryClick() {
		this.activity.loadRouteDetail();
	}
}
