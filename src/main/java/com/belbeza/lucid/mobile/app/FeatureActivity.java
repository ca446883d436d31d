/*
 * Hosts a single feature, whose id comes from the intent, in a fragment container, using a
 * WebViewFragment for its fact sheet when the config allows and one exists, otherwise a
 * FeatureFragment. Back and Up first give the hosted fragment a chance to consume the event
 * through BackButtonPressedListener; when it does not, the activity sets an OK result with
 * "_feature_selected" false and closes. As a WebViewUrlListener it opens links into app assets in
 * ContentActivity and reports other URLs as not handled. A screen view is sent to analytics on
 * every resume.
 */
package com.belbeza.lucid.mobile.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.analytics.Analytics;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.listener.BackButtonPressedListener;
import com.belbeza.lucid.mobile.app.listener.WebViewUrlListener;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.NameUtils;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.sql.SQLException;

@SuppressLint("DefaultLocale")
public class FeatureActivity extends LucidActivity implements Constants, WebViewUrlListener {

    private final String LOG_TAG = FeatureActivity.class.getSimpleName();

    private int mFeatureId;
    private String mTitle;

    /**
     * Private and only set here, so the hosted fragment always gets the first chance at back
     * events.
     */
    private boolean mBackNavigationEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feature);

        mFeatureId = getIntent().getIntExtra("_item_id", -1);

        // On recreation the fragment manager restores the earlier fragment, so adding one here
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            // Check if content file exists and user wants to display as webview
            Fragment fragment;

            String contentPath = getContentPath(mFeatureId);
            if (LucidPlayerConfig.featureWebview() && StringUtils.isNotEmpty(contentPath)) {
                fragment = WebViewFragment.newInstance(contentPath);
            }
            else {
                fragment = FeatureFragment.newInstance(mFeatureId);
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, fragment);
            ft.commit();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mTitle = getIntent().getStringExtra("_title");
        if (StringUtils.isEmpty(mTitle)) {
            // Without a "_title" extra the feature's own name becomes the title.
            mTitle = NameUtils.getFeatureName(mFeatureId);
        }

        actionBar.setTitle(mTitle);
    }

    @Override
    public void onBackPressed() {
        // When the fragment consumes back, for example by stepping back in its own history, the
        // activity stays open and no result is set.
        if (!doBackNavigation()) {
            setActivityResult();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up acts like back but ends with finish rather than the default back handling.
                if (!doBackNavigation()) {
                    setActivityResult();
                    finish();
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * True only when back handling is enabled, the hosted fragment implements the listener and it
     * reports the event consumed.
     */
    private boolean doBackNavigation() {
        if (mBackNavigationEnabled) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (f instanceof BackButtonPressedListener) {
                return ((BackButtonPressedListener) f).onBackButtonPressed();
            }
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sent in onResume, so returning to this activity from another screen records the view
        // again.
        if (Analytics.enabled()) {
            // Send analytics tracking
            LucidPlayer.getInstance().getAnalytics().sendScreenView(Analytics.screenFeature(NameUtils.getFeatureName(mFeatureId)));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        L.d(LOG_TAG, "shouldOverrideUrlLoading, url: " + url);

        boolean handled = true;

        if (url.startsWith("file:///android_asset/")) {
            String contentPath = url.substring("file:///android_asset/".length());
            if (AssetsUtils.isAssetPathValid(contentPath)) {
                Intent intent = new Intent(this, ContentActivity.class);
                intent.putExtra("_content_path", contentPath);
                intent.putExtra("_back_navigation", true);
                intent.putExtra("_title", "");

                startActivity(intent);
            }
            else {
                // An invalid asset path is still reported as handled, so the web view does not try
                // to load it either.
                L.w(LOG_TAG, "invalid contentPath or does not exist: " + contentPath);
            }
        }
        else {
            // Any non-asset URL returns false, leaving its loading to the caller.
            handled = false;
        }

        return handled;
    }

    private void setActivityResult() {
        Intent data = new Intent();
        data.putExtra("_feature_selected", false);
        // When this activity is embedded in a parent activity, the result is set on the parent so
        // it reaches the parent's caller.
        if (getParent() != null) {
            getParent().setResult(Activity.RESULT_OK, data);
        } else {
            setResult(Activity.RESULT_OK, data);
        }
    }

    /**
     * Returns the feature's fact sheet text path, or null when it has none or the query throws;
     * the error is logged.
     */
    private String getContentPath(int featureId) {
        try {
            Feature feature = getHelper().getFeatureDao().getFeature(featureId);

            if (feature.getHasFactSheet()) {
                return AssetsUtils.getTextPath(feature.getFactSheetPath());
            }
        }
        catch (SQLException e) {
            L.e(LOG_TAG, "Exception: " + e.getMessage(), e);
        }

        return null;
    }

}
