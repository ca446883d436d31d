package com.belbeza.lucid.mobile.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.listener.BackButtonPressedListener;
import com.belbeza.lucid.mobile.app.listener.WebViewPageListener;
import com.belbeza.lucid.mobile.app.listener.WebViewUrlListener;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.ExpansionUtils;
import com.belbeza.lucid.mobile.app.webview.ImageGalleryInterface;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link Fragment} that displays a {@link WebView}
 * <p>
 * Use the {@link WebViewFragment#newInstance} constructor to create an instance
 * of this {@link Fragment}
 */
public class WebViewFragment extends Fragment implements Constants, BackButtonPressedListener {
    private static final String LOG_TAG = WebViewFragment.class.getSimpleName();

    private WebView mWebView;

    /**
     * path to content within the assets folder
     */
    private String mContentPath;

    /**
     * @param contentPath path to content within the assets folder
     * @return {@link WebViewFragment} constructed with the content path argument
     */
    public static WebViewFragment newInstance(String contentPath) {
        // The path travels in the argument bundle so it survives fragment recreation. onCreate
        // reads it back under the same key.
        final Bundle arguments = new Bundle();
        arguments.putString("_content_path", contentPath);

        final WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mContentPath = getArguments().getString("_content_path");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mWebView = (WebView) getView().findViewById(R.id.web_view);

        // The layout must contain a WebView with id web_view. Everything below depends on it.
        if (mWebView == null) {
            L.e(LOG_TAG, "fatal, webview not found in layout");
            throw new IllegalStateException();
        }

        // allow javascript
        if (LucidPlayerConfig.webViewEnableJavascript()) {
            mWebView.getSettings().setJavaScriptEnabled(true);
        }

        // allow zoom
        if (LucidPlayerConfig.webViewEnableZoom()) {
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            // Pinch zoom stays available while the on-screen zoom buttons are hidden.
            mWebView.getSettings().setDisplayZoomControls(false);
        }

        mWebView.setWebViewClient(new IntWebViewClient());

        // add javascript interface (WebView only)
        mWebView.addJavascriptInterface(new ImageGalleryInterface(getActivity()), "gallery");

        // add hardware acceleration
        if (LucidPlayerConfig.webViewEnableHwAccel() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else if (StringUtils.isNotEmpty(mContentPath)) {
            String contentUrl = "file:///android_asset/".concat(mContentPath);
            mWebView.loadUrl(contentUrl);
        }
    }

    /**
     * Save the state of the {@link WebView}
     *
     * @param outState bundle for saving state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    /**
     * Called when the back button is pressed. If the {@link WebView} history can be
     * navigated back, navigates back to the previous location maintained in the
     * {@link WebView} history.
     * <p>
     * This method is called by the hosting activity through the interface {@link BackButtonPressedListener}
     *
     * @return true if the {@link WebView} back history was handled
     */
    @Override
    public boolean onBackButtonPressed() {
        // A false result tells the host activity to handle the back press itself.
        boolean handled = false;
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            handled = true;
        }
        return handled;
    }

    public WebView getWebView() {
        return mWebView;
    }

    private boolean isExternalUrl(String url) {
        return !AssetsUtils.isAssetUrl(url);
    }

    /**
     * WebViewClient for this fragment. Expansion-file assets are served from the expansion file,
     * and link clicks go first to the host activity, then optionally to the system viewer for
     * non-asset URLs.
     */
    public class IntWebViewClient extends WebViewClient {

        /**
         * Derives the MIME type from the file extension, e.g. "images/a.png" gives "image/png".
         * The result is null when the extension is missing or unknown.
         */
        private String getMimeType(String url) {
            String type = null;
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if(extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            return type;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            L.d(LOG_TAG, "shouldInterceptRequest, url: " + url);

            if (AssetsUtils.isAssetUrl(url)) {
                String path = AssetsUtils.getAssetPathFromUrl(url);
                L.d(LOG_TAG, "path: " + path);

                // if asset path is an expansion file path - read stream from expansion file
                if (ExpansionUtils.isAssetInExpansionFile(path)) {
                    try {
                        InputStream is = ExpansionUtils.getExpansionInputStream(path);
                        return new WebResourceResponse(getMimeType(path), null, is);

                    } catch (IOException e) {
                        // fall back to default handling
                    }
                }
            }

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.d(LOG_TAG, "shouldOverrideUrlLoading, url: " + url);
            boolean result;

            // The order matters here. The host activity's listener gets the first chance to claim
            // the URL. Only unclaimed non-asset URLs go to the system viewer, and only when the
            // config allows it. Everything else falls to the default, which lets the WebView load
            // it in place.
            if (getActivity() instanceof WebViewUrlListener
                    && ((WebViewUrlListener) getActivity()).shouldOverrideUrlLoading(view, url)) {
                result = true;

            } else if (isExternalUrl(url) && LucidPlayerConfig.webViewExternalUrlsSystemViewer()) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                result = true;

            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }

            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Page events are forwarded only when the hosting activity implements
            // WebViewPageListener. After detach getActivity() is null, so nothing is forwarded.
            if (getActivity() instanceof WebViewPageListener) {
                ((WebViewPageListener) getActivity()).onPageFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (getActivity() instanceof WebViewPageListener) {
                ((WebViewPageListener) getActivity()).onPageStarted(view, url, favicon);
            }
        }
    }

}
