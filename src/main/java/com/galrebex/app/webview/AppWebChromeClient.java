/*
 * Routes the page's file-input requests to a system picker, keeping the pending callback in
 * MainActivity.uploadMessage, the one piece of state shared with the activity's result handling.
 */
package com.galrebex.app.webview;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.galrebex.app.MainActivity;

public class AppWebChromeClient extends WebChromeClient {

    private final MainActivity activity;

    public AppWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    // The picked files reach the page through MainActivity.onActivityResult, which answers uploadMessage once.
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // An earlier, unanswered request is answered with null first, so only the newest callback
        // waits for a result.
        if (activity.uploadMessage != null) {
            activity.uploadMessage.onReceiveValue(null);
        }
        activity.uploadMessage = filePathCallback;
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(), MainActivity.FILE_CHOOSER_RESULT_CODE);
        } catch (ActivityNotFoundException e) {
            // Clearing it and returning false tells WebView no picker is pending, so nothing will
            // answer this callback.
            activity.uploadMessage = null;
            Toast.makeText(activity, "برنامه‌ای برای انتخاب فایل پیدا نشد.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
