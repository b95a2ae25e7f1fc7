/*
 * Binds AddLineFragment's view fields from an inflated layout and wires its click handlers, in the
 * form ButterKnife's ViewBinder interface expects. bind looks up each required view by id and
 * casts it to the field's type. For the start row, end row and save button it also installs a
 * debouncing click listener that calls onStartClicked, onEndClicked or saveLine. unbind clears the
 * same nine fields so the fragment stops holding views after teardown.
 */
package com.altavio.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altavio.R;
import com.altavio.activitys.PoiSearchView;

public class AddLineFragment$$ViewBinder<T extends AddLineFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T fragment, Object obj) {
        // ButterKnife's findRequiredView throws when the id is absent from the layout; the quoted
        // description only feeds that error message, so it need not match the Java field name.
        fragment.logoText = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.tv_logo, "field 'tv_logo'"), R.id.tv_logo, "field 'tv_logo'");
        fragment.backText = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.tv_left_back, "field 'tv_back'"), R.id.tv_left_back, "field 'tv_back'");
        View view = (View) finder.findRequiredView(obj, R.id.ll_add_start, "field 'll_add_start' and method 'showSearchAddr'");
        fragment.startLayout = (LinearLayout) finder.castView(view, R.id.ll_add_start, "field 'll_add_start'");
        // The debouncing listener ignores a second click that arrives before the first has been
        // handled, so a double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                fragment.onStartClicked();
            }
        });
        View view2 = (View) finder.findRequiredView(obj, R.id.ll_add_end, "field 'll_add_end' and method 'showSearchEnd'");
        fragment.endLayout = (LinearLayout) finder.castView(view2, R.id.ll_add_end, "field 'll_add_end'");
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view3) {
                fragment.onEndClicked();
            }
        });
        View view3 = (View) finder.findRequiredView(obj, R.id.btn_save, "field 'btn_save' and method 'save'");
        fragment.saveButton = (Button) finder.castView(view3, R.id.btn_save, "field 'btn_save'");
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view4) {
                fragment.saveLine();
            }
        });
        fragment.startAddressText = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.tv_where_start, "field 'tv_where_start'"), R.id.tv_where_start, "field 'tv_where_start'");
        fragment.endAddressText = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.tv_where_end, "field 'tv_where_end'"), R.id.tv_where_end, "field 'tv_where_end'");
        fragment.rootFlipper = (ViewFlipper) finder.castView((View) finder.findRequiredView(obj, R.id.vf_root, "field 'mViewFlipper'"), R.id.vf_root, "field 'mViewFlipper'");
        fragment.poiSearchView = (PoiSearchView) finder.castView((View) finder.findRequiredView(obj, R.id.poi_search_view, "field 'poi_search_view'"), R.id.poi_search_view, "field 'poi_search_view'");
    }

    /**
     * Must clear every field assigned in bind; a field set there but left out here keeps its view
     * referenced after onDestroyView calls ButterKnife.unbind.
     */
    @Override
    public void unbind(T fragment) {
        fragment.logoText = null;
        fragment.backText = null;
        fragment.startLayout = null;
        fragment.endLayout = null;
        fragment.saveButton = null;
        fragment.startAddressText = null;
        fragment.endAddressText = null;
        fragment.rootFlipper = null;
        fragment.poiSearchView = null;
    }
}
