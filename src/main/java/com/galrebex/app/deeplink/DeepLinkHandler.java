package com.galrebex.app.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public final class DeepLinkHandler {

    // The site's home page. The manifest's VIEW intent filter names the same host: change both together.
    public static final String HOME_URL = "https://example.com/";

    private DeepLinkHandler() {
    }

    // A link in the intent opens that page; without one the home page opens, unless a page is already shown.
    public static void handle(Intent intent, WebView webView) {
        Uri link = intent == null ? null : intent.getData();
        if (link != null) {
            webView.loadUrl(link.toString());
        } else if (webView.getUrl() == null) {
            webView.loadUrl(HOME_URL);
        }
    }
}
