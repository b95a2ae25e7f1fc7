/*
 * Flow layout that places children left to right and wraps to a new line when the next child would
 * not fit. onMeasure works out each child's rectangle and stores it in the positions map, keyed by
 * the child. onLayout only applies those stored rectangles, so a child laid out without a prior
 * measure pass logs an error and is not placed.
 */
package com.altavio.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Hashtable;

public class AutoNextLineLinearLayout extends LinearLayout
{
	Hashtable positions = new Hashtable();
	// 构造函数
	public AutoNextLineLinearLayout(Context context)
	{
		super(context);
	}

	public AutoNextLineLinearLayout(Context context, int width, int height)
	{
		super(context);
	}

	public AutoNextLineLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	int curLeft, curTop, curRight, curBottom;// 当前已安排到的位置

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		curLeft = 0;
		curRight = 0;
		curTop = 5;
		curBottom = 0;
		Position position;
		int startViewIndex = 0;
		int linewidth = 0;
		int lastlineTop = 0;
		int lineHeight = 0;
		int maxBottom = 0;
		for (int i = 0; i < count; ++i)
		{
			View child = getChildAt(i);
			// A spec of 0 is UNSPECIFIED, so each child takes its natural size whatever this
			// layout's width is.
			child.measure(0, 0);
			// In the fit test each child counts as its width plus 18 px, while placement spaces
			// children by 12 px.
			int childwidth = child.getMeasuredWidth() + 18;
			int childheight = child.getMeasuredHeight();
			// Example: with specWidth 300 and a line already 250 wide, a 42 px child counts as 60.
			// Since 250 + 60 = 310 is at least 300, it starts a new line and the line width
			// becomes 60.
			if ((linewidth + childwidth) >= specWidth)
			{
				startViewIndex = i;
				linewidth = childwidth;
				position = new Position();
				//取得上一行第一个child的left需要判断现在是第几个child
				curLeft = getLeftOffset(i - startViewIndex, i);
				curRight = curLeft + child.getMeasuredWidth();
				curLeft = 0;
				curRight = curLeft + child.getMeasuredWidth();
				// The new line's top is the previous line's top plus that line's tallest child
				// height plus 10 px.
				curTop = lastlineTop + lineHeight + 10;
				curBottom = curTop + child.getMeasuredHeight();
				lineHeight = childheight;
			}
			else
			{
				linewidth += childwidth;
				lineHeight = Math.max(lineHeight, childheight);
				position = new Position();
				curLeft = getLeftOffset(i - startViewIndex, i);
				curRight = curLeft + child.getMeasuredWidth();
				curBottom = curTop + child.getMeasuredHeight();
			}
			lastlineTop = curTop;
			position.left = curLeft;
			// Every rectangle is shifted 3 px down; the first line starts at top 5.
			position.top = curTop + 3;
			position.right = curRight;
			position.bottom = curBottom + 3;
			positions.put(child, position);
			maxBottom = Math.max(maxBottom, position.bottom);
		}
		// Height is the lowest bottom among the placed children, or 0 with no children.
		setMeasuredDimension(specWidth, maxBottom);
	}

	@Override
	protected android.widget.LinearLayout.LayoutParams generateDefaultLayoutParams()
	{
		// Default params are zero-sized, since placement comes from onMeasure and not from the
		// params.
		return new LinearLayout.LayoutParams(0, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int count = getChildCount();
		for (int i = 0; i < count; ++i)
		{
			View child = getChildAt(i);
			Position pos = (Position) positions.get(child);
			if (pos != null)
			{
				child.layout(pos.left, pos.top, pos.right, pos.bottom);
			}
			else
			{
				Log.i("MyLayout", "error");
			}
		}

	}

	private class Position
	{
		int left, top, right, bottom;
	}
	
	/**
	 * Recursive. A child that is the n-th on its line starts at the left padding plus, for each
	 * earlier child on that line, its measured width plus 12 px. With padding 0 and earlier widths
	 * 40 and 50, that gives 0+40+12+50+12 = 114.
	 */
	public int getLeftOffset(int itemCountOfTheLine, int currentChildIndex){
		
		if(itemCountOfTheLine <= 0){
			return getPaddingLeft();
		}
		
		int leftOffset = getLeftOffset(itemCountOfTheLine - 1, currentChildIndex - 1) + 
				getChildAt(currentChildIndex - 1).getMeasuredWidth() + 12;
		
		return leftOffset;
	}
}
