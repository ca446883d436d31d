package com.belbeza.mobile.ecosites;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's web view: Robolectric renders no page, so a page that is loaded, or restored, is
 * reported finished to the app's client, and has content.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        WebBackForwardList list = super.restoreState(inState);
        if (getLastLoadedUrl() != null) {
            loadUrl(getLastLoadedUrl());
        }
        return list;
    }

    @Implementation
    protected int getContentHeight() {
        return getLastLoadedUrl() == null ? 0 : 1;
    }
}
