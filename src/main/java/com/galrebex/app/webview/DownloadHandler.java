package com.galrebex.app.webview;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import com.galrebex.app.jsinterface.DownloadJsInterface;

import org.json.JSONObject;

public final class DownloadHandler {

    private DownloadHandler() {
    }

    // http(s) files go to the system download manager. DownloadManager takes no blob: or data: URL:
    // a blob: is read by the page itself and handed to AndroidDownload, a data: URL is saved here.
    public static void handle(Context context, WebView webView, String url, String userAgent,
                              String contentDisposition, String mimeType) {
        // A data: URL holds the file itself, not a name.
        String fileName = URLUtil.guessFileName(url.startsWith("data:") ? null : url, contentDisposition, mimeType);
        if (url.startsWith("blob:")) {
            webView.evaluateJavascript("fetch(" + JSONObject.quote(url) + ").then(r => r.blob()).then(b => {"
                    + " const reader = new FileReader();"
                    + " reader.onloadend = () => AndroidDownload.downloadBase64(reader.result, "
                    + JSONObject.quote(mimeType) + ", " + JSONObject.quote(fileName) + ");"
                    + " reader.readAsDataURL(b); });", null);
        } else if (url.startsWith("data:")) {
            new DownloadJsInterface(context, webView).downloadBase64(url, mimeType, fileName);
        } else {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setMimeType(mimeType)
                    .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
                    .addRequestHeader("User-Agent", userAgent)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            Toast.makeText(context, "دانلود آغاز شد: " + fileName, Toast.LENGTH_SHORT).show();
        }
    }
}
