/*
 * Hosts a WebViewFragment that shows a content path passed in the intent, using a blank page when
 * none is given. The action bar shows the intent's title, or, when there is none, the title of
 * each page once it finishes loading through onPageFinished. Back and Up are first offered to the
 * fragment when back navigation is enabled, which it is by default, and the activity closes only
 * when the fragment does not consume them.
 */
package com.belbeza.lucid.mobile.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.listener.BackButtonPressedListener;
import com.belbeza.lucid.mobile.app.listener.WebViewPageListener;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

/**
 * Displays a content page in a WebView within this activity.
 *
 */
public class WebViewActivity extends LucidActivity implements Constants, WebViewPageListener {

    private static final String LOG_TAG = WebViewActivity.class.getSimpleName();

    private String mTitle;
    private String mContentPath;
    private boolean mBackNavigationEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview);

        mTitle = getIntent().getStringExtra("_title");

        mContentPath = getIntent().getStringExtra("_content_path");
        if (StringUtils.isEmpty(mContentPath)) {
            // A missing or empty path loads this blank page rather than leaving the fragment
            // without a path.
            mContentPath = "resources/blank.htm";
        }

        L.d(LOG_TAG, "contentPath: " + mContentPath);

        // Back navigation defaults to true when the extra is absent. When it is false,
        // doBackNavigation always returns false.
        mBackNavigationEnabled = getIntent().getBooleanExtra("_back_navigation", true);

        // On first creation only; after a rotation the fragment manager restores the fragment
        // already in the container.
        if (savedInstanceState == null) {

            Fragment fragment = WebViewFragment.newInstance(mContentPath);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, fragment);
            ft.commit();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Without an intent title, the action bar keeps its default until a page title arrives in
        // onPageFinished.
        if (StringUtils.isNotEmpty(mTitle)) {
            actionBar.setTitle(mTitle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                if (!doBackNavigation()) {
                    finish();
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        if (!doBackNavigation()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        L.d(LOG_TAG, "onPageFinished, url: " + url);

        // mTitle is never updated after onCreate, so with no intent title every finished page,
        // including pages reached by links, replaces the title.
        if (StringUtils.isEmpty(mTitle)) {
            setTitle(view.getTitle());
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        L.d(LOG_TAG, "onPageStarted, url: " + url);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        // The activity title is always set by super, but the action bar changes only for non-empty
        // titles, so a page without a title leaves the previous one showing.
        if (StringUtils.isNotEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Returns true only when back navigation is enabled and the container fragment implements
     * BackButtonPressedListener and consumes the press.
     */
    private boolean doBackNavigation() {
        boolean handled = false;

        if (mBackNavigationEnabled) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof BackButtonPressedListener) {
                handled = ((BackButtonPressedListener)fragment).onBackButtonPressed();
            }
        }

        return handled;
    }

}
