/*
 * Routes BaseAdapter's getView to the abstract getItemView, so subclasses implement getItemView
 * and inherit all list handling from CommonAdapter.
 */
package com.renrelin.frame.adapters;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class CommonListAdapter extends CommonAdapter {
	public CommonListAdapter() {
		super();
	}

	public CommonListAdapter(List<?> items) {
		super(items);
	}

	public abstract View getItemView(int position, View convertView,
			ViewGroup parent);

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}
}
