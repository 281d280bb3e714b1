/*
 * Loads each URL navigated to in the same WebView and reports the navigation as handled.
 */
package com.elrirel.android.Content;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewContentClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
