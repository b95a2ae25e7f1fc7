/*
 * Copies six child views found in the source into the matching package-private fields of a
 * PoiSearchView, and sets those fields back to null on unbind. Each lookup goes through
 * findRequiredView, so a layout that lacks any of these ids fails at bind time, with the quoted
 * field name in the error.
 */
package com.altavio.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altavio.R;

public class PoiSearchView$$ViewBinder<T extends PoiSearchView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T view, Object source) {
        // findRequiredView looks up the id in the source, and castView then casts the result to
        // the field's type; the description string only feeds error messages.
        view.tvAddrType = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_addr_type, "field 'tvAddrType'"), R.id.tv_addr_type, "field 'tvAddrType'");
        view.btnCancel = (Button) finder.castView((View) finder.findRequiredView(source, R.id.btn_search_cancel, "field 'btnCancel'"), R.id.btn_search_cancel, "field 'btnCancel'");
        view.btnClearContent = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.btn_search_clear_content, "field 'btnClearContent'"), R.id.btn_search_clear_content, "field 'btnClearContent'");
        view.etAddrContent = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.et_addr_content, "field 'etAddrContent'"), R.id.et_addr_content, "field 'etAddrContent'");
        view.lvSearchResult = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.lv_search_result, "field 'lvSearchResult'"), R.id.lv_search_result, "field 'lvSearchResult'");
        view.llSearchNoData = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_search_no_data, "field 'llSearchNoData'"), R.id.ll_search_no_data, "field 'llSearchNoData'");
    }

    @Override
    public void unbind(T t) {
        // Clearing the references lets the bound views be collected while the PoiSearchView object
        // lives on; bind must run again before any of these fields is used.
        t.tvAddrType = null;
        t.btnCancel = null;
        t.btnClearContent = null;
        t.etAddrContent = null;
        t.lvSearchResult = null;
        t.llSearchNoData = null;
    }
}
