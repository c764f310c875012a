/*
 * Stand-in for the web bridge of the AdTrace ad-attribution SDK, which no reachable registry serves.
 * It only keeps what the app registers and drops it on unregister; it reports nothing anywhere.
 */
package io.adtrace.sdk.webbridge;

import android.app.Application;
import android.webkit.WebView;

public final class AdTraceBridge {

    private static AdTraceBridge instance;

    private final Application application;
    private final WebView webView;

    private AdTraceBridge(Application application, WebView webView) {
        this.application = application;
        this.webView = webView;
    }

    public static AdTraceBridge registerAndGetInstance(Application application, WebView webView) {
        instance = new AdTraceBridge(application, webView);
        return instance;
    }

    public static void unregister() {
        instance = null;
    }
}
