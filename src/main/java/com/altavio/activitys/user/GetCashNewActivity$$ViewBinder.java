/*
 * Connects GetCashNewActivity's annotated view fields to its layout through ButterKnife. bind
 * looks up each view by id and casts it into the matching field, and unbind clears the same ten
 * fields. bind has to run after the content view is set, because the lookups read from the
 * inflated layout.
 */
package com.altavio.activitys.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.altavio.R;

/**
 * T is bounded by GetCashNewActivity, so the binder can assign that activity's package-visible
 * fields directly.
 */
public class GetCashNewActivity$$ViewBinder<T extends GetCashNewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: ButterKnife throws with the given description if the id is not found
   * in source. castView then casts the view to the field's own type. The description strings serve
   * only for those error messages.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.viewFlipper = finder.castView((View) finder.findRequiredView(source, R.id.vf_getcash, "field 'mViewFlipper'"), R.id.vf_getcash, "field 'mViewFlipper'");
    target.nameText = finder.castView((View) finder.findRequiredView(source, R.id.tv_getcash_name, "field 'tvName'"), R.id.tv_getcash_name, "field 'tvName'");
    target.cardEdit = finder.castView((View) finder.findRequiredView(source, R.id.et_getcash_card, "field 'etCard'"), R.id.et_getcash_card, "field 'etCard'");
    target.clearCardButton = finder.castView((View) finder.findRequiredView(source, R.id.btn_auth_clear_card, "field 'btnClearCard'"), R.id.btn_auth_clear_card, "field 'btnClearCard'");
    target.moneyEdit = finder.castView((View) finder.findRequiredView(source, R.id.et_getcash_money, "field 'etMoney'"), R.id.et_getcash_money, "field 'etMoney'");
    target.moneyTipsText = finder.castView((View) finder.findRequiredView(source, R.id.tv_getcash_money_tips, "field 'tvMoneyTips'"), R.id.tv_getcash_money_tips, "field 'tvMoneyTips'");
    target.moreBankText = finder.castView((View) finder.findRequiredView(source, R.id.tv_getcash_more_bank, "field 'tvMoreBank'"), R.id.tv_getcash_more_bank, "field 'tvMoreBank'");
    target.submitButton = finder.castView((View) finder.findRequiredView(source, R.id.btn_getcash_submit, "field 'btnSubmit'"), R.id.btn_getcash_submit, "field 'btnSubmit'");
    target.successBankNumText = finder.castView((View) finder.findRequiredView(source, R.id.tv_getcash_success_bank_num, "field 'tvSuccessCard'"), R.id.tv_getcash_success_bank_num, "field 'tvSuccessCard'");
    target.successMoneyText = finder.castView((View) finder.findRequiredView(source, R.id.tv_getcash_success_money, "field 'tvSuccessMoney'"), R.id.tv_getcash_success_money, "field 'tvSuccessMoney'");
  }

  /**
   * Sets every field bound above back to null, dropping the references to the views. The target's
   * view fields are unusable after this.
   */
  @Override public void unbind(T target) {
    target.viewFlipper = null;
    target.nameText = null;
    target.cardEdit = null;
    target.clearCardButton = null;
    target.moneyEdit = null;
    target.moneyTipsText = null;
    target.moreBankText = null;
    target.submitButton = null;
    target.successBankNumText = null;
    target.successMoneyText = null;
  }
}
