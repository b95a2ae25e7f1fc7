/*
 * Binds the fragment's photo view and progress bar from the layout by id and clears both on
 * unbind, so those fields are set only between bind and unbind.
 */
package com.altavio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.altavio.R;

public class BigImageFragment4Chat$$ViewBinder<T extends BigImageFragment4Chat> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.photeView, "field 'photeView'");
        target.photoView = finder.castView(view, R.id.photeView, "field 'photeView'");
        view = finder.findRequiredView(source, R.id.pb, "field 'pb'");
        target.progressBar = finder.castView(view, R.id.pb, "field 'pb'");
    }

    /**
     * Nulling the fields lets the fragment's posted download tasks see a destroyed view through
     * their photoView null check.
     */
    @Override public void unbind(T target) {
        target.photoView = null;
        target.progressBar = null;
    }
}
