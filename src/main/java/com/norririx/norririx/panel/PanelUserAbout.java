/*
 * Shows an about menu with two rows, help and about-us. Each row's click builds an intent for its
 * screen and starts it. The back button finishes the screen with a slide animation.
 */
package com.norririx.norririx.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;

/**
 * The user centre's about screen (opened by PanelHomeUser's about row): one row opens the help
 * page, the other the about-us page.
 */
public class PanelUserAbout extends BaseSimpleActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.about_rl_help).setOnClickListener(this);
		findViewById(R.id.about_rl_me).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both clickable rows set a target class; these are the only views given this listener in
		// onCreate.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.about_rl_help:
			intent.setClass(mContext, PanelUserAboutHelp.class);
			break;
		case R.id.about_rl_me:
			intent.setClass(mContext, PanelUserAboutMe.class);
			break;
		}
		// Each tap starts a new screen, so tapping twice opens two copies.
		startActivity(intent);
	}

	@Override
	public View getMainView() {
		return View.inflate(this, R.layout.panel_user_about, null);
	}

	@Override
	public int setTitleLeftImageButtonImageSource() {
		return R.drawable.nav_back;
	}

	@Override
	public int setTitleRightImageButtonImageSource() {
		return 0;
	}

	@Override
	public int setTitleCenterTextViewText() {
		return R.string.user_about;
	}

	@Override
	public OnClickListener setLeftOnClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelUserAbout.this.finish();
				// The slide animation is set right after finish(), so it applies to this closing
				// screen.
				PanelUserAbout.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		};
	}

	@Override
	public OnClickListener setRightOnClickListener() {
		return null;
	}
}
