/*
 * Stacks a hint header, a content view made by the subclass and a hint footer in a vertical
 * LinearLayout, and turns vertical drags into refresh and load-more requests. The touch methods
 * commit to a drag once the finger passes the touch slop at the matching end of the content. pull
 * moves the header or rewrites the footer as the distance grows. release starts refreshing or
 * loading if the distance reached the trigger. mRefreshing and mLoading block new drags and scroll
 * loads until the caller ends them with the completion methods.
 */
package com.norririx.norririx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norririx.norririx.R;

/**
 * The app's own pull-to-refresh frame: a header line, the refreshable view and a footer line.
 * Dragging down at the top of the content (or doPullRefreshing) refreshes; dragging up at the end
 * loads more when pull-load is on; subclasses may also load more on scrolling to the end. The
 * caller ends each with onPullDownRefreshComplete() / onPullUpRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Drag distance is divided by this, so the header follows the finger at half speed. */
	private static final float FRICTION = 2f;
	/**
	 * DRAG_UP is -1, so multiplying the finger's movement by mDrag makes both pull directions come
	 * out positive.
	 */
	private static final int DRAG_NONE = 0, DRAG_DOWN = 1, DRAG_UP = -1;

	private final TextView mHeader;
	private final TextView mFooter;
	private final T mRefreshableView;
	private final int mTouchSlop;
	/**
	 * This is 60 dp in pixels. At density 2 that is 120 px, which with FRICTION needs 240 px of
	 * finger travel.
	 */
	private final int mTriggerDistance;
	/**
	 * This is the header's padding from its layout. Pulling adds the distance to it, and
	 * refreshing puts it back.
	 */
	private final int mHeaderPaddingTop;

	private OnRefreshListener<T> mListener;
	private boolean mPullLoadEnabled;
	private boolean mScrollLoadEnabled;
	private boolean mHasMoreData = true;
	private boolean mRefreshing;
	private boolean mLoading;
	private CharSequence mLastUpdated;

	private float mDownY;
	private int mDrag = DRAG_NONE;
	private int mPullDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = (TextView) inflater.inflate(R.layout.pull_to_refresh_hint, this, false);
		mFooter = (TextView) inflater.inflate(R.layout.pull_to_refresh_hint, this, false);
		mHeaderPaddingTop = mHeader.getPaddingTop();
		// This runs while PullToRefreshBase is still being constructed, so a subclass's own fields
		// are not yet set when it does.
		mRefreshableView = createRefreshableView(context);
		addView(mHeader);
		// A height of 0 with weight 1 lets the content fill the space the header and footer leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter);
	}

	/** Makes the content view; called from the constructor. */
	protected abstract T createRefreshableView(Context context);

	/** True when the content is scrolled to its top. */
	protected abstract boolean isReadyForPullDown();

	/** True when the content is scrolled to its end. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	/** false shows "没有更多了" below the content and stops loading more. */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		updateFooter();
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdated = label;
		if (mRefreshing) {
			// While a refresh runs, the header text is rebuilt at once; otherwise the label shows
			// at the next text change.
			setHeaderText(R.string.pull_list_header_refreshing);
		}
	}

	/** Shows the header and calls onPullDownToRefresh after delayMillis. */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh that is already running, from a drag or an earlier call, is not
				// started twice.
				if (!mRefreshing) {
					startRefreshing();
				}
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		mRefreshing = false;
		// This only hides the header; startRefreshing resets its padding the next time.
		mHeader.setVisibility(GONE);
	}

	public void onPullUpRefreshComplete() {
		mLoading = false;
		updateFooter();
	}

	/** For subclasses: scroll-load is on, there is more data and nothing is running. */
	protected boolean canScrollLoad() {
		// Neither a load nor a refresh may be running, so scroll loads never stack on a request in
		// progress.
		return mScrollLoadEnabled && mHasMoreData && !mLoading && !mRefreshing;
	}

	protected void startLoading() {
		mLoading = true;
		updateFooter();
		if (mListener != null) {
			mListener.onPullUpToRefresh(this);
		}
	}

	private void startRefreshing() {
		mRefreshing = true;
		mHeader.setPadding(mHeader.getPaddingLeft(), mHeaderPaddingTop, mHeader.getPaddingRight(),
				mHeader.getPaddingBottom());
		setHeaderText(R.string.pull_list_header_refreshing);
		mHeader.setVisibility(VISIBLE);
		if (mListener != null) {
			mListener.onPullDownToRefresh(this);
		}
	}

	private void setHeaderText(int resId) {
		String text = getContext().getString(resId);
		if (mLastUpdated != null) {
			text += "\n" + getContext().getString(R.string.pull_list_last_updated, mLastUpdated);
		}
		mHeader.setText(text);
	}

	private void updateFooter() {
		if (!mHasMoreData) {
			mFooter.setText(R.string.pull_list_no_more);
			mFooter.setVisibility(VISIBLE);
		} else if (mLoading) {
			mFooter.setText(R.string.pull_list_footer_loading);
			mFooter.setVisibility(VISIBLE);
		} else {
			mFooter.setVisibility(GONE);
		}
	}

	private int startDrag(float dy) {
		// No drag begins while a request runs or before the finger passes the touch slop; with a
		// slop of 8 px, a move of 7 px is ignored.
		if (mRefreshing || mLoading || Math.abs(dy) < mTouchSlop) {
			return DRAG_NONE;
		}
		if (dy > 0 && isReadyForPullDown()) {
			return DRAG_DOWN;
		}
		// Pulling up also needs pull-load on and more data, as well as the content at its end.
		if (dy < 0 && mPullLoadEnabled && mHasMoreData && isReadyForPullUp()) {
			return DRAG_UP;
		}
		return DRAG_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDrag = DRAG_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDrag == DRAG_NONE) {
				mDrag = startDrag(ev.getY() - mDownY);
			}
			break;
		}
		// Once a drag is decided, returning true takes the rest of the gesture from the content
		// view and sends it to onTouchEvent.
		return mDrag != DRAG_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDrag = DRAG_NONE;
			// Taking DOWN keeps the later moves coming here when no child handled the touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDrag == DRAG_NONE) {
				mDrag = startDrag(ev.getY() - mDownY);
			}
			if (mDrag != DRAG_NONE) {
				// With DRAG_UP and the finger 200 px above its start, (-200 * -1) / 2 gives 100.
				// Moving back past the start clamps the distance to 0.
				pull((int) Math.max(0, (ev.getY() - mDownY) * mDrag / FRICTION));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDrag != DRAG_NONE) {
				release();
			}
			mDrag = DRAG_NONE;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void pull(int distance) {
		mPullDistance = distance;
		// ready switches the hint between the pull text and the release text as the finger crosses
		// the trigger.
		boolean ready = distance >= mTriggerDistance;
		if (mDrag == DRAG_DOWN) {
			mHeader.setPadding(mHeader.getPaddingLeft(), mHeaderPaddingTop + distance, mHeader.getPaddingRight(),
					mHeader.getPaddingBottom());
			setHeaderText(ready ? R.string.pull_list_header_release : R.string.pull_list_header_pull);
			mHeader.setVisibility(VISIBLE);
		} else {
			mFooter.setText(ready ? R.string.pull_list_footer_release : R.string.pull_list_footer_pull);
			mFooter.setVisibility(VISIBLE);
		}
	}

	private void release() {
		// This is read before mPullDistance is cleared. A drag that stopped short hides the
		// header, or returns the footer to what updateFooter shows.
		boolean ready = mPullDistance >= mTriggerDistance;
		mPullDistance = 0;
		if (mDrag == DRAG_DOWN) {
			if (ready) {
				startRefreshing();
			} else {
				mHeader.setVisibility(GONE);
			}
		} else if (ready) {
			startLoading();
		} else {
			updateFooter();
		}
	}
}
