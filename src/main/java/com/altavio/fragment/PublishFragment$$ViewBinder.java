/*
 * Copies views from an inflated layout into the matching fields of a PublishFragment, then clears
 * those fields again. ButterKnife.bind(this, rootView) in the fragment's createView reaches bind.
 * ButterKnife.unbind in onDestroyView reaches unbind. So the fields hold views only between those
 * two calls. Each lookup goes by resource id, and the quoted field name in every call is only the
 * label used in the error raised when a view is missing or has the wrong type.
 */
package com.altavio.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.baidu.mapapi.map.MapView;
import com.altavio.R;
import com.altavio.activitys.PoiSearchView;
import com.altavio.components.myview.PublishParamsView;
import com.altavio.components.myview.PublishSelectSubjectView;
import com.altavio.components.rounded.RoundedImageView;

/**
 * GENERATED CODE. Do not modify!
 */
public class PublishFragment$$ViewBinder<T extends PublishFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup throws an exception naming the field if the id is absent from source. A
   * layout that drops any of these ids therefore breaks binding outright instead of leaving a null
   * field. castView then converts the found View to the field's declared type, which is inferred
   * from the assignment target.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    target.imgHasAnimIcon = finder.castView((View) finder.findRequiredView(source, R.id.img_icon_anim, "field 'imgHasAnimIcon'"), R.id.img_icon_anim, "field 'imgHasAnimIcon'");
    target.imgUserIcon = finder.castView((View) finder.findRequiredView(source, R.id.img_user_icon, "field 'imgUserIcon'"), R.id.img_user_icon, "field 'imgUserIcon'");
    target.tvRoutingCount = finder.castView((View) finder.findRequiredView(source, R.id.tv_routing_count, "field 'tvRoutingCount'"), R.id.tv_routing_count, "field 'tvRoutingCount'");
    target.rlRouteInfoRoot = finder.castView((View) finder.findRequiredView(source, R.id.rl_route_info_root, "field 'rlRouteInfoRoot'"), R.id.rl_route_info_root, "field 'rlRouteInfoRoot'");
    target.rgHasCarSelector = finder.castView((View) finder.findRequiredView(source, R.id.rg_public_car, "field 'rgHasCarSelector'"), R.id.rg_public_car, "field 'rgHasCarSelector'");
    // The map view is bound like any other view; the fragment then reads its map and forwards its
    // lifecycle calls to it.
    target.mMapView = finder.castView((View) finder.findRequiredView(source, R.id.mv_public, "field 'mMapView'"), R.id.mv_public, "field 'mMapView'");
    target.tvCarerAuth = finder.castView((View) finder.findRequiredView(source, R.id.tv_publish_carer_auth, "field 'tvCarerAuth'"), R.id.tv_publish_carer_auth, "field 'tvCarerAuth'");
    target.carerRoot = finder.castView((View) finder.findRequiredView(source, R.id.ll_publish_car_root, "field 'carerRoot'"), R.id.ll_publish_car_root, "field 'carerRoot'");
    target.tvAddrStart = finder.castView((View) finder.findRequiredView(source, R.id.tv_publish_start, "field 'tvAddrStart'"), R.id.tv_publish_start, "field 'tvAddrStart'");
    target.tvAddrEnd = finder.castView((View) finder.findRequiredView(source, R.id.tv_publish_end, "field 'tvAddrEnd'"), R.id.tv_publish_end, "field 'tvAddrEnd'");
    target.publishStartRoot = finder.castView((View) finder.findRequiredView(source, R.id.rl_publish_body_root, "field 'publishStartRoot'"), R.id.rl_publish_body_root, "field 'publishStartRoot'");
    target.noCanPublishTipsRoot = finder.castView((View) finder.findRequiredView(source, R.id.rl_no_can_publish_tips, "field 'noCanPublishTipsRoot'"), R.id.rl_no_can_publish_tips, "field 'noCanPublishTipsRoot'");
    target.btnLocation = finder.castView((View) finder.findRequiredView(source, R.id.btn_publish_location, "field 'btnLocation'"), R.id.btn_publish_location, "field 'btnLocation'");
    target.mViewFlipper = finder.castView((View) finder.findRequiredView(source, R.id.vf_public, "field 'mViewFlipper'"), R.id.vf_public, "field 'mViewFlipper'");
    // PoiSearchView is a custom view class, so this cast needs the layout element at this id to be
    // that class or a subclass.
    target.mPoiSearchView = finder.castView((View) finder.findRequiredView(source, R.id.poi_search_view, "field 'mPoiSearchView'"), R.id.poi_search_view, "field 'mPoiSearchView'");
    target.publishRootStep1 = finder.castView((View) finder.findRequiredView(source, R.id.ll_publish_root_step_1, "field 'publishRootStep1'"), R.id.ll_publish_root_step_1, "field 'publishRootStep1'");
    target.publishRootStep3 = finder.castView((View) finder.findRequiredView(source, R.id.ll_publish_root_step_3, "field 'publishRootStep3'"), R.id.ll_publish_root_step_3, "field 'publishRootStep3'");
    target.publishRootStep4 = finder.castView((View) finder.findRequiredView(source, R.id.ll_publish_root_step_4, "field 'publishRootStep4'"), R.id.ll_publish_root_step_4, "field 'publishRootStep4'");
    target.step34Root = finder.castView((View) finder.findRequiredView(source, R.id.rl_step34_root, "field 'step34Root'"), R.id.rl_step34_root, "field 'step34Root'");
    target.startTips = finder.castView((View) finder.findRequiredView(source, R.id.ll_publish_start_tips, "field 'startTips'"), R.id.ll_publish_start_tips, "field 'startTips'");
    // viewShadow is declared as a plain View, so no cast is needed and the found view is stored
    // directly.
    target.viewShadow = (View) finder.findRequiredView(source, R.id.view_shadow, "field 'viewShadow'");
  }

  /**
   * Sets every field bound above back to null so the fragment keeps no views once its layout is
   * gone. Any field added to bind needs a matching line here, and fragment code that can run after
   * this must treat these fields as possibly null.
   */
  @Override
  public void unbind(T target) {
    target.imgHasAnimIcon = null;
    target.imgUserIcon = null;
    target.tvRoutingCount = null;
    target.rlRouteInfoRoot = null;
    target.rgHasCarSelector = null;
    target.mMapView = null;
    target.tvCarerAuth = null;
    target.carerRoot = null;
    target.tvAddrStart = null;
    target.tvAddrEnd = null;
    target.publishStartRoot = null;
    target.noCanPublishTipsRoot = null;
    target.btnLocation = null;
    target.mViewFlipper = null;
    target.mPoiSearchView = null;
    target.publishRootStep1 = null;
    target.publishRootStep3 = null;
    target.publishRootStep4 = null;
    target.step34Root = null;
    target.startTips = null;
    target.viewShadow = null;
  }
}
