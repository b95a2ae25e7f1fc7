/*
 * Wires a RoutingFragment's view fields to the views in its inflated layout, and detaches them
 * again. bind looks up each view by id in the source, checks its type and stores it in the target.
 * Two of those views also get click listeners that call back into the fragment. unbind nulls the
 * same ten fields, which is why the fragment's later code null-checks views such as routeMapView,
 * cbUserFreeRide and btReach.
 */
package com.altavio.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altavio.R;
import com.altavio.components.MultiDirectionSlidingDrawer;
import com.altavio.components.myview.DetailView;
import com.altavio.components.myview.InfoView;
import com.altavio.components.myview.RouteMapView;

public class RoutingFragment$$ViewBinder<T extends RoutingFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails the whole bind if the id is absent from the layout, and castView
        // fails if the view is not of the field's type. The quoted text only names the field in
        // that error.
        target.tvLeftBack = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_left_back, "field 'tvLeftBack'"), R.id.tv_left_back, "field 'tvLeftBack'");
        target.tvLogo = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_logo, "field 'tvLogo'"), R.id.tv_logo, "field 'tvLogo'");
        // The found view is kept in a local so the same instance can be both stored in the field
        // and given the click listener.
        View view = (View) finder.findRequiredView(source, R.id.tv_right_ok, "field 'tvRightOk' and method 'cancelRoute'");
        target.tvRightOk = (TextView) finder.castView(view, R.id.tv_right_ok, "field 'tvRightOk'");
        // Taps on the top-right text are debounced, so a quick double tap yields one
        // onCancelClicked call instead of two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCancelClicked();
            }
        });
        target.infoView = (InfoView) finder.castView((View) finder.findRequiredView(source, R.id.infoView, "field 'infoView'"), R.id.infoView, "field 'infoView'");
        target.routeMapView = (RouteMapView) finder.castView((View) finder.findRequiredView(source, R.id.routeMapView, "field 'routeMapView'"), R.id.routeMapView, "field 'routeMapView'");
        target.detailView = (DetailView) finder.castView((View) finder.findRequiredView(source, R.id.detailView, "field 'detailView'"), R.id.detailView, "field 'detailView'");
        target.slidingDrawer = (MultiDirectionSlidingDrawer) finder.castView((View) finder.findRequiredView(source, R.id.slidingDrawer, "field 'slidingDrawer'"), R.id.slidingDrawer, "field 'slidingDrawer'");
        target.cbUserFreeRide = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.cb_user_free_ride, "field 'cbUserFreeRide'"), R.id.cb_user_free_ride, "field 'cbUserFreeRide'");
        // Same pattern as the cancel text: the reach button fills btReach and routes debounced
        // taps to onReachClicked.
        View view2 = (View) finder.findRequiredView(source, R.id.bt_reach, "field 'btReach' and method 'reach'");
        target.btReach = (Button) finder.castView(view2, R.id.bt_reach, "field 'btReach'");
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onReachClicked();
            }
        });
        target.btnHandle = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.btn_handle, "field 'btnHandle'"), R.id.btn_handle, "field 'btnHandle'");
    }

    @Override
    public void unbind(T target) {
        // Reached through ButterKnife.unbind in onDestroyView. After it runs, any callback that
        // touches these fields sees null.
        target.tvLeftBack = null;
        target.tvLogo = null;
        target.tvRightOk = null;
        target.infoView = null;
        target.routeMapView = null;
        target.detailView = null;
        target.slidingDrawer = null;
        target.cbUserFreeRide = null;
        target.btReach = null;
        target.btnHandle = null;
    }
}
