/*
 * Shows one route, taken from the intent's serialized "model" extra or, when that is absent,
 * fetched by its "id" extra. bindRoute always refreshes the route from the server. A ViewFlipper
 * switches between child 0 (fragments in fl_container) and child 1 (the network view with a state
 * code). showRouteFragment picks RouteDetailFragment or RoutingFragment, creating each once and
 * rebinding it later. RouteDetailFragment callbacks mark the route taken and either switch to
 * RoutingFragment or open OrderDoingActivity.
 */
package com.altavio.activitys.fragmentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.activitys.OrderDoingActivity;
import com.altavio.components.NetworkHandleView;
import com.altavio.fragment.RouteDetailFragment;
import com.altavio.fragment.RoutingFragment;
import com.altavio.models.RouteModel;
import com.altavio.utils.httphelper.GetModelHelper;

public class RouteDetailActivity extends BaseFragmentActivity implements
		RouteDetailFragment.OnCatchRouteSuccess {
	@Bind(R.id.flipper)
	ViewFlipper flipper;
	@Bind(R.id.netView)
	NetworkHandleView netView;
	private RouteDetailFragment routeDetailFragment;
	private RoutingFragment routingFragment;
	private GetModelHelper<RouteModel> routeHelper;
	private String routeId;
	/**
	 * Package-private so the response handler can replace it; onCatchSuccess changes its status.
	 */
	RouteModel route;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_detail);
		ButterKnife.bind(this);

		netView.setOnRetryClickListener(new RouteDetailActivity$1(this));

		route = (RouteModel) getIntent().getSerializableExtra("model");
		bindRoute(route);
	}

	private void bindRoute(RouteModel route) {
		if (route == null) {
			// Without a passed model, state 4 is shown while the route is fetched by id; with a
			// model, its content shows at once and the request below refreshes it.
			showErrorState(4);
			routeId = getIntent().getStringExtra("id");
		} else {
			routeId = route.id;
			showRouteFragment(route);
			showContent();
		}
		loadRouteDetail();
	}

	final void loadRouteDetail() {
		if (routeHelper == null) {
			// Created once and reused, so retries send through the same handler.
			routeHelper = new RouteDetailActivity$2(this, this,
					RouteModel.class);
		}

		String key = application.getUserModel().getKey();

		StringBuilder sb = new StringBuilder();
		// Example: key "abc" and routeId "42" give the body "l_key=abc&rideId=42".
		sb.append("l_key=").append(key);
		sb.append("&rideId=").append(routeId);

		String url = "http://server.example:8082/ride/rideService.jws?detail";

		routeHelper.postRequest(url, sb.toString());
	}

	synchronized void showRouteFragment(RouteModel route) {
		FragmentManager fm = getSupportFragmentManager();
		// && binds tighter than ||: RouteDetailFragment is used when there is no applyOwner, or
		// when the type is 2 and applyOwner is not the current user model. Example: type 1 with an
		// owner set goes to RoutingFragment.
		if (route.applyOwner == null
				|| route.type == 2
				&& !route.applyOwner.equals(application.getUserModel())) {
			showRouteDetailFragment(route, fm);
		} else {
			showRoutingFragment(route, fm);
		}
	}

	private void showRoutingFragment(RouteModel route,
			FragmentManager fragmentManager) {
		if (routingFragment == null) {
			routingFragment = RoutingFragment.newInstance(route);
			// This is also reached from the network callback, which can arrive after state is
			// saved; commitAllowingStateLoss avoids the exception a plain commit throws then.
			fragmentManager.beginTransaction()
					.replace(R.id.fl_container, routingFragment).commitAllowingStateLoss();
		} else {
			// An existing fragment receives the new model instead of being replaced.
			routingFragment.bindRoute(route);
		}
	}

	private void showRouteDetailFragment(RouteModel route,
			FragmentManager fragmentManager) {
		if (routeDetailFragment == null) {
			routeDetailFragment = RouteDetailFragment.newInstance(route);
			routeDetailFragment.setOnCatchRouteSuccessListener(this);
			fragmentManager.beginTransaction()
					.replace(R.id.fl_container, routeDetailFragment).commitAllowingStateLoss();
		} else {
			routeDetailFragment.bindRoute(route);
		}
	}

	final void showContent() {
		netView.stopIconAnimation();
		// Child 0 holds the content and child 1 the network view.
		if (flipper.getDisplayedChild() != 0) {
			flipper.setDisplayedChild(0);
		}
	}

	void showErrorState(int state) {
		if (flipper.getDisplayedChild() != 1) {
			flipper.setDisplayedChild(1);
		}
		netView.setState(state);
	}

	public void goBack(View view) {
		finish();
	}

	@Override
	public void onCatchSuccess() {
		// The status is changed only on the local copy; the unchanged launching intent is returned
		// as the OK result.
		route.status = 1;
		setResult(RESULT_OK, getIntent());
		
		// Type 2 stays here and swaps in a new RoutingFragment; any other type opens
		// OrderDoingActivity with the route and finishes.
		if (route.type == 2) {
			routingFragment = RoutingFragment.newInstance(route);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_container, routingFragment).commit();
		} else {
			startActivity(new Intent(this, OrderDoingActivity.class).putExtra(
					"route_model", route));
			finish();
		}
	}

	@Override
	public void onRouteTaken(String msg) {
		T.showShort(this, msg);
		// The result is OK with the launching intent, then the activity closes.
		setResult(RESULT_OK, getIntent());
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Location stops on pause; the base onResume requests a throttled update again.
		if (application.getLocationUtil() != null) {
			application.getLocationUtil().stopLocating(false);
		}
	}

}
