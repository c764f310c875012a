/*
 * Turns a page's share request into a system share chooser holding the text and link, started on
 * the UI thread from the bridge thread.
 */
package com.galrebex.app.jsinterface;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

public class ShareJsInterface {

    private final Activity activity;

    public ShareJsInterface(Activity activity) {
        this.activity = activity;
    }

    // Called by page scripts as AndroidShare.share(title, text, url), the fields of the Web Share API.
    @JavascriptInterface
    public void share(String title, String text, String url) {
        String body = TextUtils.isEmpty(text) ? url : TextUtils.isEmpty(url) ? text : text + "\n" + url;
        if (TextUtils.isEmpty(body)) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, body);
        activity.runOnUiThread(() -> activity.startActivity(Intent.createChooser(send, title)));
    }
}
