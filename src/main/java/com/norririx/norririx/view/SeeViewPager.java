/*
 * A ViewPager whose touch handling returns false instead of passing on exceptions thrown by the
 * base class.
 */
package com.norririx.norririx.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SeeViewPager extends ViewPager {
	public SeeViewPager(Context context) {
		super(context);
	}
	
	public SeeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	//These 2 Override Functions swallow exceptions thrown by ViewPager's touch handling
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			// Any exception during interception counts as not intercepting, which leaves the event
			// to the child.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch(IllegalArgumentException e) {
			return false;
		}
	}
	
	
}
