/*
 * A ListView that sizes itself to all of its rows so it can sit inside a scrolling parent, with a
 * lazily inflated footer that switches between a "more" hint and a loading view. addFooter
 * inflates and attaches the footer, hideFooter detaches it, and showLoading or showMoreHint
 * reattach it. After setLoadFinishFlag(true) the two show methods do nothing.
 */
package com.altavio.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.R;

public class ListViewForScrollView extends ListView {

    public ListViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    public ListViewForScrollView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large bound lets the list take the height of all its rows
        // rather than the height the parent offers.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                536870911, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void addFooter() {
        if (footerView == null) {
            footerView = (LinearLayout) inflater.inflate(R.layout.footer_view, null);
            moreText = (TextView) footerView.findViewById(R.id.more_id);
            loadingLayout = (LinearLayout) footerView.findViewById(R.id.load_id);
        }
        // footerAttached is true while the footer is out of the list, so this check keeps it from
        // being added twice.
        if (footerAttached) {
            addFooterView(footerView);
            footerAttached = false;
        }
    }

    public void showLoading() {
        // Does nothing until addFooter has inflated the footer, so addFooter must run once first.
        if (footerView != null && !loadFinished) {
            addFooter();
            footerView.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showMoreHint() {
        if (footerView != null && !loadFinished) {
            addFooter();
            footerView.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void hideFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
            removeFooterView(footerView);
            // Setting the flag lets the next addFooter, or a show call, put the footer back.
            footerAttached = true;
        }
    }

    public void setFooterClickListener(View.OnClickListener listener) {
        // moreText exists only after addFooter, so that must be called first.
        moreText.setOnClickListener(listener);
    }

    public void setFooterClickListener(final IFooterClickListener listener) {
        setFooterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFooterClick();
            }
        });
    }

    public interface IFooterClickListener {
        void onFooterClick();
    }

    /** true: all pages are loaded, the footer stays hidden. */
    public void setLoadFinishFlag(boolean finished) {
        // This does not hide a footer already shown; hideFooter does that.
        loadFinished = finished;
    }

    /** Other names callers use for addFooter, showLoading, hideFooter and showMoreHint. */
    public void initFooter() {
        addFooter();
    }

    public void showFooterLoadingView() {
        showLoading();
    }

    public void hideFooterView() {
        hideFooter();
    }

    public void stopRefreshAction() {
        showMoreHint();
    }

    private boolean loadFinished = false;
    private TextView moreText;
    private LinearLayout loadingLayout;
    private LinearLayout footerView;
    /**
     * Starts true because the footer begins outside the list.
     */
    private boolean footerAttached = true;
    private LayoutInflater inflater;
}
