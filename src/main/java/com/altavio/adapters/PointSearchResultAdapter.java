/*
 * Builds the rows of a place-search result list and reports which result the user taps. Each row
 * shows a place's name and address from a `SearchPointModel`. A tap is forwarded to an
 * `OnResultClickListener`, which is taken from the context when the context implements the
 * interface and can be replaced through the setter.
 */
package com.altavio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.altavio.R;
import com.altavio.models.SearchPointModel;

public class PointSearchResultAdapter extends CommonListAdapter {
    private LayoutInflater inflater = null;
    OnResultClickListener resultClickListener;

    public PointSearchResultAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // If the context is not a listener, taps do nothing until `setResultClickListener` is
        // called.
        if (context instanceof OnResultClickListener){
            this.resultClickListener = (OnResultClickListener) context;
        }
    }

    @Override
    public View getItemView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView = null;
        // A view without a tag is treated like a new view, so it is inflated again rather than
        // cast.
        if (view == null || view.getTag() == null) {
            holderView = new HolderView();
            view = inflater.inflate(R.layout.item_search_point_view, null);
            holderView.nameText = (TextView) view.findViewById(R.id.tv_point_name);
            holderView.addressText = (TextView) view.findViewById(R.id.tv_point_addr);
            holderView.choiceIcon = (ImageView) view.findViewById(R.id.iv_choice);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }
        // Items are expected to be `SearchPointModel`; any other type fails this cast.
        final SearchPointModel model = (SearchPointModel) getItem(i);
        holderView.nameText.setText(model.getName());
        // The address is hidden when it is null or contains the text "null", so a value such as
        // "null null" shows as an empty line.
        holderView.addressText.setText(
                (model.getAddress() != null && !model.getAddress().contains("null")) ?
                model.getAddress() : "");

        // The listener is replaced on each bind and captures this row's model, so a recycled view
        // reports the item it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultClickListener != null) {
                    resultClickListener.onResultClick(model);
                }
            }
        });
        return view;
    }

    private class HolderView {
        private TextView nameText;
        private TextView addressText;
        private ImageView choiceIcon;
    }

    /**
     * Overrides any listener taken from the context; passing null turns off click reporting.
     */
    public void setResultClickListener(OnResultClickListener resultClickListener) {
        this.resultClickListener = resultClickListener;
    }


    public interface OnResultClickListener {
        void onResultClick(SearchPointModel model);
    }
}
