/*
 * Wires an InfoView to the children of its inflated layout. bind looks up each id through the
 * Finder, casts the view to the field's type and stores it on the target. For the avatar and the
 * two buttons it also attaches one of the three numbered listener classes, which call back into
 * the target. unbind nulls the same eleven fields. ButterKnife.bind in InfoView.initView runs bind
 * after the layout is inflated, so every id must already exist in the view tree.
 */
package com.altavio.components.myview;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.components.AutoNextLineLinearLayout;
import com.altavio.components.rounded.RoundedImageView;

public class InfoView$$ViewBinder<T extends InfoView> implements ButterKnife.ViewBinder<T> {
  public InfoView$$ViewBinder()
  {
  }

  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source)
  {
    // The view is held in a local because it is used twice: once cast into the field, once given a
    // listener. findRequiredView fails with the description text when the id is absent, so a
    // layout without this view breaks binding at once.
    View avatarView = (View) finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'toUserInfo'");
    target.ivAvatar = (RoundedImageView) finder.castView(avatarView, R.id.iv_avatar, "field 'ivAvatar'");
    avatarView.setOnClickListener(new InfoView$$ViewBinder$1(this, target));
    // Views with no click handler go through the same two steps in one expression: find the
    // required view, then cast it. The cast reports the field name if the view has the wrong type.
    target.tvName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_name, "field 'tvName'"), R.id.tv_name, "field 'tvName'");
    target.tvType = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_type, "field 'tvType'"), R.id.tv_type, "field 'tvType'");
    target.tvCount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_count, "field 'tvCount'"), R.id.tv_count, "field 'tvCount'");
    target.llLabels = (AutoNextLineLinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_labels, "field 'llLabels'"), R.id.ll_labels, "field 'llLabels'");
    View msgView = (View) finder.findRequiredView(source, R.id.bt_msg, "field 'btnMsg' and method 'toSendMsg'");
    target.btnMsg = (Button) finder.castView(msgView, R.id.bt_msg, "field 'btnMsg'");
    msgView.setOnClickListener(new InfoView$$ViewBinder$2(this, target));
    View telView = (View) finder.findRequiredView(source, R.id.bt_tel, "field 'btnTel' and method 'toTel'");
    target.btnTel = (Button) finder.castView(telView, R.id.bt_tel, "field 'btnTel'");
    telView.setOnClickListener(new InfoView$$ViewBinder$3(this, target));
    target.tvCarNum = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_carNum, "field 'tvCarNum'"), R.id.tv_carNum, "field 'tvCarNum'");
    target.ivCar = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_car, "field 'ivCar'"), R.id.iv_car, "field 'ivCar'");
    target.tvCarName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_car_name, "field 'tvCarName'"), R.id.tv_car_name, "field 'tvCarName'");
    target.llCar = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_car, "field 'llCar'"), R.id.ll_car, "field 'llCar'");
  }

  /**
   * Only the field references are cleared. The click listeners set in bind stay on the views, and
   * they still hold the target.
   */
  @Override
  public void unbind(T target)
  {
    target.ivAvatar = null;
    target.tvName = null;
    target.tvType = null;
    target.tvCount = null;
    target.llLabels = null;
    target.btnMsg = null;
    target.btnTel = null;
    target.tvCarNum = null;
    target.ivCar = null;
    target.tvCarName = null;
    target.llCar = null;
  }
}
