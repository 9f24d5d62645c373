/*
 * A ViewPager that, when built with attributes, creates a gesture detector whose listener scrolls
 * the pager sideways on drags and claims flings with large vertical travel.
 */
package com.norririx.norririx.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class WrapContentHeightViewPager extends ViewPager {
	private GestureDetector detector;
	private Context mContext;

	public WrapContentHeightViewPager(Context context) {
		super(context);
		this.mContext = context;
	}

	public WrapContentHeightViewPager(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.mContext = context;
		GestureDetector.OnGestureListener listener = new GestureDetector.SimpleOnGestureListener(){

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
				
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				scrollBy((int)distanceX, 0);
				// The comparison is signed: distanceX 12 with distanceY 5 returns true, but
				// distanceX -20 with distanceY 3 returns false.
				return distanceX > distanceY ? true : false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// Raw coordinates are screen positions, so the 30 px vertical test does not depend
				// on how far the view has scrolled.
				return Math.abs(e2.getRawY() - e1.getRawY()) > 30 ? true
						: super.onFling(e1, e2, velocityX, velocityY);
			}
			
		};
		
		detector = new GestureDetector(mContext,listener);
	}
	
}
