/*
 * Connects FundingUserActivity's fields to views in its layout. bind looks up each required view
 * by id, casts it into the matching field, and routes clicks on the rule text to openFundingRule.
 * unbind clears the same three fields so the activity stops holding the views.
 */
package com.altavio.activitys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altavio.R;

public class FundingUserActivity$$ViewBinder<T extends FundingUserActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description if the id is absent from the source,
        // so a layout without one of these views cannot bind silently.
        view = finder.findRequiredView(source, R.id.tv_money, "field 'tv_money'");
        target.moneyText = finder.castView(view, R.id.tv_money, "field 'tv_money'");
        view = finder.findRequiredView(source, R.id.funding_rule, "field 'funding_rule' and method 'funding_rule'");
        target.fundingRuleText = finder.castView(view, R.id.funding_rule, "field 'funding_rule'");
        // DebouncingOnClickListener drops a click that follows another too quickly, so a fast
        // double tap opens the rule page once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openFundingRule();
            }
        });
        view = finder.findRequiredView(source, R.id.lv_funding_user, "field 'lv_funding_user'");
        target.userListView = finder.castView(view, R.id.lv_funding_user, "field 'lv_funding_user'");
    }

    @Override
    public void unbind(T target) {
        target.moneyText = null;
        target.fundingRuleText = null;
        target.userListView = null;
    }
}
