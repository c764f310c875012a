package com.galrebex.app.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

public final class WebViewConfigurator {

    private WebViewConfigurator() {
    }

    // The site's pages and the AndroidShare/AndroidDownload bridges run on JavaScript and DOM storage.
    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
