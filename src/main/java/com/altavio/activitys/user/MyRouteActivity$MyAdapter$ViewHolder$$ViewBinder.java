/*
 * Fills a route row's holder from that row's view. bind finds nine views by id, casts each one and
 * assigns it to the matching field. It fails with the quoted description when a view is absent.
 * unbind sets the same nine fields back to null. ButterKnife.bind in the holder's constructor
 * reaches this binder once for each inflated row, and the holder then serves every item later
 * drawn into that row.
 */
package com.altavio.activitys.user;

import android.view.View;

import butterknife.ButterKnife;

import com.altavio.R;

public class MyRouteActivity$MyAdapter$ViewHolder$$ViewBinder<T extends MyRouteActivity.MyAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_distanceType, "field 'tvDistanceType'");
    target.tvDistanceType = finder.castView(view, R.id.tv_distanceType, "field 'tvDistanceType'");
    view = finder.findRequiredView(source, R.id.iv_distanceType, "field 'ivDistanceType'");
    target.ivDistanceType = finder.castView(view, R.id.iv_distanceType, "field 'ivDistanceType'");
    view = finder.findRequiredView(source, R.id.tv_type, "field 'tvType'");
    target.tvType = finder.castView(view, R.id.tv_type, "field 'tvType'");
    // The cast targets the field's declared type, which is a rounded image view, so this id must
    // name that kind of view in the row layout.
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_start, "field 'tvStart'");
    target.tvStart = finder.castView(view, R.id.tv_start, "field 'tvStart'");
    view = finder.findRequiredView(source, R.id.tv_end, "field 'tvEnd'");
    target.tvEnd = finder.castView(view, R.id.tv_end, "field 'tvEnd'");
  }

  /**
   * This is the reverse of bind, field for field. Afterwards the holder can no longer update its
   * row.
   */
  @Override public void unbind(T target) {
    target.tvTime = null;
    target.tvDistanceType = null;
    target.ivDistanceType = null;
    target.tvType = null;
    target.ivAvatar = null;
    target.tvStatus = null;
    target.tvName = null;
    target.tvStart = null;
    target.tvEnd = null;
  }
}
