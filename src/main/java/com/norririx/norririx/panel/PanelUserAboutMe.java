/*
 * Shows the about page inside a JavaScript-enabled web view under a title bar whose back button
 * closes the screen with a slide animation; links tapped in the page open in the same view.
 */
package com.norririx.norririx.panel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;

public class PanelUserAboutMe extends BaseSimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void init(){
		// This cast and lookup require the content view to exist already, which is why init
		// follows super.onCreate.
		WebView webView = (WebView)this.findViewById(R.id.webview);
		// The millisecond timestamp in the t parameter makes every opening's URL different, so an
		// earlier cached response is not shown.
		webView.loadUrl(GlobalParams.ABOUT_ME_URL + "?t=" + System.currentTimeMillis());
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link ourselves keeps the page's navigation
				// inside this view.
				view.loadUrl(url);
				return true;
			}
			
		});
	}
	@Override
	public View getMainView() {
		return View.inflate(this, R.layout.webview_activity, null);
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
		return R.string.user_about_mes;
	}

	@Override
	public OnClickListener setLeftOnClickListener() {
		return new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The exit animation is set immediately after finish so it applies to this screen
				// closing.
				PanelUserAboutMe.this.finish();
				PanelUserAboutMe.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		};
	}

	@Override
	public OnClickListener setRightOnClickListener() {
		return null;
	}

}
