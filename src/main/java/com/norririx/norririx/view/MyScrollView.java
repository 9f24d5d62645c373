/*
 * A horizontal scroller that snaps between pages, where each page position is the left edge of a
 * laid-out child inside its single child container. Each touch event rebuilds that position list.
 * On lift or cancel, the horizontal travel since the recorded start decides whether to go back, go
 * forward or snap to the current page. The listener set with setOnPageChangeListener hears the new
 * page index. Pages step two children at a time.
 */
package com.norririx.norririx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class MyScrollView extends HorizontalScrollView {
	private int subChildCount = 0;
	private int currentPage = 0;
	int swipeMarker = 1;
	private int downX = 0;
	private ViewGroup firstChild = null;
	/**
	 * Holds the left edges of children with nonzero width, indexed by page; it is cleared and
	 * refilled on each touch event.
	 */
	private ArrayList<Integer> pointList = new ArrayList<Integer>();
	private ComputeCallBack mComputeCallBack;
	public interface ComputeCallBack {
		public void onComputeEnd(int currentPage);
	}

	public MyScrollView(Context context) {
		super(context);
		init();
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void receiveChildInfo() {
		firstChild = (ViewGroup) getChildAt(0);
		if(null != firstChild){
			subChildCount = firstChild.getChildCount();
			for (int i = 0; i < subChildCount; i++) {
				// Children not yet laid out, or with zero width, are skipped, so list indices can
				// differ from child indices.
				if (firstChild.getChildAt(i).getWidth() > 0) {
					pointList.add(firstChild.getChildAt(i).getLeft());
				}
			}
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		pointList.clear();
		receiveChildInfo();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Example: a view 1080 px wide needs more than 108 px of travel, so a rightward drag
			// of 200 px goes to the previous page.
			if (Math.abs(ev.getX() - downX) > getWidth() / 10) {
				if (ev.getX() - downX > 0) {
					smoothScrollToPrePage();
				} else {
					smoothScrollToNextPage();
				}
				swipeMarker = 0;
			} else {
				smoothScrollToCurrent();
				swipeMarker = 0;
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// downX is refreshed on every move until it equals swipeMarker; after a lift sets
			// swipeMarker to 0, the next move records the new start.
			if (swipeMarker != downX) {
				downX = (int) ev.getX();
				swipeMarker = downX;
			}
		}
		return super.onTouchEvent(ev);
	}
	
	public void smoothScrollToCurrent() {
		smoothScrollTo(pointList.get(currentPage), 0);
	}

	// 下一页，前提是当前不是最后一页
	public void smoothScrollToNextPage() {
		// Example: with 7 positions and currentPage 4, 4 < 5 holds, so the page becomes 6; with 6
		// positions the page stays at 4.
		if(currentPage < pointList.size() - 2){
			currentPage += 2;
			smoothScrollTo(pointList.get(currentPage), 0);
			mComputeCallBack.onComputeEnd(currentPage);
		}
	}

	public void smoothScrollToPrePage() {
		if (currentPage > 0) {
			// The clamp makes a step back from page 1 land on 0 rather than -1.
			currentPage = Math.max(currentPage - 2, 0);
			mComputeCallBack.onComputeEnd(currentPage);
			smoothScrollTo(pointList.get(currentPage), 0);
		}
	}
	
	// 翻页后的回调,页面切换到上一页或下一页时被触发
	public void setOnPageChangeListener(ComputeCallBack listener) {
		mComputeCallBack = listener;
	}
	
	public boolean gotoPage(int pageSerial){
		boolean result = false;
		// Page 0 and the last laid-out child's index are rejected, so this cannot return to the first
		// page.
		if(pageSerial > 0 && pageSerial < pointList.size() - 1){
			smoothScrollTo(pointList.get(pageSerial), 0);
			currentPage = pageSerial;
			result = true;
		}
		return result;
	}
}
