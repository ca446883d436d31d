package com.belbeza.mobile.ecosites;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's web view: Robolectric renders no page, so here a page that is loaded joins the
 * history and is reported finished to the app's client, a restored history loads its current page
 * again, and a page shown has content.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url) {
        show(url);
        pushEntryToHistory(url);
    }

    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        WebBackForwardList list = super.restoreState(inState);
        if (getUrl() != null) {
            show(getUrl());
        }
        return list;
    }

    @Implementation
    protected int getContentHeight() {
        return getUrl() == null ? 0 : 1;
    }

    private void show(String url) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }
}
