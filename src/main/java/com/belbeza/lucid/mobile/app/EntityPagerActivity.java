/*
 * Pages horizontally through entities whose ids come from the intent, or from the player key's
 * remaining set when none are given, sorted unless the caller asks otherwise. The adapter builds
 * one page per id, a WebViewFragment for the fact sheet when the config allows and one exists,
 * otherwise an EntityFragment. The page listener records the current position, which the report
 * and share actions turn back into an entity id, and updates the title and analytics. Those
 * actions start whatever activity answers the configured action name, passing the entity id and a
 * type code.
 */
package com.belbeza.lucid.mobile.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.analytics.Analytics;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.NameUtils;
import com.belbeza.lucid.mobile.app.utils.ResourceUtils;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EntityPagerActivity extends LucidActivity implements Constants {

    private final String LOG_TAG = EntityPagerActivity.class.getSimpleName();

    /**
     * Null when the inflated layout has no report toolbar.
     */
    private View mReportToolbar;

    private ViewPager mViewPager;
    private EntityPagerAdapter mPagerAdapter;
    private EntityPagerListener mPagerListener;

    /**
     * Starts at 0 and changes only through EntityPagerListener.onPageSelected.
     */
    private int mCurrentPage;
    private String mTitle;

    /**
     * Page position equals list index, so get and indexOf convert between positions and ids.
     */
    private List<Integer> mEntityIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entity_pager);

        int selectedId = getIntent().getIntExtra("_item_id", -1);

        mEntityIds = getIntent().getIntegerArrayListExtra("_item_ids");
        if (mEntityIds == null) {
            L.w(LOG_TAG, "entityIds not specified, using remaining set");
            // The remaining set is copied into a new list so it can be sorted and indexed.
            mEntityIds = new ArrayList<Integer>(getPlayerKey().getEntitiesRemainingIdSet());
        }

        // Sorting happens in place before the adapter is set, so page positions follow the sorted
        // order.
        boolean sortItemIds = getIntent().getBooleanExtra("_sort_item_ids", true);
        if (sortItemIds) {
            Collections.sort(mEntityIds);
        }

        mPagerAdapter = new EntityPagerAdapter(getSupportFragmentManager());

        mPagerListener = new EntityPagerListener();

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(mPagerListener);
        mViewPager.setAdapter(mPagerAdapter);
        // One page is kept on each side of the current one; FragmentStatePagerAdapter saves the
        // state of pages further away and destroys them.
        mViewPager.setOffscreenPageLimit(1);

        mReportToolbar = findViewById(R.id.report_toolbar);
        if (mReportToolbar != null) {
            // The toolbar needs reporting enabled in the player and the toolbar enabled in the
            // config.
            boolean visible = LucidPlayer.getInstance().isReportingEnabled() && LucidPlayerConfig.reportingToolbarEnabled();
            mReportToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);

            if (visible) {
                Button reportButton = (Button) mReportToolbar.findViewById(R.id.report_button);
                reportButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doSubmitReport();
                    }
                });
            }
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mTitle = getIntent().getStringExtra("_title");
        if (StringUtils.isEmpty(mTitle)) {
            mTitle = ResourceUtils.getString("entities");
        }

        actionBar.setTitle(mTitle);

        if (LucidPlayerConfig.useCustomTypeFace()) {
            initActionBarTypeFace();
        }

        int index = 0;
        // Example: ids [4, 7, 9] with selected id 7 give index 1; a selected id of 5 or -1 leaves
        // index 0.
        if (selectedId != -1 && mEntityIds.contains(selectedId)) {
            index = mEntityIds.indexOf(selectedId);
        }

        mViewPager.setCurrentItem(index);

        // Since mViewPager.setCurrentItem will not fire an event if the current item is the one selected;
        // an empty list has no page to select
        if (index == 0 && !mEntityIds.isEmpty()) {
            mPagerListener.onPageSelected(index);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.entity_menu, menu);

        // The reporting and share menus are added independently, each under its own flags.
        if (LucidPlayer.getInstance().isReportingEnabled() && LucidPlayerConfig.reportingMenuEnabled())
            getMenuInflater().inflate(R.menu.entity_menu_reporting, menu);

        if (LucidPlayer.getInstance().isShareFactsheetEnabled()) {
            getMenuInflater().inflate(R.menu.share_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The report and share items count as handled even when their feature is disabled, so the
        // menu event is consumed without any action.
        boolean handled = true;

        int itemId = item.getItemId();
        L.d(LOG_TAG, "onOptionsItemSelected, itemId: " + itemId);

        if (itemId == R.id.submit_report) {
            if (LucidPlayer.getInstance().isReportingEnabled())
                doSubmitReport();
        }
        else if (itemId == R.id.share_factsheet) {
            if (LucidPlayer.getInstance().isShareFactsheetEnabled())
                doShareFactsheet();
        }
        else if (itemId == android.R.id.home) {
            finish();
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Moves the pager to the page for this id; an id not in the list only logs a warning and
     * leaves the page unchanged.
     */
    public void showEntity(int entityId) {
        int pos = mEntityIds.indexOf(entityId);
        if (pos == -1) {
            L.w(LOG_TAG, "showEntity, invalid entityId: " + entityId);
        } else {
            mViewPager.setCurrentItem(pos);
        }
    }

    private void doSubmitReport() {
        L.d(LOG_TAG, "doSubmitReport...");
        // -1 when the current page is outside the list, for example when the list is empty.
        int entityId = getCurrentEntityId();
        if (entityId == -1) {
            L.w(LOG_TAG, "unable to determine entityId");
        }
        else {
            String actionName = LucidPlayerConfig.reportingActionName();

            Intent intent = new Intent();
            intent.setAction(actionName);
            intent.putExtra("_item_id", entityId);
            // The receiving activity is chosen only by the configured action name, so no component
            // is named here.
            intent.putExtra("_item_type", (byte) 3);

            startActivity(intent);
        }
    }

    private void doShareFactsheet() {
        L.d(LOG_TAG, "doShareFactsheet...");
        int entityId = getCurrentEntityId();
        if (entityId == -1) {
            L.w(LOG_TAG, "unable to determine entityId");
        }
        else {
            // Built the same way as the report intent, but with the share action name.
            String actionName = LucidPlayerConfig.shareFactsheetActionName();

            Intent intent = new Intent();
            intent.setAction(actionName);
            intent.putExtra("_item_id", entityId);
            intent.putExtra("_item_type", (byte) 3);

            startActivity(intent);
        }
    }

    private int getCurrentEntityId() {
        int entityId = -1;

        // Example: an empty list with mCurrentPage 0 fails the size check and yields -1.
        if (mCurrentPage >= 0 && mCurrentPage < mEntityIds.size()) {
            entityId = mEntityIds.get(mCurrentPage);
        }

        return entityId;
    }

    private class EntityPagerListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Stored first, so the report and share actions see the new page even if the title or
            // analytics steps throw.
            mCurrentPage = position;

            int entityId = mEntityIds.get(position);

            // With the option off the title stays as it is; with it on an empty display name falls
            // back to the activity title.
            if (LucidPlayerConfig.entityNameAsTitle()) {
                String title = NameUtils.getEntityDisplayName(entityId);

                if (StringUtils.isNotEmpty(title)) {
                    getSupportActionBar().setTitle(title);
                } else {
                    getSupportActionBar().setTitle(mTitle);
                }
            }

            if (Analytics.enabled()) {
                // Send analytics tracking
                LucidPlayer
                    .getInstance()
                    .getAnalytics()
                    .sendScreenView(Analytics.screenEntity(NameUtils.getEntityDisplayName(entityId)));
            }
        }
    }

    private class EntityPagerAdapter extends FragmentStatePagerAdapter {

        public EntityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            L.d(LOG_TAG, "getItem, position: " + position);

            // The adapter asks only for positions below getCount, so the lookup stays in range.
            int entityId = mEntityIds.get(position);
            String contentPath = getContentPath(entityId);

            // A null content path, from no fact sheet or a database error, always selects
            // EntityFragment.
            return LucidPlayerConfig.entityWebview() && StringUtils.isNotEmpty(contentPath) ? WebViewFragment.newInstance(contentPath) : EntityFragment.newInstance(entityId);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            L.d(LOG_TAG, "destroyItem, position: " + position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // mEntityIds is assigned in onCreate before setAdapter, so the null branch only covers
            // an adapter used without it.
            return mEntityIds != null ? mEntityIds.size() : 0;
        }
    }

    /**
     * Returns the fact sheet's text path, or null when the entity has none or the query throws;
     * the error is logged.
     */
    private String getContentPath(int entityId) {
        try {
            Entity entity = getHelper().getEntityDao().getEntity(entityId);

            if (entity.getHasFactSheet()) {
                return AssetsUtils.getTextPath(entity.getFactSheetPath());
            }
        }
        catch (SQLException e) {
            L.e(LOG_TAG, "Exception: " + e.getMessage(), e);
        }

        return null;
    }

}
