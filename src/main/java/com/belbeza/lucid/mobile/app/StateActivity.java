/*
 * Shows the content of one state. onCreate reads the state id from the intent, looks up the
 * feature it belongs to, and on first creation puts either a WebViewFragment for the state's fact
 * sheet or a StateFragment into the fragment container. Back and Up are first offered to that
 * fragment through doBackNavigation, and the activity closes only when the fragment does not
 * consume them. As the WebViewUrlListener, it opens links into app assets in a ContentActivity.
 * mStateId and mFeatureId are set once in onCreate and are later used for the title and for the
 * analytics screen name in onResume.
 */
package com.belbeza.lucid.mobile.app;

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
import com.belbeza.lucid.mobile.core.model.State;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.sql.SQLException;

/**
 * Activity to display state content.
 *
 */
public class StateActivity extends LucidActivity implements Constants, WebViewUrlListener {

    private final String LOG_TAG = StateActivity.class.getSimpleName();

    /**
     * This private field is never changed in this class, so back presses are always offered to the
     * fragment first.
     */
    private boolean mBackNavigationEnabled = true;

    private int mFeatureId;
    private int mStateId;

    private String mTitle;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.state);

        // The value is -1 when the intent carries no id.
        mStateId = getIntent().getIntExtra("_item_id", -1);

        // need to lookup mFeatureId we are in state from...
        try {
            // On SQLException, mFeatureId keeps the int default of 0, and that 0 then feeds the
            // title fallback and the analytics name.
            mFeatureId = getHelper().getStateDao().getFeatureId(mStateId);
        } catch (SQLException e) {
            // ignore
        }

        // The bundle is null only on first creation. After a rotation the fragment manager
        // restores the existing fragment, so adding one again would stack a second fragment in the
        // container.
        if (savedInstanceState == null) {

            // The result is null when the state has no fact sheet or the lookup fails, and a null
            // path selects StateFragment below.
            String contentPath = getContentPath(mStateId);

            // If state webview enabled and factSheet present then show as fact sheet, otherwise show state fragment...
            Fragment fragment = LucidPlayerConfig.stateWebview() && StringUtils.isNotEmpty(contentPath)
                    ? WebViewFragment.newInstance(contentPath)
                    : StateFragment.newInstance(mStateId);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, fragment);
            ft.commit();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // A missing or empty title falls back to the feature name looked up from mFeatureId.
        mTitle = getIntent().getExtras().getString("_title");
        if (StringUtils.isEmpty(mTitle)) {
            mTitle = NameUtils.getFeatureName(mFeatureId);
        }

        actionBar.setTitle(mTitle);
    }

    /**
     * Handle a selection from the action bar items.
     * @param item	the selected item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        int itemId = item.getItemId();
        L.d(LOG_TAG, "onOptionsItemSelected, itemId: " + itemId);

        switch (itemId) {

            case android.R.id.home:
                // When the fragment reports the press as handled, the activity stays open.
                // Otherwise Up closes it.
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
    protected void onResume() {
        super.onResume();

        // The screen view is sent on every resume, so returning from a ContentActivity opened here
        // counts again.
        if (Analytics.enabled()) {
            LucidPlayer.getInstance().getAnalytics()
                    .sendScreenView(Analytics.screenState(NameUtils.getFeatureName(mFeatureId), NameUtils.getStateName(mStateId)));
        }
    }

    /**
     * Called when url being loaded; opens asset urls in a content activity.
     *
     * @param view the web view
     * @param url the url being loaded
     * @return true if the url was handled
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        boolean handled = true;
        String contentPath;

        if (url.startsWith("file:///android_asset/")) {

            contentPath = url.substring("file:///android_asset/".length());

            if (AssetsUtils.isAssetPathValid(contentPath)) {

                Intent intent = new Intent(this, ContentActivity.class);
                intent.putExtra("_content_path", contentPath);
                intent.putExtra("_back_navigation", true);
                intent.putExtra("_title", "");
                startActivity(intent);

            } else {
                L.w(LOG_TAG, "invalid contentPath or does not exist: " + contentPath);
            }

        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Returns true only when back navigation is enabled, the container fragment implements
     * BackButtonPressedListener, and that fragment says it consumed the press.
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

    /**
     * Returns null unless the state has a fact sheet. The fact sheet path is passed through
     * AssetsUtils.getTextPath, and a database error is logged and also yields null.
     */
    private String getContentPath(int stateId) {

        String contentPath = null;

        try {
            State state = getHelper().getStateDao().getState(stateId);
            if (state.getHasFactSheet()) {
                contentPath = AssetsUtils.getTextPath(state.getFactSheetPath());
            }

        } catch (SQLException sqe) {
            L.e(LOG_TAG, "Exception: " + sqe.getMessage(), sqe);
        }

        return contentPath;
    }

}
