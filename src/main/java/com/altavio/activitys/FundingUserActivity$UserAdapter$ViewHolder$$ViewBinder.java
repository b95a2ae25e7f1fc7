/*
 * Fills a row holder's five views from an item_funding_user row. Each id is looked up as a
 * required view, cast, and stored in its holder field, and unbind nulls all five. The holder
 * constructor runs this through ButterKnife.bind, so it happens once per newly inflated row, while
 * recycled rows reuse the holder kept in the row tag.
 */
package com.altavio.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.altavio.R;

public class FundingUserActivity$UserAdapter$ViewHolder$$ViewBinder<T extends FundingUserActivity.UserAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_header, "field 'iv_header'");
        target.headerImage = finder.castView(view, R.id.iv_header, "field 'iv_header'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
        target.nameText = finder.castView(view, R.id.tv_name, "field 'tv_name'");
        view = finder.findRequiredView(source, R.id.tv_date, "field 'tv_date'");
        target.dateText = finder.castView(view, R.id.tv_date, "field 'tv_date'");
        view = finder.findRequiredView(source, R.id.tv_money, "field 'tv_money'");
        target.moneyText = finder.castView(view, R.id.tv_money, "field 'tv_money'");
        // The description string names the field tvTks although the value goes into thanksText.
        view = finder.findRequiredView(source, R.id.tv_funding_tks, "field 'tvTks'");
        target.thanksText = finder.castView(view, R.id.tv_funding_tks, "field 'tvTks'");
    }

    @Override
    public void unbind(T target) {
        target.headerImage = null;
        target.nameText = null;
        target.dateText = null;
        target.moneyText = null;
        target.thanksText = null;
    }
}
