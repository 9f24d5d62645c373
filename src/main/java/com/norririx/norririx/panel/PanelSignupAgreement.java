/*
 * Shows the registration agreement in a WebView with JavaScript enabled, loading
 * GlobalParams.AGREEMENT_URL with a millisecond "t" query parameter. Links clicked inside the page
 * load in the same WebView. The one title button, the close icon on the right, finishes the screen
 * with a slide transition.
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

/**
 * @ClassName: PanelSignupAgreement
 * @Description:注册协议 webView显示
 */
public class PanelSignupAgreement extends BaseSimpleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        init();

    }

    private void init() {
        WebView webView = ((WebView) findViewById(R.id.webview));

        // The current-time parameter makes each load's URL differ from earlier ones, so a fresh
        // copy of the agreement is requested every time the screen opens.
        webView.loadUrl(GlobalParams.AGREEMENT_URL + "?t=" + System.currentTimeMillis());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        //重写WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            /**
             * 点击页面跳转的时候所调用的方法,a链接
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing the URL to another app.
                view.loadUrl(url);
                /**
                 * 返回true, 由当前WebView自己加载url
                 */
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

        return 0;
    }

    @Override
    public int setTitleRightImageButtonImageSource() {
        return R.drawable.nav_close;
    }

    @Override
    public int setTitleCenterTextViewText() {
        return R.string.agreement;
    }

    @Override
    public android.view.View.OnClickListener setLeftOnClickListener() {
        return null;
    }

    @Override
    public android.view.View.OnClickListener setRightOnClickListener() {
        return new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);//弹出效果
            }
        };
    }

}
