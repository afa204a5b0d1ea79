package com.miberen.pro;

import android.webkit.WebSettings;
import android.webkit.WebView;

/** Readies the floating window's WebView as main readies its own and loads the site. */
public class xfc {

    public xfc(WebView webView, main activity) {
        // Settings are applied before loadUrl, so the first page already runs with JavaScript and
        // DOM storage.
        CustomBrowser browser = new CustomBrowser(activity, webView);
        browser.setAllowLaunchExternalApps(true);
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setDomStorageEnabled(true);
        browser.loadUrl(main.appurl);
    }
}
