/*
 * Supplies a ListView as the content and answers the top and end checks from its visible children.
 * The constructors register this class as the list's scroll listener, so scroll-load can start a
 * load when scrolling stops or flings at the end.
 */
package com.norririx.norririx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * PullToRefreshBase over a ListView. With scroll-load on, coming to rest at the last item loads
 * more (onPullUpToRefresh) while there is more data.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	public PullToRefreshListView(Context context) {
		super(context);
		getRefreshableView().setOnScrollListener(this);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		// A missing or empty adapter counts as both top and end, so an empty list can still be
		// pulled either way.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (list.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = list.getChildAt(0);
		// The list is at its top only when the first item is not shifted above the list's top
		// padding.
		return first == null || first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastPosition = list.getLastVisiblePosition();
		if (lastPosition < list.getCount() - 1) {
			return false;
		}
		// Children are indexed from the first visible position, so this finds the view of the last
		// item.
		View last = list.getChildAt(lastPosition - list.getFirstVisiblePosition());
		return last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) && canScrollLoad()
				&& isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
