/*
 * Hosts the app's single WebView screen and ties it to a pull-to-refresh container, a splash view,
 * JavaScript bridges, download and deep-link handling, and back navigation. onCreate configures
 * the WebView before attaching bridges and clients, then passes the launch intent to
 * DeepLinkHandler; later intents reach the same WebView through onNewIntent. The splash stays
 * visible until showWebViewHideSplash runs. A pending file-chooser callback waits in uploadMessage
 * until onActivityResult answers it, and the lifecycle methods pause, resume and tear down the
 * WebView and unregister AdTraceBridge.
 */
package com.galrebex.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrebex.app.deeplink.DeepLinkHandler;
import com.galrebex.app.jsinterface.DownloadJsInterface;
import com.galrebex.app.jsinterface.ShareJsInterface;
import com.galrebex.app.webview.AppWebChromeClient;
import com.galrebex.app.webview.AppWebViewClient;
import com.galrebex.app.webview.DownloadHandler;
import com.galrebex.app.webview.WebViewConfigurator;

import io.adtrace.sdk.webbridge.AdTraceBridge;

public class MainActivity extends AppCompatActivity {

    /**
     * onActivityResult only answers the file chooser for results that carry this request code.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 1;
    /**
     * Window in milliseconds in which a second back press, with no WebView history left, closes
     * the activity.
     */
    private static final int BACK_PRESS_INTERVAL = 2000; // 2 seconds

    SwipeRefreshLayout swipeRefreshLayout;
    WebView webView;
    View splashRoot;
    /**
     * Holds at most one pending file-chooser request; onActivityResult delivers it once and then
     * clears it.
     */
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Zero means no exit hint has been shown yet, so the first press always shows the toast, since
     * any current time minus 0 exceeds 2000.
     */
    private long lastBackPressedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        webView = findViewById(R.id.webView);
        splashRoot = findViewById(R.id.splashRoot);

        // Settings are applied before the bridges and clients are attached, so they are in place
        // before any page loads.
        WebViewConfigurator.configure(webView);
        AdTraceBridge.registerAndGetInstance(getApplication(), webView);

        webView.addJavascriptInterface(new ShareJsInterface(this), "AndroidShare");
        webView.addJavascriptInterface(new DownloadJsInterface(this, webView), "AndroidDownload");

        webView.setWebViewClient(new AppWebViewClient(this));
        webView.setWebChromeClient(new AppWebChromeClient(this));

        // Claiming the gesture while the page is scrolled stops the parent SwipeRefreshLayout from
        // stealing vertical drags from page content. Refresh is allowed only while the page is at
        // the top. Returning false lets the WebView still handle every event.
        webView.setOnTouchListener((v, event) -> {
            int scrollY = webView.getScrollY();
            v.getParent().requestDisallowInterceptTouchEvent(scrollY > 0);
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                    || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // With scrollY at 120 refresh is disabled and the parent may not intercept; back
                // at 0 both are allowed again.
                swipeRefreshLayout.setEnabled(scrollY == 0);
            }

            return false;
        });


        swipeRefreshLayout.setOnRefreshListener(() -> {
            webView.reload();
            // The spinner is cleared right after reload is requested, so it does not wait for the
            // page to finish.
            swipeRefreshLayout.setRefreshing(false);
        });

        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> DownloadHandler.handle(this, webView, url, userAgent, contentDisposition, mimeType));

        // The launch intent is handled after the clients are installed, so its load goes through
        // AppWebViewClient.
        DeepLinkHandler.handle(getIntent(), webView);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // In-page history is used first; only at its start does the two-press exit apply,
                // e.g. presses at 10000 and 11500 ms differ by 1500 and finish, while 10000 and
                // 12500 differ by 2500, reset the timestamp and show the toast again.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastBackPressedTime < BACK_PRESS_INTERVAL) {
                        finish();
                    } else {
                        lastBackPressedTime = currentTime;
                        Toast.makeText(MainActivity.this, "برای خروج، دوباره دکمه بازگشت را فشار دهید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void showWebViewHideSplash() {
        // Once the splash is GONE this check fails, so repeated calls do nothing; a layout without
        // splashRoot also skips the swap.
        if (splashRoot != null && splashRoot.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
            splashRoot.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    protected void onDestroy() {
        // The page is blanked and paused before destroy; nulling the field makes the later onPause
        // and onResume checks skip the WebView.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.pauseTimers();
            webView.destroy();
            webView = null;
        }

        AdTraceBridge.unregister();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Without a pending callback the result is dropped; otherwise it gets exactly one
            // answer, which may be null when the chooser is cancelled.
            if (uploadMessage == null) return;
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
            uploadMessage.onReceiveValue(results);
            uploadMessage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents reuse the existing WebView instead of creating a new screen.
        DeepLinkHandler.handle(intent, webView);
    }
}
