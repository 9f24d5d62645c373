/*
 * A LinearLayout that leaves taps to its children but intercepts a gesture once it moves past the
 * touch slop on either axis.
 */
package com.norririx.norririx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class InterruptChildTouchLinearLayout extends LinearLayout {

	/**
	 * Filled through init, which only the two-argument constructor calls; the one-argument
	 * constructor leaves it at 0.
	 */
	private int mTouchSlop;
	private float mInitialX;
	private float mInitialY;

	public InterruptChildTouchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public InterruptChildTouchLinearLayout(Context context) {
		super(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		boolean shouldInterrupt = false;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
			mInitialX = event.getX();
			mInitialY = event.getY();
			// Only the start point is recorded here; the down event still goes on to the child.
			return false;
			case MotionEvent.ACTION_MOVE:
			final float x = event.getX();
			final float y = event.getY();

			final int dy = (int) Math.abs(y - mInitialY);
			final int dx = (int) Math.abs(x - mInitialX);

			// Example: with a slop of 16, a move of 20 px sideways and 3 px down gives dx 20 > 16,
			// so the layout intercepts.
			if (dy > mTouchSlop || dx > mTouchSlop) {
				shouldInterrupt = true;
			}
			break;
		}

		return shouldInterrupt;
	}
}
