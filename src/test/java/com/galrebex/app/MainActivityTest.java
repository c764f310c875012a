/*
 * Drives MainActivity under Robolectric through launch, navigation, deep links, sharing,
 * downloads, file picking, pull-to-refresh, back presses and teardown, acting on the clients,
 * listeners and bridges the activity registers on its web view. Each test starts from a fresh
 * launcher launch; start can relaunch with another intent, and the shadow web view records loads,
 * scripts and calls for the assertions.
 */
package com.galrebex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrebex.app.deeplink.DeepLinkHandler;
import com.galrebex.app.jsinterface.DownloadJsInterface;
import com.galrebex.app.jsinterface.ShareJsInterface;

import io.adtrace.sdk.webbridge.AdTraceBridge;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowFileChooserParams.class)
public class MainActivityTest {

    // Robolectric has no WebView provider to parse a picker's result; this stands in for the device's.
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        public static Uri[] parseResult(int resultCode, Intent data) {
            // One picked URI on RESULT_OK with data, null on cancel or without data; the null is
            // what a cancelled page callback then receives.
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
        }
    }

    /**
     * Kept so tests can drive later lifecycle steps and deliver new intents to the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    /**
     * Shadow of the web view; records the last loaded URL and script, the registered clients,
     * listener and bridges, and reload, back and lifecycle calls.
     */
    private ShadowWebView page;

    @Before
    public void launch() {
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start and resume, so the web view is
        // configured and its first page requested before any test acts.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        // All four fields are reassigned, so after a relaunch the assertions read the new
        // activity's web view.
        page = shadowOf(webView);
    }

    @Test
    public void launchShowsSplashAndLoadsHomePage() {
        // Until a page finishes, the splash covers a hidden web view and the action bar is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashRoot).getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(page.getJavascriptInterface("AndroidShare") instanceof ShareJsInterface);
        assertTrue(page.getJavascriptInterface("AndroidDownload") instanceof DownloadJsInterface);
        assertNotNull(ReflectionHelpers.getStaticField(AdTraceBridge.class, "instance"));
        // The launcher intent carries no data, so the home page is the one loaded.
        assertEquals(DeepLinkHandler.HOME_URL, page.getLastLoadedUrl());
    }

    @Test
    public void finishedPageReplacesSplash() {
        // The client is called directly, as if the home page had finished loading.
        page.getWebViewClient().onPageFinished(webView, DeepLinkHandler.HOME_URL);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.splashRoot).getVisibility());
    }

    private static WebResourceRequest request(String url) {
        // Only getUrl matters to the client under test; the rest return fixed plain values.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void webLinksStayOtherSchemesLeaveTheApp() {
        ShadowActivity screen = shadowOf(activity);
        // An https link is left to the web view and starts nothing.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(webView, request("https://example.com/x")));
        assertNull(screen.getNextStartedActivity());

        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, request("tel:123")));
        Intent dial = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:123", dial.getDataString());

        // From here startActivity throws ActivityNotFoundException for intents nothing resolves,
        // so "nothing:here" takes the toast path and is still reported as handled.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, request("nothing:here")));
        assertEquals("برنامه‌ای برای باز کردن این پیوند پیدا نشد.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepLinksOpenAtLaunchAndWhileRunning() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the manifest's VIEW filter resolves a browsable https link to MainActivity.
        assertEquals(MainActivity.class.getName(), activity.getPackageManager()
                .queryIntentActivities(link, 0).get(0).activityInfo.name);
        start(link);
        assertEquals("https://example.com/a", page.getLastLoadedUrl());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/b")));
        assertEquals("https://example.com/b", page.getLastLoadedUrl());
        // A data-less intent leaves the current page, since the web view already has a URL.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("https://example.com/b", page.getLastLoadedUrl());
    }

    @Test
    public void shareOpensChooserWithTextAndLink() {
        ShareJsInterface share = (ShareJsInterface) page.getJavascriptInterface("AndroidShare");
        // With text and link both empty the body is empty, so no chooser is started.
        share.share("T", "", "");
        // Idling runs anything posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        share.share("T", "hello", "https://example.com/p");
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("hello\nhttps://example.com/p", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadsGoToDownloadManagerOrThePage() {
        // The cookie set for the site must be copied into the download request's Cookie header.
        CookieManager.getInstance().setCookie("https://example.com", "sid=1");
        page.getDownloadListener().onDownloadStart("https://example.com/get?id=7", "UA",
                "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        List<Pair<String, String>> headers = shadowOf(request).getRequestHeaders();
        assertTrue(headers.contains(Pair.create("Cookie", "sid=1")));
        assertTrue(headers.contains(Pair.create("User-Agent", "UA")));
        // The file name comes from the Content-Disposition header, not from the URL's path /get.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/report.pdf"));
        assertEquals("دانلود آغاز شد: report.pdf", ShadowToast.getTextOfLatestToast());

        // A blob: URL is not queued; a script is evaluated in the page instead.
        page.getDownloadListener().onDownloadStart("blob:https://example.com/1", "UA", null, "text/plain", 0);
        String script = page.getLastEvaluatedJavascript();
        // JSONObject.quote escapes each slash as \/, so the expected script holds the escaped
        // forms.
        assertTrue(script.startsWith("fetch(\"blob:https:\\/\\/example.com\\/1\")"));
        // "1.txt" is the name guessFileName builds from the last segment "1" and text/plain.
        assertTrue(script.contains("AndroidDownload.downloadBase64(reader.result, \"text\\/plain\", \"1.txt\")"));
    }

    @Test
    public void pageFilesAreSavedIntoDownloads() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        DownloadJsInterface download = (DownloadJsInterface) page.getJavascriptInterface("AndroidDownload");
        // The bytes 0, 1, 2 and -1 are expected back unchanged from the base64 branch.
        download.downloadBase64(Base64.encodeToString(new byte[]{0, 1, 2, -1}, Base64.DEFAULT), "x", "a.bin");
        assertArrayEquals(new byte[]{0, 1, 2, -1}, Files.readAllBytes(new File(downloads, "a.bin").toPath()));
        // A data: URL is saved at once by DownloadHandler; with no URL to name it, the name is
        // guessFileName's default plus .txt.
        page.getDownloadListener().onDownloadStart("data:text/plain,hi%20there", "UA", null, "text/plain", 8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("فایل در پوشه دانلودها ذخیره شد: downloadfile.txt", ShadowToast.getTextOfLatestToast());
        assertEquals("hi there", Files.readString(new File(downloads, "downloadfile.txt").toPath()));

        // Empty input must produce the failure toast and no file.
        download.downloadBase64("", "text/plain", "empty.txt");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ذخیره فایل انجام نشد.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(downloads, "empty.txt").exists());
    }

    /**
     * Minimal chooser parameters; only createIntent is used here, giving a GET_CONTENT picker for
     * any type.
     */
    private static class Params extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[0]; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
    }

    @Test
    public void pickedFilesReachThePageOnce() {
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();
        WebChromeClient chrome = page.getWebChromeClient();
        assertTrue(chrome.onShowFileChooser(webView, first::add, new Params()));
        // Opening a second chooser answers the first callback once, with null.
        assertTrue(chrome.onShowFileChooser(webView, second::add, new Params()));
        assertEquals(1, first.size());
        assertNull(first.get(0));

        ShadowActivity screen = shadowOf(activity);
        Intent picker = screen.getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://files/1");
        // The same result is delivered twice, yet the second callback is called only once.
        screen.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        screen.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, second.size());
        assertArrayEquals(new Uri[]{file}, second.get(0));

        List<Uri[]> cancelled = new ArrayList<>();
        chrome.onShowFileChooser(webView, cancelled::add, new Params());
        // A cancelled pick reaches the page as null.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, cancelled.size());
        assertNull(cancelled.get(0));

        // With pickers no longer resolvable, the chooser reports false, clears the pending
        // callback and shows a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(webView, cancelled::add, new Params()));
        assertNull(activity.uploadMessage);
        assertEquals("برنامه‌ای برای انتخاب فایل پیدا نشد.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshReloadsAndArmsOnlyAtTop() {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        page.getWebViewClient().onPageFinished(webView, DeepLinkHandler.HOME_URL);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's WebView has no provider to take its frame, and no frame is drawn to end the
        // spinner's animation; both are done here as the device would do them.
        ReflectionHelpers.setField(webView, "mRight", swipe.getWidth());
        ReflectionHelpers.setField(webView, "mBottom", swipe.getHeight());
        // The web view is at the top here, so the pull arms a refresh.
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        // After the animation ends, exactly one reload and a stopped spinner are expected.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(swipe, "mCircleView"), "onAnimationEnd");
        assertEquals(1, page.getReloadInvocations());
        assertFalse(swipe.isRefreshing());

        // Scrolled 300 px down, the same pull must not refresh, and the layout is expected
        // disabled.
        webView.scrollTo(0, 300);
        pull(swipe);
        assertFalse(swipe.isRefreshing());
        assertFalse(swipe.isEnabled());
    }

    private static void pull(SwipeRefreshLayout swipe) {
        // Four events at x 10: down at y 10, moves to 160 and 310, up at 460, a 450 px downward
        // drag timed 0 to 3 ms.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 10, 10 + 150 * i, 0));
        }
    }

    @Test
    public void backWalksHistoryThenNeedsTwoPressesWithinTwoSeconds() {
        // While history exists, back calls goBack once.
        page.setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, page.getGoBackInvocations());

        page.setCanGoBack(false);
        // With no history the first press shows the exit prompt.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("برای خروج، دوباره دکمه بازگشت را فشار دهید.", ShadowToast.getTextOfLatestToast());
        // A press 2.5 s after the last one only shows the toast again; the next one, at once, exits.
        ReflectionHelpers.setField(activity, "lastBackPressedTime", System.currentTimeMillis() - 2500);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecyclePausesAndReleasesWebView() {
        controller.pause();
        assertTrue(page.wasOnPauseCalled());
        // Resuming, stopping and destroying must resume and then destroy the web view and
        // unregister AdTraceBridge, clearing its static instance.
        controller.resume().pause().stop().destroy();
        assertTrue(page.wasOnResumeCalled());
        assertTrue(page.wasDestroyCalled());
        assertNull(ReflectionHelpers.getStaticField(AdTraceBridge.class, "instance"));
    }
}
