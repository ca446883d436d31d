package com.belbeza.lucid.mobile.app.listener;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Mirrors the page start and finish callbacks of the same name on WebViewClient, so implementers
 * can observe page loads.
 */
public interface WebViewPageListener {

    /**
     * Callback notify that the page has started loading.
     * <p>
     *
     * @param view    The web view.
     * @param url     The URL.
     * @param favicon The fav icon, if available.
     */
    void onPageStarted(WebView view, String url, Bitmap favicon);

    /**
     * Callback notify that the page has finished loading.
     * <p>
     *
     * @param view The web view.
     * @param url  The URL.
     */
    void onPageFinished(WebView view, String url);

}
