/*
 * A vertical index bar that draws one label per equal band of its height. Touching a band shows
 * that label in a floating header found in the parent view and scrolls the attached sticky-header
 * list to the matching section. setListView must be called first, or touches only show and hide
 * the header. setDatas can replace the default labels.
 */
package com.altavio.handle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.altavio.R;
import com.altavio.adapters.CityStickyAdapter;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 城市字母索引（可设定显示文字），可显示自定义的字母
 */
public class SidebarForCities extends View {
	/**
	 * Labels drawn from top to bottom. Each touch index is clamped to this array's bounds.
	 */
	private String[] letters =null;
	private TextView floatingHeader;
	/**
	 * Computed in onDraw and reused by getSectionIndex to map a touch y to a label.
	 */
	private float sectionHeight;
	private StickyListHeadersListView listView;
	private Context context;
	private Paint paint;

	public void setListView(StickyListHeadersListView _listView) {
		this.listView = _listView;

	}

	public SidebarForCities(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}

	/**
	 * The default labels are only filled in when none are set. setDatas also calls this, and it
	 * rebuilds the grey, centred paint at 10sp.
	 */
	private void init() {
		if(letters==null) {
			letters = new String[] { "★","A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
					"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
					"W", "X", "Y", "Z", "#" };
		}
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#8C8C8C"));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(DensityUtil.sp2px(context,10));
	}
	
	public void setDatas(List<String> words) {
		letters = words.toArray(new String[words.size()]);
		init();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float widthCenter = getWidth() / 2;
		// getHeight() / letters.length is integer division, so bands are whole pixels. Example: a
		// height of 560 with the 28 default labels gives bands of 20.
		sectionHeight = getHeight() / letters.length;
		for (int i = letters.length - 1; i > -1; i--) {
			// Each label's baseline sits at the bottom of its band, so label i takes the range
			// from i*h to (i+1)*h.
			canvas.drawText(letters[i], widthCenter, sectionHeight * (i + 1), paint);
		}
	}
	
	private int getSectionIndex(float y){
		// Truncation picks the band. Example: with bands of 20, y = 45 gives index 2, which is "B"
		// in the defaults. A touch dragged above or below the view is clamped to the first or last
		// label.
		int sectionIndex = (int) (y / sectionHeight);
		if (sectionIndex < 0) {
			sectionIndex = 0;
		}
		if (sectionIndex > letters.length - 1) {
			sectionIndex = letters.length - 1;
		}
		return sectionIndex;
	}

	// 设置头部文字和相应移动头部和listView
	private void setHeaderTextAndscroll(MotionEvent event) {
		if (listView != null) {
			// The header text is set before the section search, so the label shows even when the
			// list has no matching section.
			String letter = letters[getSectionIndex(event.getY())];
			floatingHeader.setText(letter);
			CityStickyAdapter adapter = (CityStickyAdapter) listView.getAdapter();
			String[] Sections = (String[]) adapter.getSections();
			try {
				// Sections are scanned from last to first, and the first exact match scrolls the
				// list and returns. If nothing matches, the list stays where it is.
				for (int i = Sections.length-1; i > -1; i--) {
					if (TextUtils.equals(Sections[i], letter)) {
						listView.setSelection(adapter.getPositionForSection(i));
						return;
					}
				}

			} catch (Exception e) {
				Log.e("setHeaderTextAndscroll", e.getMessage());
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The header is looked up in the parent only once, on the first press, and then
			// cached. UP, CANCEL and MOVE rely on it having been found here.
			if (floatingHeader == null) {
				floatingHeader = (TextView) ((View) getParent())
						.findViewById(R.id.floating_header);
			}
			setHeaderTextAndscroll(event);
			floatingHeader.setVisibility(View.VISIBLE);
			setBackgroundResource(R.drawable.sidebar_background_pressed);
			return true;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Releasing or cancelling hides the header and swaps the pressed background back to
			// transparent.
			floatingHeader.setVisibility(View.INVISIBLE);
			setBackgroundColor(Color.TRANSPARENT);
			return true;
		case MotionEvent.ACTION_MOVE:
			setHeaderTextAndscroll(event);
			return true;
		default:
			return super.onTouchEvent(event);
		}

	}

}
