package com.tallerex.dranobex.sdk.android.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * "url"のページをステータスバーの下のWebViewで表示します。"app://"のリンクは
 * shouldOverrideUrlLoadingAppに渡します。"cantClose"のときは戻るボタンで閉じません。
 */
public class BsmoWebActivity extends BsmoBaseActivity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new BsmoStatusbar(this));
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("app://")) {
                    shouldOverrideUrlLoadingApp(view, url);
                    return true;
                }
                return false;
            }
        });
        // A height of 0 with weight 1 gives the WebView all the height the status bar leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        go(getIntent().getStringExtra("url"));
    }

    public void go(String url) {
        webView.loadUrl(url);
    }

    protected void shouldOverrideUrlLoadingApp(WebView view, String url) {
    }

    @Override
    public void onBackPressed() {
        // A missing extra counts as false, so by default back closes the screen.
        if (!getIntent().getBooleanExtra("cantClose", false)) {
            super.onBackPressed();
        }
    }
}
