/*
 * Shows the product rules page in a WebView with JavaScript enabled, inside the shared title-bar
 * activity, with only a right-side button that closes it.
 */
package com.norririx.norririx.panel;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;

public class PanelProductRule extends BaseSimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		WebView webView = (WebView) findViewById(R.id.webview);
		// Appending the current time as the t parameter makes each URL distinct, so a cached copy
		// of the page is not reused.
		webView.loadUrl(GlobalParams.PRODUCT_RULE_URL + "?t="
				+ System.currentTimeMillis());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 设置不用系统浏览器打开,直接显示在当前Webview
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public View getMainView() {
		return View.inflate(mContext, R.layout.webview_activity, null);
	}

	@Override
	public int setTitleLeftImageButtonImageSource() {
		// The left title button gets resource 0 and no listener, so closing happens only through
		// the right button.
		return 0;
	}

	@Override
	public int setTitleRightImageButtonImageSource() {
		return R.drawable.nav_close;
	}

	@Override
	public int setTitleCenterTextViewText() {
		return R.string.product_rule;
	}

	@Override
	public View.OnClickListener setLeftOnClickListener() {
		return null;
	}

	@Override
	public View.OnClickListener setRightOnClickListener() {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelProductRule.this.finish();
				
			}
		};
	}
}
