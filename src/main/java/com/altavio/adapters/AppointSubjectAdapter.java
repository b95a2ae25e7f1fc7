/*
 * Shows a single-selection list of subjects whose titles and icons come from one half of
 * Constants.SLOGANS and Constants.THEME_ICONS. loadSubjects fills the arrays and must run before
 * any row appears, because getCount reports 0 while titles is null. Tapping a row moves the
 * selection to it, redraws the list and passes the title to the OnSubjectClickListener. That
 * listener is taken from the context when the context implements the interface, and
 * setSubjectClickListener can replace it. clear drops the arrays so that the next loadSubjects
 * rebuilds them.
 */
package com.altavio.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.utils.L;
import com.altavio.R;
import com.altavio.utils.Constants;

public class AppointSubjectAdapter extends CommonAdapter {
    String[] titles;
    OnSubjectClickListener subjectClickListener;
    boolean[] selected;
    private int[] icons;
    private boolean useSecondHalf;
    private Context context;

    public AppointSubjectAdapter(Context context) {
        this.context = context;
        // Any other context leaves the listener null, and clicks reach no one until
        // setSubjectClickListener is called.
        if(context instanceof OnSubjectClickListener) subjectClickListener = (OnSubjectClickListener) context;
    }

    public void loadSubjects(boolean useSecondHalf) {
        // Rebuilds when the other half is requested or after clear; otherwise only the selection
        // is reset.
        if(this.useSecondHalf != useSecondHalf || titles == null || icons == null) {
            this.useSecondHalf = useSecondHalf;
            try {
                // The constant arrays hold two sets of subjects; take the first or the second half
                int half = Constants.SLOGANS.length / 2;
                // With 8 slogans half is 4, and the second half maps indexes 0 to 3 onto 4 to 7.
                // With an odd length such as 9, the last slogan is never shown. THEME_ICONS is
                // read at the same indexes, so it needs at least twice half entries.
                titles = new String[half];
                icons = new int[half];
                for(int index = 0; index < half ; index++) {
                    titles[index] = Constants.SLOGANS[useSecondHalf ? index + half : index];
                    icons[index] = Constants.THEME_ICONS[useSecondHalf ? index + half : index];
                }
                // The new selection array starts with the first subject selected.
                selected = new boolean[half];
                selected[0] = true;
                notifyDataSetChanged();
            } catch (Resources.NotFoundException e){
                e.printStackTrace();
                L.info(" 数据异常 =======》");
            }
        } else {
            // Same subjects already loaded: only reset the selection to the first one
            if(selected != null) {
                // A new array clears every flag before the first one is set again.
                selected = new boolean[selected.length];
                selected[0] = true;
            }
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        // Stays 0 until loadSubjects runs, and again after clear.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles == null ? 0 : titles[position];
    }

    @Override
    public long getItemId(int position) {
        return titles == null ? 0 : position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        HolderView holder;
        if(view == null) {
            holder = new HolderView();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appoint_subject_view, parent, false);
            holder.titleView = (TextView) findView(view, R.id.tv_appoint_subject);
            holder.selectorButton = (ImageButton) findView(view, R.id.btn_selector);
            view.setTag(holder);
        } else {
            holder = (HolderView) view.getTag();
        }
        holder.titleView.setText(titles[position]);
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
        // Both branches are needed because a recycled row may keep the previous row's visibility.
        if(selected[position]) {
            holder.selectorButton.setVisibility(View.VISIBLE);
        } else {
            holder.selectorButton.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly one flag ends up true, so the selector mark shows on the tapped row
                // only.
                for(int index = 0; index < selected.length; index++) {
                    if(index == position) {
                        selected[index] = true;
                    } else {
                        selected[index] = false;
                    }
                }
                notifyDataSetChanged();
                if(subjectClickListener != null) {
                    // The listener receives the title text, not the position.
                    subjectClickListener.onSubjectClick(titles[position]);
                }
            }
        });
        return view;
    }

    class HolderView {
        TextView titleView;
        ImageButton selectorButton;
    }

    public void setSubjectClickListener(OnSubjectClickListener subjectClickListener) {
        this.subjectClickListener = subjectClickListener;
    }

    /**
     * Resets neither selected nor the list, so rows disappear only when the list next asks for its
     * count.
     */
    public void clear() {
        titles = null;
        icons = null;
    }

    public interface OnSubjectClickListener {
        void onSubjectClick(String subject);
    }
}
