/*
 * Lists the entities still remaining for the current player key, loading them from the database in
 * an AsyncTask and binding them to an EntityListAdapter. Searching goes either through a custom
 * search menu or through a SearchView whose query text becomes the adapter's filter. A banner view
 * shows the active filter and clears it when tapped. Events received between onResume and onPause
 * reload the list and, for init, restart or session restore, also clear the filter and scroll to
 * the top. Tapping a row or a thumbnail opens the entity viewer, the entity pager or the image
 * gallery, depending on LucidPlayerConfig.
 */
package com.belbeza.lucid.mobile.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.adapter.EntityListAdapter;
import com.belbeza.lucid.mobile.app.analytics.Analytics;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.image.GalleryImage;
import com.belbeza.lucid.mobile.app.image.utils.ImageUtils;
import com.belbeza.lucid.mobile.app.listener.BackButtonPressedListener;
import com.belbeza.lucid.mobile.app.listener.SearchListener;
import com.belbeza.lucid.mobile.app.listener.ThumbnailClickListener;
import com.belbeza.lucid.mobile.app.tools.LucidListFragment;
import com.belbeza.lucid.mobile.app.utils.ResourceUtils;
import com.belbeza.lucid.mobile.core.event.AppEvent;
import com.belbeza.lucid.mobile.core.event.AppEventManager;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.model.EntityImage;
import com.belbeza.lucid.mobile.core.utils.CollectionUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EntitiesRemainingFragment extends LucidListFragment
        implements AppEventManager.AppEventListener, BackButtonPressedListener,
                ThumbnailClickListener {
    /**
     * Tag for every log call in this fragment.
     */
    private final String LOG_TAG =
            EntitiesRemainingFragment.class.getSimpleName();

    /**
     * Created in onActivityCreated. The search, event and click callbacks all dereference it, so
     * they rely on that method having run first.
     */
    private EntityListAdapter mListAdapter;
    /**
     * Optional in the layout; null when the inflated layout has no report toolbar.
     */
    private View mReportToolbar;
    /**
     * Banner showing the current filter text; it is hidden unless a filter is active.
     */
    private View mFilterView;
    /**
     * True only while the search action view is expanded. The query listener and the filter banner
     * both check it before changing the filter.
     */
    private boolean mSearchShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // support the search menu option
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With custom search, only the custom menu is inflated and the SearchView listeners below
        // are never attached.
        if (LucidPlayerConfig.useCustomSearch()) {
            inflater.inflate(R.menu.custom_search_menu, menu);
        } else {
            // Inflate the menu; this adds items to the action bar if it is present
            inflater.inflate(R.menu.entities_menu, menu);

            configureOptionsMenu(menu);
        }
    }

    /**
     * Wires the SearchView in the action bar to the adapter's filter. Expanding and collapsing
     * toggle mSearchShowing, and typing updates the filter. Submitting collapses the view and
     * reports the filter state to onSearchSubmit.
     */
    private void configureOptionsMenu(Menu menu) {
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The menu may lack a search item, in which case searching is not set up.
        if (searchItem != null) {
            SearchView searchView =
                    (SearchView) MenuItemCompat.getActionView(searchItem);

            MenuItemCompat.setOnActionExpandListener(searchItem,
                    new MenuItemCompat.OnActionExpandListener() {

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            L.d(LOG_TAG, "searchItem, onExpand...");
                            mSearchShowing = true;
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            L.d(LOG_TAG, "searchItem, onCollapse...");
                            mSearchShowing = false;
                            return true;
                        }
                    });
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.d(LOG_TAG, "searchView, onClick...");

                    // Reopening search on an already filtered list puts the current filter back
                    // into the box, so the user can edit it instead of starting from empty.
                    if (v instanceof SearchView) {
                        SearchView sv = (SearchView) v;
                        if (mListAdapter.isFiltered()) {
                            sv.setQuery(mListAdapter.getFilterText(), false);
                        }
                    }
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    L.d(LOG_TAG, "searchView, onQueryTextChange...");
                    // Text changes that arrive while the view is collapsed are ignored, so they
                    // leave the existing filter unchanged.
                    if (mSearchShowing) {
                        mListAdapter.setFilterText(newText);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    L.d(LOG_TAG, "searchView, onQueryTextSubmit...");
                    // Collapsing first clears mSearchShowing through the expand listener above.
                    // After that, a tap on the filter banner is allowed to clear the filter.
                    MenuItemCompat.collapseActionView(searchItem);
                    onSearchSubmit(mListAdapter.isFiltered());
                    return true;
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // grab a handle to the ListView
        ListView lv = getListView();

        // A transparent cache hint avoids a solid background being drawn behind the rows while
        // scrolling.
        lv.setCacheColorHint(Color.TRANSPARENT);
        lv.setScrollingCacheEnabled(true);

        if (LucidPlayerConfig.entityFastScroll()) {
            lv.setFastScrollEnabled(true);
        }

        // show empty view text...
        TextView emptyTextView =
                (TextView) getView().findViewById(android.R.id.empty);
        // The empty view is optional; its text comes from a resource looked up by name.
        if (emptyTextView != null) {
            emptyTextView
                    .setText(ResourceUtils.getString("entity_list_empty_text"));
        }

        // hook the list adapter
        mListAdapter = new EntityListAdapter(getActivity());
        // The adapter reports each filtering result back, and onSearchResults updates the banner
        // and the list from it.
        mListAdapter.setSearchListener(new SearchListener() {
            @Override
            public void searchResults(boolean filtered) {
                onSearchResults(filtered);
            }
        });
        mListAdapter.setThumbnailListener(this);
        setListAdapter(mListAdapter);

        mFilterView = getView().findViewById(R.id.filter_view);
        // Hidden at start; onSearchSubmit and onSearchResults show it once a filter is active.
        mFilterView.setVisibility(View.GONE);
        mFilterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While search is expanded, the SearchView owns the filter text, so a banner tap
                // is ignored.
                if (!mSearchShowing) {
                    clearFilterText();
                }
            }
        });

        // the report toolbar is only shown when reporting is enabled
        mReportToolbar = getView().findViewById(R.id.report_toolbar);
        if (mReportToolbar != null) {
            // The toolbar needs both reporting to be enabled on the player and the toolbar flag in
            // the config.
            boolean show = (LucidPlayer.getInstance().isReportingEnabled() &&
                    LucidPlayerConfig.reportingToolbarEnabled());

            mReportToolbar.setVisibility(show ? View.VISIBLE : View.GONE);

            if (show) {
                Button reportButton =
                        (Button) mReportToolbar.findViewById(R.id.report_button);
                reportButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doSubmitReport();
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        L.d(LOG_TAG, "onResume...");
        // Listeners are registered on every resume and removed in onPause, so events are handled
        // only while the fragment is in the foreground.
        super.onResume();

        AppEventManager.instance()
                .registerListener("init_key", this);
        AppEventManager.instance()
                .registerListener("restart_key", this);
        AppEventManager.instance()
                .registerListener("entities_discarded", this);
        AppEventManager.instance()
                .registerListener("entities_restored", this);
        AppEventManager.instance()
                .registerListener("restore_session", this);

        // Reloads on every resume so discards or restores made on other screens show up.
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // un-do any of the above here....
        AppEventManager.instance().unregisterListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.entity_list_fragment, container,
                false);
    }

    /*
     * BackButtonPressedListener, never consumes the back press
     */
    @Override
    public boolean onBackButtonPressed() {
        // Always returns false, so the host activity falls back to its default back handling.
        return false;
    }

    @Override
    public void onEvent(String key, AppEvent e) {
        // Init, restart and restore reset the view: they clear the filter, reload and scroll to
        // the top. Discard and restore of entities only reload, which keeps the filter and scroll
        // position. Any other key is ignored.
        boolean restartLoader = false, scrollToTop = false;

        if ("init_key".equals(key)
                || "restart_key".equals(key)
                || "restore_session".equals(key)) {
            restartLoader = true;
            scrollToTop = true;

            clearFilterText();
        } else if ("entities_discarded".equals(key)) {
            restartLoader = true;
        } else if ("entities_restored".equals(key)) {
            restartLoader = true;
        }

        if (restartLoader) {
            L.d(LOG_TAG, "onEventChanged, key: " + key
                    + " - restarting loader..");

            refreshData();

            if (scrollToTop) {
                scrollToTop();
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int pos, long id) {
        // launch viewer activity...
        int entityId = (int) mListAdapter.getItemId(pos);
        if (entityId > 0) {
            openEntityViewer(entityId);
        }
    }

    /**
     * In pager mode the activity receives the chosen id together with the ordered ids of all pager
     * entities, so the user can swipe between them. Otherwise it receives only the one id.
     */
    private void openEntityViewer(int entityId) {
        if (LucidPlayerConfig.entityPager()) {
            // pass the entity ids for the pager...
            List<Entity> entities = getEntitiesForPager();
            ArrayList<Integer> entityIds = new ArrayList<Integer>();
            for (Entity entity : entities) {
                entityIds.add(entity.getId());
            }

            Intent intent =
                    new Intent(getActivity(), EntityPagerActivity.class);
            intent.putExtra("_item_id", entityId);
            intent.putIntegerArrayListExtra("_item_ids", entityIds);
            startActivity(intent);
        } else {
            // launch entity activity...
            Intent intent = new Intent(getActivity(), EntityActivity.class);
            intent.putExtra("_item_id", entityId);
            startActivity(intent);
        }
    }

    /*
     * Called when the thumbnail click listener's onClick method is invoked
     */
    @Override
    public void onThumbnailClicked(byte itemType, int itemId) {
        // itemId contains the entity id...
        switch (itemType) {
            // Only item type 3 is handled; every other type is logged and ignored.
            case 3:
                // LucidPlayerConfig determines the behaviour
                if (LucidPlayerConfig.thumbnailsOpenFactsheets()
                        && hasFactSheet(itemId)) {
                    openEntityViewer(itemId);
                } else {
                    openImageViewer(itemId);
                }
                break;

            default:
                L.w(LOG_TAG, "unexpected itemType: " + itemType);
        }
    }

    /**
     * Builds the gallery from all images of the entity and starts it at the image whose filename
     * matches the entity's thumbnail path, ignoring case. For images a.jpg, B.JPG and c.jpg with
     * thumbnail b.jpg, the index is 1. With no match the index stays 0, and with several matches
     * the last one wins. A database error is logged and no gallery opens.
     */
    private void openImageViewer(int entityId) {
        try {
            // get all the images that belong to this specific entity
            List<EntityImage> entityImages =
                    getHelper().getEntityImageDao().getImagesForEntity(entityId);

            // scan to find the index of the thumbnail image
            String thumbPath = getThumbnailPath(entityId);

            ArrayList<GalleryImage> images = new ArrayList<GalleryImage>();
            int index = 0;
            for (int i = 0; i < entityImages.size(); i++) {
                EntityImage entityImage = entityImages.get(i);
                images.add(ImageUtils.convertImage(entityImage));

                if (entityImage.getFilename().equalsIgnoreCase(thumbPath)) {
                    index = i;
                }
            }

            // open the image gallery...
            Intent intent =
                    new Intent(getActivity(), ImageGalleryActivity.class);
            intent.putExtra("_gallery_mode", getResources()
                    .getInteger(R.integer.entity_image_gallery_mode));
            intent.putParcelableArrayListExtra("_gallery_images", images);
            intent.putExtra("_gallery_index", index);
            startActivity(intent);
        } catch (SQLException e) {
            L.e(LOG_TAG, "exception getting images: " + e.getMessage(), e);
        }
    }

    private void clearFilterText() {
        // Posted to the UI thread because it is also called from onEvent. The adapter is touched
        // only when a filter is set.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListAdapter.isFiltered()) {
                    mListAdapter.setFilterText("");
                }
            }
        });
    }

    /**
     * Called after the search view collapses. The banner visibility follows the filter state, and
     * a non-empty search text is sent to analytics only when analytics is enabled.
     */
    protected void onSearchSubmit(boolean filtered) {
        L.d(LOG_TAG, "onSearchSubmit, filtered: " + filtered);
        mFilterView.setVisibility(filtered ? View.VISIBLE : View.GONE);

        // send the search text to analytics...
        if (filtered && Analytics.enabled()) {
            CharSequence searchText = mListAdapter.getFilterText();
            if (StringUtils.isNotEmpty(searchText)) {
                LucidPlayer.getInstance().getAnalytics().sendEvent(
                        Analytics.categoryMain(), Analytics.actionSearch(),
                        searchText.toString());
            }
        }
    }

    /**
     * Callback from the adapter after filtering. It refreshes the banner text only when a filter
     * is active, then redraws the list.
     */
    protected void onSearchResults(boolean filtered) {
        L.d(LOG_TAG, "onSearchResults...");

        if (filtered) {
            TextView textView =
                    (TextView) mFilterView.findViewById(R.id.filter_text);
            textView.setText(getResources().getString(R.string.entity_list_filter,
                    mListAdapter.getFilterText()));
        }

        mFilterView.setVisibility(filtered ? View.VISIBLE : View.GONE);

        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Starts an implicit intent with the configured report action. When exactly one row is listed,
     * that row's id is attached.
     */
    protected void doSubmitReport() {
        L.d(LOG_TAG, "doSubmitReport...");

        // get the action name...
        String actionName = LucidPlayerConfig.reportingActionName();

        // submit the view request
        Intent intent = new Intent();
        intent.setAction(actionName);

        if (mListAdapter.getCount() == 1) {
            intent.putExtra("_item_id", mListAdapter.getItemId(0));
        }

        startActivity(intent);
    }

    /**
     * Remaining entities for the player key. A database error gives an empty list, so the
     * empty-view text appears instead of a failure.
     */
    private List<Entity> getEntities() {
        Set<Integer> filterSet =
                getPlayerKey().getEntitiesRemainingIdSet(true);

        List<Entity> entities;
        try {
            entities = getHelper().getEntityDao().getEntities(filterSet);
        } catch (SQLException e) {
            entities = CollectionUtils.newArrayList();
        }

        return entities;
    }

    private List<Entity> getEntitiesForPager() {
        // decide which set of entities to use for the pager
        Set<Integer> filterSet;
        // Pager mode ENTITY_PAGER_ALL pages through every entity of the key; any other mode uses
        // only the remaining ones.
        if (Constants.ENTITY_PAGER_ALL == LucidPlayerConfig.entityPagerMode()) {
            filterSet = getPlayerKey().getEntitiesIdSet();
        } else {
            filterSet = getPlayerKey().getEntitiesRemainingIdSet();
        }

        List<Entity> entities;
        try {
            entities = getHelper().getEntityDao().getEntities(filterSet,
                    (byte) 0);
        } catch (SQLException e) {
            entities = CollectionUtils.newArrayList();
        }

        return entities;
    }

    /**
     * Returns an empty string if the lookup fails; no image filename matches it, so the gallery
     * index stays 0.
     */
    private String getThumbnailPath(int entityId) {
        String path = "";
        try {
            Entity entity = getHelper().getEntityDao().getEntity(entityId);
            path = entity.getThumbnailPath();
        } catch (SQLException e) {
            // just return empty string
        }

        return path;
    }

    /**
     * Returns false on a database error, so the thumbnail then opens the image gallery.
     */
    private boolean hasFactSheet(int entityId) {
        boolean result = false;
        try {
            Entity entity = getHelper().getEntityDao().getEntity(entityId);
            result = entity.getHasFactSheet();
        } catch (SQLException e) {
            // just return false
        }

        return result;
    }

    /**
     * AsyncTask must be started on the UI thread, and this is also reached from onEvent, so the
     * start is posted there.
     */
    private void refreshData() {
        L.d(LOG_TAG, "refreshData...");

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new LoadEntityDataTask().execute();
            }
        });
    }

    /**
     * The post may run after the view is gone, so it checks getView() before touching the
     * ListView.
     */
    private void scrollToTop() {
        L.d(LOG_TAG, "scrollToTop...");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    getListView().setSelectionAfterHeaderView();
                }
            }
        });
    }

    /**
     *
     * Loads the remaining entities in the background.
     *
     */
    private class LoadEntityDataTask extends AsyncTask<Void, Void, List<Entity>> {
        /**
         * Runs off the UI thread, so the database query does not block the list.
         */
        @Override
        protected List<Entity> doInBackground(Void... params) {
            return getEntities();
        }

        /**
         * Runs on the UI thread. If a filter is active, setting the same text again reapplies it
         * to the new entities; otherwise the list is simply redrawn.
         */
        @Override
        protected void onPostExecute(List<Entity> result) {
            mListAdapter.setEntities(result);
            if (mListAdapter.isFiltered()) {
                // re-apply the current filter to the new entities
                mListAdapter.setFilterText(mListAdapter.getFilterText());
            } else {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }
}
