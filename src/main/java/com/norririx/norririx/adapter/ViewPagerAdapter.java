package com.norririx.norririx.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter over a list of ready-made page views. Callers clear() and addItem() and then call
 * notifyDataSetChanged(); every page then counts as changed, so the pager rebuilds its pages.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private final List<View> mViews = new ArrayList<View>();

	public void addItem(View view) {
		mViews.add(view);
	}

	public void clear() {
		mViews.clear();
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its View itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// The same View objects are reused across rebuilds. A view can sit in only one parent, so
		// destroyItem must remove it before it is added again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
