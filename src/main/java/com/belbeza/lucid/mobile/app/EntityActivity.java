/*
 * Shows one entity, given by the "_item_id" extra (or -1 when absent), inside a single fragment
 * container. On first creation it uses a WebViewFragment on the entity's fact sheet when the
 * config enables the webview and a content path exists, and an EntityFragment otherwise. The
 * action bar title comes from the "_title" extra, the entity's display name or a resource string.
 * Menu items for reporting and sharing are added when enabled, and both launch implicit intents
 * carrying the entity id. Asset links clicked in the web view open a ContentActivity, and back or
 * up presses are offered to the fragment before the activity handles them.
 */
package com.belbeza.lucid.mobile.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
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
import com.belbeza.lucid.mobile.app.utils.ResourceUtils;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.sql.SQLException;

public class EntityActivity extends LucidActivity
                implements Constants, WebViewUrlListener {
    private final String LOG_TAG = EntityActivity.class.getSimpleName();

    private int mEntityId;
    private String mTitle;
    /**
     * Only read in doBackNavigation; when false, back and up never reach the fragment.
     */
    private boolean mBackNavigationEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entity);

        // get the entity id...
        mEntityId = getIntent().getIntExtra("_item_id", -1);

        // add the content fragment on first creation...
        if (savedInstanceState == null) {
            // display the content...
            String contentPath = getContentPath(mEntityId);

            Fragment fragment;
            if (LucidPlayerConfig.entityWebview()
                    && StringUtils.isNotEmpty(contentPath)) {
                fragment = WebViewFragment.newInstance(contentPath);
            } else {
                fragment = EntityFragment.newInstance(mEntityId);
            }

            // issue the add fragment transaction...
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, fragment);
            ft.commit();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mTitle = getIntent().getExtras().getString("_title");
        // An empty or missing "_title" falls back to the entity's display name when configured,
        // otherwise to the title_entity string.
        if (StringUtils.isEmpty(mTitle)) {
            if (LucidPlayerConfig.entityNameAsTitle()) {
                mTitle = NameUtils.getEntityDisplayName(mEntityId);
            } else {
                mTitle = ResourceUtils.getString("title_entity");
            }
        }

        actionBar.setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.entity_menu, menu);

        // Reporting items need both the player flag and the config flag; sharing needs only the
        // player flag.
        if (LucidPlayer.getInstance().isReportingEnabled() &&
                LucidPlayerConfig.reportingMenuEnabled()) {
            getMenuInflater()
                    .inflate(R.menu.entity_menu_reporting, menu);
        }

        if (LucidPlayer.getInstance().isShareFactsheetEnabled()) {
            getMenuInflater().inflate(R.menu.share_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        int itemId = item.getItemId();

        L.d(LOG_TAG, "onOptionsItemSelected, itemId: " + itemId);

        if (itemId == R.id.submit_report) {
            // The flags are checked again here, so a handler only runs while its feature is
            // enabled.
            if (LucidPlayer.getInstance().isReportingEnabled()) {
                doSubmitReport();
            }
        } else if (itemId == R.id.share_factsheet) {
            if (LucidPlayer.getInstance().isShareFactsheetEnabled()) {
                doShareFactsheet();
            }
        } else if (itemId == android.R.id.home) {
            // Up first goes to the fragment; if the fragment does not consume it, the activity
            // finishes.
            if (!doBackNavigation()) {
                finish();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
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

        // send analytics screen view
        if (Analytics.enabled()) {
            LucidPlayer.getInstance().getAnalytics().sendScreenView(
                    Analytics.screenEntity(NameUtils.getEntityDisplayName(mEntityId)));
        }
    }

    /*
     * Opens asset links in a ContentActivity; any other url is left to the
     * WebView.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = true;

        String prefix = "file:///android_asset/";
        if (url.startsWith(prefix)) {
            String contentPath = url.substring(prefix.length());

            if (!AssetsUtils.isAssetPathValid(contentPath)) {
                L.w(LOG_TAG,
                        "invalid contentPath or does not exist: " + contentPath);
            } else {
                // start content activity...
                Intent intent = new Intent(this, ContentActivity.class);
                intent.putExtra("_content_path", contentPath);
                intent.putExtra("_back_navigation", true);
                intent.putExtra("_title", "");
                startActivity(intent);
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Returns true only when the fragment in the container implements BackButtonPressedListener
     * and consumes the press.
     */
    private boolean doBackNavigation() {
        boolean result = false;
        if (mBackNavigationEnabled) {
            Fragment fragment =
                    getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof BackButtonPressedListener) {
                result =
                        (((BackButtonPressedListener) fragment).onBackButtonPressed());
            }
        }

        return result;
    }

    /**
     * Returns null when the entity has no fact sheet or the lookup fails.
     */
    private String getContentPath(int entityId) {
        String contentPath = null;

        try {
            Entity entity = getHelper().getEntityDao().getEntity(entityId);

            if (entity.getHasFactSheet()) {
                contentPath = AssetsUtils.getTextPath(entity.getFactSheetPath());
            }
        } catch (SQLException e) {
            L.e(LOG_TAG, "Exception: " + e.getMessage(), e);
        }

        return contentPath;
    }

    /**
     * Implicit intent with the configured report action, carrying this entity's id and the item
     * type byte 3.
     */
    private void doSubmitReport() {
        L.d(LOG_TAG, "doSubmitReport...");

        // get the action name...
        String actionName = LucidPlayerConfig.reportingActionName();

        // submit the view request
        Intent intent = new Intent();
        intent.setAction(actionName);
        intent.putExtra("_item_id", mEntityId);
        intent.putExtra("_item_type", (byte) 3);

        startActivity(intent);
    }

    /**
     * Built the same way as the report intent, but with the share action from the config.
     */
    private void doShareFactsheet() {
        L.d(LOG_TAG, "doShareFactsheet...");

        // get the action name...
        String actionName = LucidPlayerConfig.shareFactsheetActionName();

        // submit the share request
        Intent intent = new Intent();
        intent.setAction(actionName);
        intent.putExtra("_item_id", mEntityId);
        intent.putExtra("_item_type", (byte) 3);

        startActivity(intent);
    }
}
