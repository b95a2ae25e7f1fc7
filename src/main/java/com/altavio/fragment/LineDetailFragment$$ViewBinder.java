/*
 * Connects LineDetailFragment's view fields and click handlers to its layout. bind looks up each
 * required view by id in the given source object, casts it to the field's type and stores it. For
 * four of those views it also attaches a debouncing click listener that calls the matching
 * fragment method. unbind nulls the same ten fields but leaves the click listeners in place.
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

/**
 * The type parameter lets the same binder serve LineDetailFragment and any subclass of it.
 */
public class LineDetailFragment$$ViewBinder<T extends LineDetailFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T fragment, Object obj) {
        // The description string names the field for the error reported when the id is missing or
        // the view has the wrong type.
        fragment.titleText = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.tv_logo, "field 'titleText'"), R.id.tv_logo, "field 'titleText'");
        // One lookup serves both a field and a click handler, so the description names both of
        // them.
        View view = (View) finder.findRequiredView(obj, R.id.tv_right_ok, "field 'saveText' and method 'saveLine'");
        fragment.saveText = (TextView) finder.castView(view, R.id.tv_right_ok, "field 'saveText'");
        // The debouncing listener drops a click that arrives before the previous one has been
        // handled, so a quick double tap saves once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.saveLine();
            }
        });
        fragment.backText = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.tv_left_back, "field 'backText'"), R.id.tv_left_back, "field 'backText'");
        fragment.startAddressText = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.tv_where_start, "field 'startAddressText'"), R.id.tv_where_start, "field 'startAddressText'");
        // Tapping the start row opens the search for the start address; the end row does the same
        // for the end address.
        View view2 = (View) finder.findRequiredView(obj, R.id.ll_add_start, "field 'startLayout' and method 'searchStartAddress'");
        fragment.startLayout = (LinearLayout) finder.castView(view2, R.id.ll_add_start, "field 'startLayout'");
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.searchStartAddress();
            }
        });
        fragment.endAddressText = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.tv_where_end, "field 'endAddressText'"), R.id.tv_where_end, "field 'endAddressText'");
        View view3 = (View) finder.findRequiredView(obj, R.id.ll_add_end, "field 'endLayout' and method 'searchEndAddress'");
        fragment.endLayout = (LinearLayout) finder.castView(view3, R.id.ll_add_end, "field 'endLayout'");
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.searchEndAddress();
            }
        });
        View view4 = (View) finder.findRequiredView(obj, R.id.btn_delete, "field 'deleteButton' and method 'deleteLine'");
        fragment.deleteButton = (Button) finder.castView(view4, R.id.btn_delete, "field 'deleteButton'");
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.deleteLine();
            }
        });
        // The last two views are bound as fields only and get no click handler.
        fragment.viewFlipper = (ViewFlipper) finder.castView((View) finder.findRequiredView(obj, R.id.vf_root, "field 'viewFlipper'"), R.id.vf_root, "field 'viewFlipper'");
        fragment.poiSearchView = (PoiSearchView) finder.castView((View) finder.findRequiredView(obj, R.id.poi_search_view, "field 'poiSearchView'"), R.id.poi_search_view, "field 'poiSearchView'");
    }

    @Override
    public void unbind(T fragment) {
        // Clears every bound field so the fragment keeps no views after its layout is gone.
        fragment.titleText = null;
        fragment.saveText = null;
        fragment.backText = null;
        fragment.startAddressText = null;
        fragment.startLayout = null;
        fragment.endAddressText = null;
        fragment.endLayout = null;
        fragment.deleteButton = null;
        fragment.viewFlipper = null;
        fragment.poiSearchView = null;
    }
}
