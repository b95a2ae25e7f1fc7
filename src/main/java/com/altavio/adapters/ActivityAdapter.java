/*
 * Binds ActivitiesModel rows into ActivityView list items and caches the subviews in a HolderView
 * kept in each row's tag. Each bind shows the top spacer only on the first row and the bottom
 * spacer only on the last. Clicks on the activity view go to the listener set through
 * setItemClickListener.
 */
package com.altavio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrelin.frame.adapters.CommonAdapter;
import com.altavio.R;
import com.altavio.components.ActivityView;
import com.altavio.models.ActivitiesModel;

public class ActivityAdapter extends CommonAdapter {
    OnActivityItemClickListener itemClickListener;

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Context context = parent.getContext();
        HolderView holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_find_all_activity, parent, false);
            holder = new HolderView();
            holder.activityView = (ActivityView) findView(view, R.id.fac_all_activity);
            holder.topView = (View) findView(view, R.id.view_all_activity_top);
            holder.bottomView = (View) findView(view, R.id.view_all_activity_bottom);
            // Runs only when a row is first inflated, so recycled rows keep the layout set here.
            holder.activityView.updateLayout(parent.getContext(), false);
            view.setTag(holder);
        } else {
            holder = (HolderView) view.getTag();
        }
        // Both visibilities are set on every bind because a recycled row may still hold the
        // previous row's state. With 5 items, row 0 shows the top spacer and row 4 the bottom one;
        // a single item shows both.
        holder.topView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.bottomView.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
        final ActivitiesModel item = (ActivitiesModel) getItem(position);
        holder.activityView.setViewData(item);
        // A new listener on each bind captures this position's item, so a recycled row reports its
        // current item.
        holder.activityView.setOnActivityClickListener(new ActivityView.OnActivityClickListener() {
            @Override
            public void onActivityClick() {
                // Clicks are dropped until a listener has been set.
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
        return view;
    }

    class HolderView {
        ActivityView activityView;
        View topView, bottomView;
    }

    public void setItemClickListener(OnActivityItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnActivityItemClickListener {
        void onItemClick(ActivitiesModel model);
    }
}
