/*
 * Shows the help page inside a JavaScript-enabled web view under a title bar whose back button
 * closes the screen with a slide animation; links tapped in the page stay in the same view.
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

public class PanelUserAboutHelp extends BaseSimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void init(){
		// This lookup needs the content view already in place, so init must run after
		// super.onCreate.
		WebView webView = (WebView)this.findViewById(R.id.webview);
		// The current time in milliseconds is sent as the t parameter, so each opening requests a
		// distinct URL rather than reusing a cached copy.
		webView.loadUrl(GlobalParams.HELP_URL + "?t=" + System.currentTimeMillis());
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this web view
				// instead of handing the URL to another app.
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
		return R.string.user_about_help;
	}

	@Override
	public OnClickListener setLeftOnClickListener() {
		return new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The transition is set right after finish so it applies to this screen's exit.
				PanelUserAboutHelp.this.finish();
				PanelUserAboutHelp.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		};
	}

	@Override
	public OnClickListener setRightOnClickListener() {
		return null;
	}

}
