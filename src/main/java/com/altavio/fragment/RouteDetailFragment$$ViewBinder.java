/*
 * Wires RouteDetailFragment's views, click handlers and one string resource to a layout found
 * through a ButterKnife Finder, and clears the view fields again. bind looks up each id in source,
 * casts it to the field's type and stores it on the target. The two buttons also get debouncing
 * click listeners that call back into the fragment. unbind resets the same view fields to null, so
 * later code sees null rather than a detached view.
 */
package com.altavio.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altavio.R;
import com.altavio.components.myview.CrowdfundingView;
import com.altavio.components.myview.DetailView;
import com.altavio.components.myview.RouteMapView;
import com.altavio.components.rounded.RoundedImageView;

public class RouteDetailFragment$$ViewBinder<T extends RouteDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup is required: findRequiredView fails with the given description when the id is
    // missing, and castView uses the same description if the view has another type.
    target.ivAvatar = (RoundedImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'"), R.id.iv_avatar, "field 'ivAvatar'");
    target.rootLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.root_layout, "field 'rootLayout'"), R.id.root_layout, "field 'rootLayout'");
    target.tvName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_name, "field 'tvName'"), R.id.tv_name, "field 'tvName'");
    target.tvType = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_type, "field 'tvType'"), R.id.tv_type, "field 'tvType'");
    target.routeMapView = (RouteMapView) finder.castView((View) finder.findRequiredView(source, R.id.routeMapView, "field 'routeMapView'"), R.id.routeMapView, "field 'routeMapView'");
    target.detailView = (DetailView) finder.castView((View) finder.findRequiredView(source, R.id.detailView, "field 'detailView'"), R.id.detailView, "field 'detailView'");
    target.crowdfundingView = (CrowdfundingView) finder.castView((View) finder.findRequiredView(source, R.id.crowdfundingView, "field 'crowdfundingView'"), R.id.crowdfundingView, "field 'crowdfundingView'");
    View view;
    // The view is kept in a local so the same instance can be stored as the field and also given
    // the click listener; the description names both the field and the method that need this id.
    view = (View) finder.findRequiredView(source, R.id.bt_crowdfunding, "field 'btCrowdfunding' and method 'crowd'");
    target.btCrowdfunding = (Button) finder.castView(view, R.id.bt_crowdfunding, "field 'btCrowdfunding'");
    // The debouncing listener passes only the first of several rapid taps on to the fragment's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCrowdfundClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.bt_catch, "field 'btCatch' and method 'catchRoute'");
    target.btCatch = (Button) finder.castView(view, R.id.bt_catch, "field 'btCatch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCatchRouteClick();
      }
    });
    target.viewSplit = (View) finder.findRequiredView(source, R.id.view_split, "field 'viewSplit'");
    target.llBottom = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_bottom, "field 'llBottom'"), R.id.ll_bottom, "field 'llBottom'");
    // Unlike the views, the message is read once from the resources of the source's context, and
    // unbind does not touch it.
    target.catchMessage = finder.getContext(source).getResources().getString(R.string.msg_catchRoute);
  }

  @Override
  public void unbind(T target) {
    target.ivAvatar = null;
    target.rootLayout = null;
    target.tvName = null;
    target.tvType = null;
    target.routeMapView = null;
    target.detailView = null;
    target.crowdfundingView = null;
    target.btCrowdfunding = null;
    target.btCatch = null;
    target.viewSplit = null;
    target.llBottom = null;
  }
}
