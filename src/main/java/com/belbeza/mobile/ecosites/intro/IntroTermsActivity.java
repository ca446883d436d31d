package com.belbeza.mobile.ecosites.intro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;
import com.belbeza.mobile.ecosites.AppConstants;
import com.belbeza.mobile.ecosites.R;
import com.belbeza.mobile.ecosites.helpers.PrefsHelper;

/**
 * Terms screen. The check-box is enabled once the page has content height, and Next only while the
 * box is checked. Accepting stores the flag and starts the configured action in a fresh task.
 */
public class IntroTermsActivity extends LucidActivity implements AppConstants {
    private final String LOG_TAG = IntroTermsActivity.class.getSimpleName();
    private WebView mWebView;
    private CheckBox mAcceptCheckBox;
    private Button mNextButton;
    private Handler mHandler = new Handler();
    private final boolean mCheckScrollPosition = false;
    private String mContentPath = null;
    private float mWebViewScale;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_terms);
        mWebView = (WebView) findViewById(R.id.web_view);
        mAcceptCheckBox = (CheckBox) findViewById(R.id.accept_check_box);
        mNextButton = (Button) findViewById(R.id.next_button);

        // hide horiztonal scrollbar?
        mWebView.setHorizontalScrollBarEnabled(false);
        // javascript is disabled by default, manually enable
        if (LucidPlayerConfig.webViewEnableJavascript()) {
            mWebView.getSettings().setJavaScriptEnabled(true);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                mWebViewScale = newScale;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageFinished(view);
            }
        });
        // Both controls start disabled. pageFinished enables the box, and checking it enables
        // Next.
        mAcceptCheckBox.setEnabled(false);
        mAcceptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking disables Next again, so doNextAction normally runs only while
                // checked.
                mNextButton.setEnabled(isChecked);
            }
        });
        mNextButton.setEnabled(false);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNextAction(v);
            }
        });
        // check content path from intent, otherwise use the default terms...
        mContentPath = getIntent().getStringExtra("_content_path");
        // Falls back to the default terms path when the extra is missing or empty.
        if (StringUtils.isEmpty(mContentPath)) {
            // default to using the intro file
            mContentPath = getResources().getString(R.string.intro_terms_path);
        }
        L.d(LOG_TAG, "contentPath: " + mContentPath);
        if (savedInstanceState != null) {
            // On recreation the WebView is restored from the bundle rather than reloaded from the
            // path.
            mWebView.restoreState(savedInstanceState);
        } else if (StringUtils.isNotEmpty(mContentPath)) {
            // is the content path a full asset url? (or a path into assets?)
            String assetUrl = AssetsUtils.getAssetUrl(mContentPath);
            mWebView.loadUrl(assetUrl);
        }
        // The initial scale is taken as the display density, and onScaleChanged updates it later.
        mWebViewScale = getResources().getDisplayMetrics().density;
        // this handles the hiding of the home action etc; but if the
        // action bar is hidden, then no effect.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        // optional title specified by intent extras?
        mTitle = getIntent().getStringExtra("_title");
        // A whitespace-only title is ignored and the existing title stays.
        if (StringUtils.isNotBlank(mTitle)) {
            actionBar.setTitle(mTitle);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        // Stops pageFinished waiting for content.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Next action click handler
     * @param view
     */
    protected void doNextAction(View view) {
        L.d(LOG_TAG, "doNextAction....");
        if (!mAcceptCheckBox.isChecked()) {
            // this shouldn't ever be called when the accept check-box isn't checked
            L.w(LOG_TAG, "terms not accepted?!");

        } else {
            // preference to skip these terms
            PrefsHelper.setBoolean(PREF_ACCEPTED_TERMS, true);
            Intent intent = new Intent();
            // configured action for starting the next activity
            intent.setAction(LucidPlayerConfig.introActionName());
            // The intent is resolved only by the configured action name. NEW_TASK with CLEAR_TASK
            // empties the back stack, so Back can't return to the terms.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Wait until the page has content, then check the scroll position
     *
     * @param webView
     */
    protected void pageFinished(final WebView webView) {
        // A content height of 0 means the page isn't laid out yet. This re-checks every 100 ms
        // with no retry limit, until the screen is destroyed.
        if (webView.getContentHeight() == 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageFinished(webView);
                }
            }, 100);

        } else {
            // check the scroll position
            checkScrollPosition(webView, -1, -1);
        }
    }

    /**
     * Check the scroll position and enable the accept check-box
     *
     * @param webView
     * @param l
     * @param t
     */
    protected void checkScrollPosition(WebView webView, int l, int t) {
        L.d(LOG_TAG, "checkScrollPosition, l: " + l + ", t: " + t);
        // l and t are only logged. The box is enabled as soon as content exists, whatever the
        // scroll position.
        mAcceptCheckBox.setEnabled(true);
    }

}
