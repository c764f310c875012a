/*
 * Saves a file handed over by page script, as plain base64 or as a data: URL, into the public
 * Downloads folder and reports the outcome in a toast. Decoding and write errors are all caught
 * here, so the script gets no error back.
 */
package com.galrebex.app.jsinterface;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DownloadJsInterface {

    private final Context context;
    private final WebView webView;

    public DownloadJsInterface(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    // Called by page scripts as AndroidDownload.downloadBase64(data, mimeType, fileName), with base64 or a
    // data: URL; the file goes into the public Downloads folder.
    @JavascriptInterface
    public void downloadBase64(String data, String mimeType, String fileName) {
        String message;
        try {
            // The payload is what follows the first comma, or the whole string when there is none.
            // A data: URL whose header lacks ;base64 is percent-decoded instead:
            // "data:text/plain,hi%20there" gives the bytes of "hi there".
            int comma = data.indexOf(',');
            String payload = data.substring(comma + 1);
            byte[] bytes = data.startsWith("data:") && !data.substring(0, comma).endsWith(";base64")
                    ? Uri.decode(payload).getBytes(StandardCharsets.UTF_8)
                    : Base64.decode(payload, Base64.DEFAULT);
            // Empty input decodes to zero bytes and fails here, before any file exists.
            if (bytes.length == 0) {
                throw new IOException("no data");
            }
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            folder.mkdirs();
            // Only the last path segment of the name is kept, so the file lands directly in
            // Downloads.
            File file = new File(folder, new File(fileName).getName());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            message = "فایل در پوشه دانلودها ذخیره شد: " + file.getName();
        } catch (IOException | RuntimeException e) {
            message = "ذخیره فایل انجام نشد.";
        }
        String text = message;
        // Bridge calls arrive off the main thread; the toast is shown on it.
        webView.post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}
