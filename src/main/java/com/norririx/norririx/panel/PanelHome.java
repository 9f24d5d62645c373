package com.norririx.norririx.panel;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norririx.norririx.R;
import com.norririx.norririx.adapter.CircleAdapter;
import com.norririx.norririx.adapter.MessageAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;

/**
 * 首页: three tabs, the circle pages (CircleAdapter), the message pages (MessageAdapter) and the
 * user centre (PanelHomeUser).
 */
public class PanelHome extends BaseSimpleActivity implements View.OnClickListener {

	private View[] mTabContents;
	private TextView[] mTabs;
	private TextView[] mCircleTabs;
	private TextView[] mMessageTabs;
	private ViewPager mVpCircle;
	private ViewPager mVpMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVpCircle = (ViewPager) findViewById(R.id.home_vp_circle);
		mVpCircle.setAdapter(new CircleAdapter(getSupportFragmentManager()));
		mVpMessage = (ViewPager) findViewById(R.id.home_vp_message);
		mVpMessage.setAdapter(new MessageAdapter(getSupportFragmentManager()));
		// All three message pages load at once, so each tab shows its unread count.
		mVpMessage.setOffscreenPageLimit(2);
		if (getSupportFragmentManager().findFragmentById(R.id.home_fl_user) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.home_fl_user, new PanelHomeUser()).commit();
		}
		mTabContents = new View[] { findViewById(R.id.home_ll_circle),
				findViewById(R.id.home_ll_message), findViewById(R.id.home_fl_user) };
		mTabs = tabs(this, R.id.home_tab_circle, R.id.home_tab_message, R.id.home_tab_user);
		mCircleTabs = tabs(new PageClick(mVpCircle), R.id.circle_tab_elaborate,
				R.id.circle_tab_buyer_show, R.id.circle_tab_seller_show, R.id.circle_tab_experience);
		mMessageTabs = tabs(new PageClick(mVpMessage), R.id.message_tab_im,
				R.id.message_tab_feed_product, R.id.message_tab_comment);
		mVpCircle.setOnPageChangeListener(new PageChange(mCircleTabs));
		mVpMessage.setOnPageChangeListener(new PageChange(mMessageTabs));
		select(mCircleTabs, 0);
		select(mMessageTabs, 0);
		showTab(0);
	}

	private TextView[] tabs(View.OnClickListener listener, int... ids) {
		TextView[] views = new TextView[ids.length];
		for (int i = 0; i < ids.length; i++) {
			views[i] = (TextView) findViewById(ids[i]);
			views[i].setTag(i);
			views[i].setOnClickListener(listener);
		}
		return views;
	}

	private void select(TextView[] tabs, int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
		}
	}

	public void showTab(int index) {
		for (int i = 0; i < mTabContents.length; i++) {
			mTabContents[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
		select(mTabs, index);
	}

	@Override
	public void onClick(View v) {
		showTab((Integer) v.getTag());
	}

	private class PageClick implements View.OnClickListener {
		private final ViewPager pager;

		PageClick(ViewPager pager) {
			this.pager = pager;
		}

		@Override
		public void onClick(View v) {
			pager.setCurrentItem((Integer) v.getTag());
		}
	}

	private class PageChange extends ViewPager.SimpleOnPageChangeListener {
		private final TextView[] tabs;

		PageChange(TextView[] tabs) {
			this.tabs = tabs;
		}

		@Override
		public void onPageSelected(int position) {
			select(tabs, position);
		}
	}

	@Override
	public View getMainView() {
		main_title.setVisibility(View.GONE);
		return View.inflate(mContext, R.layout.panel_home, null);
	}

	@Override
	public int setTitleLeftImageButtonImageSource() {
		return 0;
	}

	@Override
	public int setTitleRightImageButtonImageSource() {
		return 0;
	}

	@Override
	public int setTitleCenterTextViewText() {
		return 0;
	}

	@Override
	public View.OnClickListener setLeftOnClickListener() {
		return null;
	}

	@Override
	public View.OnClickListener setRightOnClickListener() {
		return null;
	}
}
