/*
 * Feeds a list with the 34 province abbreviations, one centered TextView per row. getItem and
 * getItemId both return the position rather than the text, so callers must map positions to
 * provinces themselves. The public selectedCity field is never read or written here.
 */
package com.altavio.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavio.R;

public class SelectCityPopAdapter extends BaseAdapter {
	private Context context;
	private final String[] provinces = new String[] { "京", "沪", "津", "渝", "黑", "吉", "辽",
			"蒙", "冀", "新", "甘", "青", "陕", "宁", "豫", "鲁", "晋", "皖", "鄂", "湘",
			"苏", "川", "贵", "云", "桂", "藏", "浙", "赣", "粤", "闽", "台", "琼", "港",
			"澳" };
	public String selectedCity;

	public SelectCityPopAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return provinces.length;
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {

		// A new styled TextView is created only when there is no recycled view. The text is set on
		// every call because a recycled view still shows its previous province.
		if (view == null) {
			view = new TextView(context);
			((TextView) view).setTextSize(16);
			((TextView) view).setBackgroundResource(R.drawable.setbar_bg);
			((TextView) view).setPadding(8, 8, 8, 8);
			((TextView) view).setGravity(Gravity.CENTER);
		}
		((TextView) view).setText(provinces[i]);
		return view;
	}

}
