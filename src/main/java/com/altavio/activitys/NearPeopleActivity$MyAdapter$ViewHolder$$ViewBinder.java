/*
 * Fills the row holder of the near-people list from one row view: each of its eleven fields is
 * looked up by resource id, cast to the field's type and stored, and unbind clears the same eleven
 * fields. The holder's constructor runs this bind, so every inflated row must contain each listed
 * id or creating its holder fails. The quoted names serve only as failure messages and are spelled
 * differently from the fields they describe.
 */
package com.altavio.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altavio.R;

public class NearPeopleActivity$MyAdapter$ViewHolder$$ViewBinder<T extends NearPeopleActivity.MyAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * No click listeners are set here; the send_to_people listener is attached per item each time a
   * row is bound.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_header, "field 'iv_header'");
    target.ivHeader = finder.castView(view, R.id.iv_header, "field 'iv_header'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.tv_boy_age, "field 'tv_boy_age'");
    target.tvBoyAge = finder.castView(view, R.id.tv_boy_age, "field 'tv_boy_age'");
    view = finder.findRequiredView(source, R.id.tv_girl_age, "field 'tv_girl_age'");
    target.tvGirlAge = finder.castView(view, R.id.tv_girl_age, "field 'tv_girl_age'");
    view = finder.findRequiredView(source, R.id.tv_distance, "field 'tv_distance'");
    target.tvDistance = finder.castView(view, R.id.tv_distance, "field 'tv_distance'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tv_time'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tv_time'");
    view = finder.findRequiredView(source, R.id.tv_sign, "field 'tv_sign'");
    target.tvSign = finder.castView(view, R.id.tv_sign, "field 'tv_sign'");
    view = finder.findRequiredView(source, R.id.tv_star, "field 'tv_star'");
    target.tvStar = finder.castView(view, R.id.tv_star, "field 'tv_star'");
    view = finder.findRequiredView(source, R.id.spilt, "field 'spilt'");
    target.spilt = finder.castView(view, R.id.spilt, "field 'spilt'");
    view = finder.findRequiredView(source, R.id.send_to_people, "field 'send_to_people'");
    target.sendToPeople = finder.castView(view, R.id.send_to_people, "field 'send_to_people'");
    view = finder.findRequiredView(source, R.id.ll_labels, "field 'll_labels'");
    target.llLabels = finder.castView(view, R.id.ll_labels, "field 'll_labels'");
  }

  /**
   * Clears the same eleven fields bind set, in the same order, so the holder releases its row
   * views.
   */
  @Override
  public void unbind(T target) {
    target.ivHeader = null;
    target.tvName = null;
    target.tvBoyAge = null;
    target.tvGirlAge = null;
    target.tvDistance = null;
    target.tvTime = null;
    target.tvSign = null;
    target.tvStar = null;
    target.spilt = null;
    target.sendToPeople = null;
    target.llLabels = null;
  }
}
