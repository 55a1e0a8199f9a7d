/*
 * Shows the page from the "url" intent extra in a WebView with JavaScript on. Each received page
 * title is copied into the title bar. Back first steps through the WebView history before closing
 * the activity. The title-bar back button closes the screen at once.
 */
package com.drabedex.babypath;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drabedex.babypath.utils.BaseActivity;

/**
 * 网页 (推送和消息里的链接), 地址为 extra "url"
 */
public class WebActivity extends BaseActivity {

    private WebView webView;
    private TextView title;

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_web;
    }

    @Override
    protected void getViews() {
        title = (TextView) findViewById(R.id.system_title);
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.system_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes immediately, unlike the system Back key, which walks the page history
                // first.
                finish();
            }
        });
    }

    @Override
    protected void initOther() {
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页打开, 标题用网页的标题
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                title.setText(pageTitle);
            }
        });
        String url = getIntent().getStringExtra("url");
        // With no extra the WebView stays blank and nothing is requested.
        if (url != null) webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Each press goes back one page; the activity closes only once no history is left.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }
}
