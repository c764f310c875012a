/*
 * Keeps web navigation inside the web view, hands other schemes to other apps, and swaps the
 * splash for the web view whenever a page finishes loading.
 */
package com.galrebex.app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galrebex.app.MainActivity;

public class AppWebViewClient extends WebViewClient {

    private final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.showWebViewHideSplash();
    }

    // http(s) links load in the web view; any other scheme (tel:, mailto:, …) goes to the app that handles it.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        // False lets the web view load the link; a null scheme fails both tests and is sent out as
        // an intent.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "برنامه‌ای برای باز کردن این پیوند پیدا نشد.", Toast.LENGTH_SHORT).show();
        }
        // True even when no app was found, so the web view never loads such a link.
        return true;
    }
}
