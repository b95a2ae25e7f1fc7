/*
 * Flattens a list of CitiesModel sections into one list of city names for a sticky-header list
 * with a section index. getCount rebuilds the flat list and both section lookups from cities; the
 * header, section and item methods read those, so they rely on getCount having run first. Each
 * rebuild with at least one section also reports the section titles to the OnGetCitiesListener,
 * taken from the context when the context implements that interface. The first section's header
 * gets an extra suffix unless setHideHotCityTag(true) was called.
 */
package com.altavio.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.models.CitiesModel;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CityStickyAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

    private LayoutInflater inflater;
    /**
     * Maps a flat position to its section index.
     */
    private SparseIntArray positionSections;
    /**
     * Maps a section index to the flat position of its first city.
     */
    private SparseIntArray sectionPositions;
    private List<String> sectionTitles;
    private List<String> items;
    private List<CitiesModel> cities;
    private OnGetCitiesListener citiesListener;
    private Context context;
    private boolean hideHotCityTag = false;

    public CityStickyAdapter(Context context, @NonNull List<CitiesModel> cities) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.cities = cities;
        citiesListener = context instanceof OnGetCitiesListener ? (OnGetCitiesListener) context : null;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles.toArray(new String[sectionTitles.size()]);
    }

    @Override
    public int getPositionForSection(int section) {
        // SparseIntArray.get returns 0 for a missing key, so an unknown section maps to the first
        // position.
        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return positionSections.get(position);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View headerView;
        if (convertView == null) {
            headerView = inflater.inflate(R.layout.item_language_header, parent, false);
        } else {
            headerView = convertView;
        }
        int section = positionSections.get(position);
        String title = sectionTitles.get(section);
        // The suffix goes only on the header of section 0.
        String suffix = section != 0 || hideHotCityTag ? "" : "  热门城市";
        ((TextView) headerView).setText(title + suffix);
        return headerView;
    }

    @Override
    public long getHeaderId(int position) {
        // Using the section as the header id makes every city in a section share one header.
        return positionSections.get(position);
    }

    @Override
    public int getCount() {
        // Rebuild the flat city list and the section/position lookups on every call
        sectionPositions = new SparseIntArray();
        positionSections = new SparseIntArray();
        sectionTitles = new ArrayList<>();
        items = new ArrayList<>();
        int sectionSize = cities.size();
        int index = 0;
        for(int section = 0; section < sectionSize; section++) {
            CitiesModel model = cities.get(section);
            sectionTitles.add(model.indexTitle);
            int citySize = model.data.size();
            // Recorded before the inner loop, so an empty section gets the position of the next
            // section's first city. For example, section A with 2 cities and B with 3 give
            // sectionPositions {0:0, 1:2}, positionSections {0:0, 1:0, 2:1, 3:1, 4:1} and a count
            // of 5.
            sectionPositions.put(section, index);
            for(int i = 0; i < citySize; i++, index++) {
                items.add(model.data.get(i));
                positionSections.put(index, section);
            }
        }
        if(sectionTitles.size() > 0 && citiesListener != null) {
            // Runs on every getCount call, not only when the cities change.
            citiesListener.onCitiesLoaded(sectionTitles);
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_city, parent, false);
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(items.get(position));
        return view;
    }

    public void setCities(List<CitiesModel> cities) {
        this.cities = cities;
        // The flat list and lookups are rebuilt when the list next calls getCount.
        notifyDataSetChanged();
    }

    public void setHideHotCityTag(boolean hideHotCityTag) {
        // Takes effect on the next header bind, since no refresh is triggered here.
        this.hideHotCityTag = hideHotCityTag;
    }

    public void setCitiesListener(OnGetCitiesListener citiesListener) {
        this.citiesListener = citiesListener;
    }

    public interface OnGetCitiesListener {
        void onCitiesLoaded(List<String> sectionTitles);
    }
}
