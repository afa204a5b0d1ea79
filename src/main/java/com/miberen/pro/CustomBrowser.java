/*
 * Everything is wired once in the constructor: a WebViewClient and a DownloadListener that read
 * the listener and allowLaunchExternalApps fields each time an event fires, so either setter takes
 * effect from the next event on. Until a listener is set, events are dropped. Until
 * setAllowLaunchExternalApps(true) is called, other schemes are swallowed without launching
 * anything.
 */
package com.miberen.pro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Drives a WebView: http and https links load in it, other schemes open in another app when that
 * is allowed, and page start, finish, main-frame errors and downloads go to the listener.
 */
public class CustomBrowser {

    public interface BrowserListener {
        void onPageStarted(String url);

        void onPageFinished(String url);

        void onPageError(String error);

        void onDownloadTriggered(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
    }

    private final Context context;
    private final WebView webView;
    private BrowserListener listener;
    private boolean allowLaunchExternalApps;

    public CustomBrowser(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // False lets the WebView load the page itself.
                    return false;
                }
                if (allowLaunchExternalApps) {
                    try {
                        // For example tel:10086 becomes an ACTION_VIEW intent with that data.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // 没有应用能打开该链接，页面保持不变
                    }
                }
                // This returns true whether or not an app was launched, so the WebView never tries
                // to load a non-http scheme.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onPageFinished(url);
                }
            }

            // Called for main-frame errors only.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) {
                    // Only the description reaches the listener; the error code and failing URL
                    // are dropped.
                    listener.onPageError(description);
                }
            }
        });
        // Without this listener the WebView does nothing for a download link; here it is forwarded
        // with all its parameters.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (listener != null) {
                listener.onDownloadTriggered(url, userAgent, contentDisposition, mimeType, contentLength);
            }
        });
    }

    public void setBrowserListener(BrowserListener listener) {
        this.listener = listener;
    }

    public void setAllowLaunchExternalApps(boolean allow) {
        allowLaunchExternalApps = allow;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
