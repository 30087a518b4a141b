package com.welsanex.friendcircle.views;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.rennevex.R;

/**
 * Shows the page of a shared link (the "Url" extra), titled with the page's title once loaded.
 */
public class LinkContentActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fc_link_content);
        webView = (WebView) findViewById(R.id.webView);
        String url = getIntent().getStringExtra("Url");
        // The URL serves as the title until a page finishes loading.
        setTitieText(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loaded) {
                // A null or empty page title leaves the URL as the title.
                if (view.getTitle() != null && !view.getTitle().isEmpty()) setTitieText(view.getTitle());
            }
        });
        if (url != null) webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
