/*
 * Builds a selectable, header-grouped list from the string array resource R.array.language, where
 * each entry is a header followed by comma-separated items. The items are flattened into one list,
 * and sectionEnds records where each section stops; both the sticky-header methods and the
 * SectionIndexer methods map positions to sections through it. A comma-separated selection passed
 * to the constructor is checked at load. After that, clicks toggle items, allowing at most two in
 * the first section and two across all later sections. getSelectedItems returns the current choice
 * as a comma-joined string in list order. The constructor's call order matters: selection loading
 * and header positions both need the lists that loadLanguages builds.
 */
package com.altavio.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyListAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
    private List<String> items;
    private List<String> sectionTitles;
    /**
     * Cumulative exclusive end index of each section: sections of 3 and 4 items give [3,7].
     */
    private List<Integer> sectionEnds;
    /**
     * Start index of each section, derived from sectionEnds.
     */
    private int[] headerPositions;
    /**
     * Keyed by flat position. SparseArray keeps its keys sorted, so getSelectedItems lists values
     * in row order.
     */
    private SparseArray<String> selectedMap;
    
    private LayoutInflater inflater;
    private Context context;
    
    /**
     * Selection by text. getView decides whether a row is checked from this list.
     */
    private List<String> selectedItems;
    
    // 每个header下可供选择的项
    private List<String> firstSectionItems;
    /**
     * With three or more sections this holds the last section's items, since every non-first
     * section overwrites it.
     */
    private List<String> secondSectionItems;
    /**
     * Per-section cap, checked only on clicks. A longer initial selection is counted in full but
     * not trimmed.
     */
    private static final int maxSelections = 2;
    
    int firstSectionCount = 0;
    int secondSectionCount = 0;
    
	public StickyListAdapter(Context context, String selected) {
		super();
		
		this.context = context;
		inflater = LayoutInflater.from(context);
		
        loadLanguages();
        loadSelection(selected);
        headerPositions = buildHeaderPositions();
        
	}

	private void loadSelection(String selected) {
         selectedMap = new SparseArray<String>();
         
         selectedItems = new ArrayList<String>();
         
         // Splitting "" gives one empty string. It matches no item, so nothing is checked and no
         // counter moves.
         String[] split = selected.split(",");
     
         for (String item : split) {
        	 selectedItems.add(item);
        	 // indexOf finds the first occurrence, so text shared by two sections maps to the
        	 // earlier position.
        	 int index = items.indexOf(item);
        	 if (index >= 0) {
        		 selectedMap.put(index, item);
        	 }
        	 
        	 if (firstSectionItems.contains(item)) {
        		 firstSectionCount ++ ;
             }
        	 
        	 if (secondSectionItems.contains(item)) {
                 secondSectionCount ++ ;
        	 }
         }
    }
	
	/**
	 * headers[0] is 0 and each later entry is the previous section's end. For example,
	 * sectionEnds [3,7] gives [0,3]. With no sections, the first assignment throws.
	 */
	private int[] buildHeaderPositions() {
        int[] headers = new int[sectionEnds.size()];
        headers[0] = 0;
        for(int i = 0; i < sectionEnds.size() - 1; i++) {
             headers[i+1] = sectionEnds.get(i);
        }
        return headers;
    }
	
	private void loadLanguages() {
        sectionTitles = new ArrayList<String>();
        items = new ArrayList<String>();
        sectionEnds = new ArrayList<Integer>();
        String[] languageItems = context.getResources().getStringArray(R.array.language);

        int size = 0;
        for(String headerAndData : languageItems) {
             // "|" is turned into "-" so both separators work. "Common|English,French" becomes
             // header "Common" with two items, and its section end is the running total.
             headerAndData = headerAndData.replace("|", "-");
             
             String[] headerAndDataArray = headerAndData.split("-");
             sectionTitles.add(headerAndDataArray[0]);

             String[] data = headerAndDataArray[1].split(",");
             
             List<String> tempList = new ArrayList<String>();
             for(String aData : data) {
                  items.add(aData);
                  
                  tempList.add(aData);
                  size++;
             }
             
             // Only the first entry fills firstSectionItems; each later one replaces
             // secondSectionItems.
             if (sectionEnds.size() == 0) {
            	 firstSectionItems = tempList;
             } else {
            	 secondSectionItems = tempList;
             }
             
             sectionEnds.add(Integer.valueOf(size));
        }
    }

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing parent with attachToRoot false keeps the layout's own size parameters.
			convertView = inflater.inflate(R.layout.item_language, parent, false);
			holder.label = (TextView) convertView.findViewById(R.id.tv);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.bt_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String text = items.get(position);
		// selectedMap is filled at load, here and on clicks, so an initial selection reaches
		// getSelectedItems even before its row has been bound.
		if (selectedItems.contains(text)) {
			LogUtil.info("HCDebug", "-----" + position + "----" + text);
			holder.checkIcon.setVisibility(View.VISIBLE);
			selectedMap.put(position, text);
		} else {
			holder.checkIcon.setVisibility(View.GONE);
		}
  
		holder.label.setText(text);
		
		// A new listener per bind captures this position. onClick reads the check state from the
		// row's tag.
		convertView.setOnClickListener(new MyClickListener(position));
		
		return convertView;
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			// The header layout's root view must be a TextView for this cast.
			view = (TextView) inflater.inflate(R.layout.item_language_header, parent, false);
		} else{
			view = convertView;
		}
		
		// The first section whose end exceeds position owns it. For ends [3,7], position 5 gets
		// title 1.
		for(int i = 0; i < sectionEnds.size(); i++) {
		    if(position < sectionEnds.get(i)) {
		        ((TextView)view).setText(sectionTitles.get(i));
		        break;
		    }
		}
		return view;
	}
	
	@Override
    public long getHeaderId(int position) {
        for(int i = 0; i < sectionEnds.size(); i++) {
             int sectionEnd = sectionEnds.get(i);
             
             if(position < sectionEnd) {
                  return sectionEnd;
             }
        }
        return 0;
    }
	
	private class ViewHolder {
		private TextView label;
		private ImageView checkIcon;
	}
	
	@Override
	public Object[] getSections() {
		return sectionTitles.toArray();
	}
	
	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped. With header positions [0,3], section 5 returns 3 and
		// section -1 returns 0.
		if(headerPositions.length == 0) {
	        return 0;
	    } else if(section >= headerPositions.length) {
	        section = headerPositions.length - 1;
	    } else if(section < 0) {
	        section = 0;
	    }
		
	    return headerPositions[section];
	}
	
	@Override
	public int getSectionForPosition(int position) {
		
		// Returns the section just before the first start beyond position. With [0,3], position 2
		// gives 0, and position 4 finds none and gives 1.
		for(int i = 0; i < headerPositions.length; i++) {
	        if(position < headerPositions[i]) {
	             return i-1;
	        }
	   }
	   return headerPositions.length - 1;
	}
	
	private class MyClickListener implements View.OnClickListener {

		private int position;
		
		public MyClickListener (int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			LogUtil.debug("HCDebug", "------:" + position);
			ImageView checked = ((ViewHolder) v.getTag()).checkIcon;
			String languageName = ((ViewHolder) v.getTag()).label.getText().toString();
			
			// Positions below the first section end count against the first counter; every other
			// position counts against the second.
			int section1End = sectionEnds.get(0).intValue();
			
			if (checked.getVisibility() == View.VISIBLE) {
				// 默认已被选取
				checked.setVisibility(View.GONE);
				selectedMap.remove(position);
				selectedItems.remove(languageName);
				
				if (position >= section1End) {
					// 第二本类
					secondSectionCount --;
	            } else {
	            	// 第一本类
	            	firstSectionCount --;
	            }
			} else {
	            // 未选择过
				if (position >= section1End) {
	                // 第二本类
	            	if (secondSectionCount >= maxSelections) {
	            		// At the cap nothing changes apart from the toast.
	            		T.showShort(context, "本类最多可选两项");
	            	} else{
	            		checked.setVisibility(View.VISIBLE);
	            		secondSectionCount ++;
	            		selectedMap.put(position, languageName);
	            		selectedItems.add(languageName);
	            	}
	            } else {
	            	// 第一本类
	            	if (firstSectionCount >= maxSelections) {
	            		T.showShort(context, "本类最多可选两项");
	            	} else{
	            		checked.setVisibility(View.VISIBLE);
	                    firstSectionCount ++;
	                    selectedMap.put(position, languageName);
	                    selectedItems.add(languageName);
	            	}
	            }
	        }
		}
	}
	
	/**
	 * Joins values in ascending position order and drops the trailing comma, and an empty
	 * selection gives "". For example, {1:"French", 4:"German"} gives "French,German".
	 */
	public String getSelectedItems() {
         
		 StringBuilder stringBuilder = new StringBuilder();
		 
		 for (int i = 0; i < selectedMap.size(); i++) {
			 stringBuilder.append(selectedMap.valueAt(i)).append(",");
		 }
		 
		 String items = stringBuilder.toString();
		 
		 items = TextUtils.isEmpty(items) ? "" : items.substring(0, items.length() -1);
		 
		 return items;
    }
}
