/*
 * Provides a BaseAdapter backed by a raw List, handling count, item lookup and ids here and
 * leaving getView to subclasses. Every method here that sets items or dataList sets both to the
 * same list. Each mutator ends with notifyDataSetChanged so attached views refresh.
 */
package com.renrelin.frame.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter extends BaseAdapter {
    public List items;
    public List dataList;// same list as items

    public List<?> getItems() {
        return items;
    }

    public CommonAdapter() {
    }

    /**
     * Keeps the caller's list by reference, so later addItems, insertItems and removeItems change
     * that list as well.
     */
    public CommonAdapter(List<?> items) {
        this.items = items;
        this.dataList = items;
    }

    /**
     * @see BaseAdapter#getCount()
     */
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * @see BaseAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * @see BaseAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever items are inserted or removed.
        return position;
    }

    public void addItems(List<?> items) {
        if (this.items == null) {
            // Creates the backing list on demand so adding works after the no-argument
            // constructor.
            this.items = dataList = new ArrayList();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void insertItems(List<?> items, int index) {
        if (this.items == null) {
            this.items = dataList = new ArrayList();
        }
        // An index past the end appends rather than throwing; e.g. with 3 items, index 5 (3 + 1 <=
        // 5) inserts at position 3.
        if (this.items.size() + 1 <= index) {
            this.items.addAll(this.items.size(), items);
        } else {
            this.items.addAll(index, items);
        }
        notifyDataSetChanged();
    }

    public void setItems(List<?> items) {
        this.items = items;
        this.dataList = items;
        notifyDataSetChanged();
    }

    public void removeItems(List<?> items, int index) {
        // Removes the first equal element for each given object, and notifies only when the list
        // existed and was non-empty.
        if (this.items != null && this.items.size() > 0) {
            for (Object object : items) {
                this.items.remove(object);
            }
            notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
	protected final <T> T findView(View view, int id) {
        // The cast is unchecked, so a wrong target type surfaces as ClassCastException where the
        // result is assigned.
        return (T) view.findViewById(id);
    }

    /**
     * @see BaseAdapter#getView(int, View, ViewGroup)
     */
    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * setData and setList forward to setItems, just as addData and addList forward to addItems.
     */
    public void setData(List<?> items) {
        setItems(items);
    }

    public void setList(List<?> items) {
        setItems(items);
    }

    public void addData(List<?> items) {
        addItems(items);
    }

    public void addList(List<?> items) {
        addItems(items);
    }
}
