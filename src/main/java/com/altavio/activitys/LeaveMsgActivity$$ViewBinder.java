/*
 * Looks up the back, submit and grid views by id in the given source and assigns them to the
 * activity's fields; unbind clears the same three fields.
 */
package com.altavio.activitys;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altavio.R;

/**
 * 将LeaveMsgActivity中注解绑定的字段与对应的View关联，
 * 作用类似于findViewById
 */
public class LeaveMsgActivity$$ViewBinder<T extends LeaveMsgActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is missing, using the field description in its
        // message.
        view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
        target.backView = finder.castView(view, R.id.tv_back, "field 'tvBack'");
        view = finder.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit'");
        target.submitView = finder.castView(view, R.id.tv_submit, "field 'tvSubmit'");
        view = finder.findRequiredView(source, R.id.gv_msg, "field 'gvMsg'");
        target.msgGrid = finder.castView(view, R.id.gv_msg, "field 'gvMsg'");
    }

    @Override
    public void unbind(T target) {
        target.backView = null;
        target.submitView = null;
        target.msgGrid = null;
    }
}
