/*
 * Shows a web page in a WebView with JavaScript enabled, taking the page address from the "url"
 * extra. The title comes from the "title" extra, set while the main view is built. The back button
 * finishes the screen with a slide animation.
 */
package com.norririx.norririx.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;

/**
 * 网页界面: shows the page of the "url" extra under the "title" extra (terms pages, carousel links).
 */
public class PanelWebView extends BaseSimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = (WebView) findViewById(R.id.webview);
		// JavaScript is on for every page this screen loads, including links followed inside it.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this WebView, not in the system browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// The page loads as soon as the screen is created; no other extra is read here.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public View getMainView() {
		Intent intent = getIntent();
		// title_center_textView must already exist when getMainView runs, since its title is set
		// here from the extra.
		this.title_center_textView.setText(intent.getStringExtra("title"));
		return View.inflate(mContext, R.layout.webview_activity, null);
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
		return 2;
	}

	@Override
	public View.OnClickListener setLeftOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelWebView.this.finish();
				// Slide-out animation for the closing screen, the same one as on the about screen.
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		};
	}

	@Override
	public View.OnClickListener setRightOnClickListener() {
		return null;
	}
}
