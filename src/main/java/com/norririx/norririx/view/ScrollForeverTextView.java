/*
 * A TextView that tells every caller it is focused, so TextView's marquee ellipsize scrolling
 * keeps running even when the view has no real focus.
 */
package com.norririx.norririx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollForeverTextView extends TextView {

	public ScrollForeverTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollForeverTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollForeverTextView(Context context) {
		super(context);
	}

	// Always report focus so the marquee keeps running
	@Override
	public boolean isFocused() {
		return true;
	}

	
	
}
