/*
 * Connects CitySearchActivity's annotated fields to views in the given source. bind looks up each
 * required id, casts it into the matching target field and attaches a debounced click on the
 * current-city view that calls onCurrentCityClick. unbind clears the six field references.
 */
package com.altavio.activitys;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altavio.R;
import com.altavio.handle.SidebarForCities;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CitySearchActivity$$ViewBinder<T extends CitySearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field in the quoted text if the id is
    // absent, so each of these ids must exist in the layout.
    view = (View)finder.findRequiredView(source, R.id.tv_left_back, "field 'tvLeftBack'");
    target.backButton = finder.castView(view, R.id.tv_left_back, "field 'tvLeftBack'");
    view = (View)finder.findRequiredView(source, R.id.tv_logo, "field 'tvLogo'");
    target.logoText = finder.castView(view, R.id.tv_logo, "field 'tvLogo'");
    view = (View)finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.searchEdit = finder.castView(view, R.id.et_search, "field 'etSearch'");
    view = (View)finder.findRequiredView(source, R.id.stickyListView, "field 'stickyListView'");
    target.cityListView = finder.castView(view, R.id.stickyListView, "field 'stickyListView'");
    view = (View)finder.findRequiredView(source, R.id.sidebar, "field 'sidebar'");
    target.sidebar = finder.castView(view, R.id.sidebar, "field 'sidebar'");
    view = (View)finder.findRequiredView(source, R.id.tvCurrentCity, "field 'tvCurrentCity' and method 'onCurrentCityClick'");
    target.currentCityView = finder.castView(view, R.id.tvCurrentCity, "field 'tvCurrentCity'");
    // The debouncing listener ignores a click that comes right after another, so a double tap
    // reports the current city only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onCurrentCityClick();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listener stays attached to the view.
   */
  @Override public void unbind(T target) {
    target.backButton = null;
    target.logoText = null;
    target.searchEdit = null;
    target.cityListView = null;
    target.sidebar = null;
    target.currentCityView = null;
  }
}
