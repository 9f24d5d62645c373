/*
 * A container that lays out its children left to right as tags and starts a new row when the next
 * tag would pass the width. onMeasure pads each child, measures it at its natural size and counts
 * rows. onLayout repeats the same running-width walk to place each child, with row bottoms at a
 * fixed step.
 */
package com.norririx.norririx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TagViewGroup extends ViewGroup {
	private final static int TEXT_MARGIN = 10;
	private final static int SIDE_MARGIN = 10;
	private final static int PADDING_HOR = 10, PADDING_VERTICAL = 5;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int actualWidth = r - l;
		int countX = SIDE_MARGIN, countY = 1;
		int childCount = getChildCount();
		for (int idx = 0; idx < childCount; idx++){
			View view = getChildAt(idx);
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			// countX tracks the right edge of the current child plus its trailing margin.
			countX += width + TEXT_MARGIN;
			if (countX > actualWidth){
				countX = width + TEXT_MARGIN;
				countY++;
			}
			int bottom = height + TEXT_MARGIN;
			bottom *= countY;
			// Example: a first child 100 wide gives countX 120, so it is placed from 10 to 110,
			// leaving SIDE_MARGIN on its left.
			if (idx == 0){
				view.layout(countX - width - TEXT_MARGIN, bottom - height, countX - TEXT_MARGIN, bottom);
			} else {
				view.layout(countX - width, bottom - height, countX, bottom);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int lineX = SIDE_MARGIN, lineY = 1, t = 0;
		int childCount = getChildCount();
		// Rows are counted as onLayout places them. Width 300 gives 280 usable; tags 100 and 120 fit
		// (10+110+130=250), a third of 50 overflows (310) and starts row 2.
		width -= SIDE_MARGIN * 2;
		for (int index = 0; index < childCount; index++) {
			View view = getChildAt(index);
			view.setPadding(PADDING_HOR, PADDING_VERTICAL, PADDING_HOR, PADDING_VERTICAL);
			// A zero spec means UNSPECIFIED, so each child takes its natural size whatever this
			// group's width is.
			view.measure(0, 0);
			int ww = view.getMeasuredWidth();
			int hh = view.getMeasuredHeight();

			lineX += ww + TEXT_MARGIN;
			if (lineX > width) {
				lineX = ww + TEXT_MARGIN;
				lineY++;
			}
			// The height is the last child's height plus margin, times the row count; with no
			// children it stays 0.
			t = hh + TEXT_MARGIN;
			t *= lineY;
		}

		setMeasuredDimension(width, t);
	}

	public TagViewGroup(Context context) {
		super(context);
	}

	public TagViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TagViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
