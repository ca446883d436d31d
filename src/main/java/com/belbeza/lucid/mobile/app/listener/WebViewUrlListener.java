package com.belbeza.lucid.mobile.app.listener;

import android.webkit.WebView;

/**
 * Mirrors the WebViewClient callback of the same name and signature.
 */
public interface WebViewUrlListener {

    /**
     * Callback handler for "should override url loading" notification.
     * <p>
     *
     * @param view The web view.
     * @param url  The URL.
     *
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);

}
