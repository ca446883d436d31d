/*
 * Shows the features a user may still pick in an expandable list, one level of the feature group
 * tree at a time, and turns taps, context menu items and dialog results into background select or
 * unselect tasks on the player key. The adapter's parent id is the shared state: -1 means top
 * level, and any other value is a group whose members are listed beneath it. Each change to that
 * id reloads the list through LoadFeatureDataTask, which queries the database off the UI thread
 * and hands the result to the adapter. App events received while the fragment is resumed reset the
 * level or reload the list.
 */
package com.belbeza.lucid.mobile.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.adapter.FeatureListAdapter;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.dialogs.ConfirmDialog;
import com.belbeza.lucid.mobile.app.dialogs.ErrorDialog;
import com.belbeza.lucid.mobile.app.image.GalleryImage;
import com.belbeza.lucid.mobile.app.image.utils.ImageUtils;
import com.belbeza.lucid.mobile.app.listener.BackButtonPressedListener;
import com.belbeza.lucid.mobile.app.listener.DialogListener;
import com.belbeza.lucid.mobile.app.listener.FeatureSelectionListener;
import com.belbeza.lucid.mobile.app.listener.ItemClickListener;
import com.belbeza.lucid.mobile.app.listener.MediaClickListener;
import com.belbeza.lucid.mobile.app.listener.NumericInputListener;
import com.belbeza.lucid.mobile.app.listener.StateSelectionListener;
import com.belbeza.lucid.mobile.app.listener.TaskListener;
import com.belbeza.lucid.mobile.app.listener.ThumbnailClickListener;
import com.belbeza.lucid.mobile.app.tasks.SelectFeatureTask;
import com.belbeza.lucid.mobile.app.tasks.SelectStateTask;
import com.belbeza.lucid.mobile.app.tasks.UnselectDependenciesTask;
import com.belbeza.lucid.mobile.app.tasks.UnselectFeatureTask;
import com.belbeza.lucid.mobile.app.tasks.UnselectStateTask;
import com.belbeza.lucid.mobile.app.tools.LucidExpandableListFragment;
import com.belbeza.lucid.mobile.app.utils.NameUtils;
import com.belbeza.lucid.mobile.app.utils.ResourceUtils;
import com.belbeza.lucid.mobile.core.event.AppEvent;
import com.belbeza.lucid.mobile.core.event.AppEventManager;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.FeatureImage;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;
import com.belbeza.lucid.mobile.core.model.State;
import com.belbeza.lucid.mobile.core.model.StateImage;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.NumericInputUtils;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Besides the list events it handles, this class is the selection, media, thumbnail, numeric input
 * and dialog listener for its own adapter and dialogs, so every user action comes back here.
 */
public class FeaturesAvailableFragment extends LucidExpandableListFragment
        implements Constants, AppEventManager.AppEventListener, BackButtonPressedListener,
        DialogListener, FeatureSelectionListener, StateSelectionListener,
        NumericInputListener, MediaClickListener, ThumbnailClickListener {

    private final String LOG_TAG = FeaturesAvailableFragment.class.getSimpleName();

    /**
     * Set only when the host activity implements ItemClickListener; while it is null, fact sheet
     * requests are ignored.
     */
    private ItemClickListener mItemClickListener;
    /**
     * Created in onActivityCreated; most methods below read it without checking, so they must run
     * after that point.
     */
    private FeatureListAdapter mListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.features_available_menu, menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ItemClickListener) {
            mItemClickListener = (ItemClickListener) context;
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ExpandableListView lv = getListView();
        lv.setGroupIndicator(null);
        lv.setItemsCanFocus(false);
        lv.setChoiceMode(ExpandableListView.CHOICE_MODE_NONE);
        lv.setCacheColorHint(Color.TRANSPARENT);
        // Listener setup must come before the first data load, so that rows built by the adapter
        // already report back to this fragment.
        mListAdapter = new FeatureListAdapter(getActivity(), LIST_FEATURES_AVAILABLE);
        mListAdapter.setFeatureSelectionListener(this);
        mListAdapter.setStateSelectionListener(this);
        mListAdapter.setMediaClickListener(this);
        mListAdapter.setThumbnailClickListener(this);
        // -1 selects the top level; a restored "_group_id" reopens the group the user was viewing
        // before the fragment was recreated.
        int groupId = -1;
        if (savedInstanceState != null) {
            groupId = savedInstanceState.getInt("_group_id", -1);
        }
        setListAdapter(mListAdapter);
        registerForContextMenu(lv);
        // Called after setListAdapter because setGroupId reloads the data and scrolls the list
        // view.
        setGroupId(groupId);
    }

    @Override
    public void onResume() {
        L.d(LOG_TAG, "onResume...");
        super.onResume();
        // Listeners are registered only while resumed and all removed again in onPause, so no
        // event reaches a paused fragment.
        AppEventManager.instance().registerListener("init_key", this);
        AppEventManager.instance().registerListener("restart_key", this);
        AppEventManager.instance().registerListener("features_changed", this);
        AppEventManager.instance().registerListener("restore_session", this);
        // Reloads on every resume, since selections made elsewhere change which features the
        // player key still offers.
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventManager.instance().unregisterListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the level on screen so that onActivityCreated can restore it under the same key.
        outState.putInt("_group_id", mListAdapter.getParentId());
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        L.d(LOG_TAG, "setMenuVisibility(): visible: " + visible);

        // refresh if we can see view again
        if (visible && getView() != null) {
            refreshData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.feature_list_fragment, container, false);
    }

    @Override
    public boolean onBackButtonPressed() {
        // Returns false at the top level so the caller can run its own back handling.
        boolean handled = false;
        final int parentId = mListAdapter.getParentId();
        if (parentId != -1) {
            // Moves up one level: the group shown becomes the group that owns it. For example,
            // viewing group 12 whose own group id is 5 moves to group 5; a database error gives -1
            // and so returns to the top level.
            setGroupId(getFeatureGroupId(parentId));
            handled = true;
        }
        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        ExpandableListView.ExpandableListContextMenuInfo info =
                (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

        // Both stay -1 unless the packed position is a group or child; cpos stays -1 for a group
        // row, which sends it to the group branch below.
        int gpos = -1, cpos = -1;

        final int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            gpos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            cpos = ExpandableListView.getPackedPositionChild(info.packedPosition);
        } else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            gpos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        }

        L.d(LOG_TAG, "onCreateContextMenu, gpos: " + gpos + ", cpos: " + cpos);
        final Feature feature = (Feature) mListAdapter.getGroup(gpos);
        // Child rows carry States only under type 1 features; a state gets a menu only if it has a
        // fact sheet.
        if (cpos >= 0) {
            if (feature != null && feature.getFeatureType() == 1) {
                // state selected
                final State state = (State) mListAdapter.getChild(gpos, cpos);
                if (state != null && state.getHasFactSheet()) {
                    getActivity().getMenuInflater().inflate(R.menu.feature_state_menu, menu);
                }
            }
        } else {
            // group features
            if (feature != null) {
                if (feature.getHasFactSheet()) {
                    getActivity().getMenuInflater().inflate(R.menu.feature_menu, menu);
                }
                if (feature.getFeatureType() == 2) {
                    getActivity().getMenuInflater().inflate(R.menu.feature_numeric_menu, menu);
                }
            }
        }

        // The header is set only when at least one menu item was added.
        if(menu.size() > 0) {
            menu.setHeaderTitle(R.string.features_available);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Starts true so the early returns after opening a fact sheet report the item as consumed.
        boolean handled = true;

        final ExpandableListView.ExpandableListContextMenuInfo info =
                (ExpandableListView.ExpandableListContextMenuInfo) menuItem.getMenuInfo();

        int gpos = -1, cpos = -1;

        final int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            gpos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            cpos = ExpandableListView.getPackedPositionChild(info.packedPosition);
        } else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            gpos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        }

        L.d(LOG_TAG, "onContextItemSelected, gpos: " + gpos + ", cpos: " + cpos);
        final Feature feature = (Feature) mListAdapter.getGroup(gpos);
        if (feature == null) {
            L.w(LOG_TAG, "null feature for gpos: " + gpos);
        } else {
            if (menuItem.getItemId() == R.id.menu_open_factsheet) {
                // A child row of a type 1 feature opens the state's sheet with item type 2; any
                // other row opens the feature's sheet with item type 1.
                if (cpos >= 0 && feature.getFeatureType() == 1) {
                    final State state = (State) mListAdapter.getChild(gpos, cpos);
                    if (state != null && state.getHasFactSheet() && mItemClickListener != null) {
                        mItemClickListener.onItemClicked((byte) 2, state.getId());
                        return handled;
                    }
                } else if (feature.getHasFactSheet() && mItemClickListener != null) {
                    mItemClickListener.onItemClicked((byte) 1, feature.getId());
                    return handled;
                }
            } else if (menuItem.getItemId() == R.id.menu_clear_numeric_input &&
                    feature.getFeatureType() == 2) {
                // An empty input runs the unselect path of onNumericInput, which clears the value
                // if the feature is selected.
                onNumericInput(feature.getId(), "");
            }
            // Reached when no fact sheet was opened, including after a numeric clear, so the
            // superclass still gets the item.
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onDialogResult(final int type, final int result, final Object data) {
        switch (type) {
            case DIALOG_UNSELECT_DEPS:
                // The dialog data is the boxed state id set in confirmUnselectDependents; its
                // string form is parsed back to an int.
                int stateId = -1;
                if (data != null) {
                    stateId = Integer.valueOf(data.toString());
                }
                if (stateId == -1) {
                    L.w(LOG_TAG, "invalid stateId: " + stateId);
                } else {
                    // A result of 1 clears the dependents first and then the state; any other
                    // result clears only the state itself.
                    if (result == 1) {
                        unselectDependencies(stateId);
                    } else {
                        unselectState(stateId);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onGroupItemClick(ExpandableListView parent, View view, int gpos, long id) {
        L.d(LOG_TAG, "onGroupItemClick, gpos: " + gpos + ", id: " + id);
        boolean handled = true;
        final Feature feature = (Feature) mListAdapter.getGroup(gpos);
        // only feature groups are handled here; other features expand as usual
        if (feature != null && feature.getFeatureType() == 3) {
            final int parentId = mListAdapter.getParentId();
            // The current parent is shown as the first row of its own list, so tapping it goes up
            // to its group, while tapping any other group opens that group.
            if (feature.getId() == parentId) {
                onGroupSelected(feature.getGroupId());
            } else {
                onGroupSelected(feature.getId());
            }
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean onChildItemClick(ExpandableListView parent, View view, int gpos, int cpos, long id) {
        L.d(LOG_TAG, "onChildItemClick, gpos: " + gpos + ", cpos: " + cpos + ", id: " + id);
        boolean handled = true;
        final Feature feature = (Feature) mListAdapter.getGroup(gpos);
        // Tapping a state toggles it, reading its current selection from the player key.
        if (feature.getFeatureType() == 1) {
            final State state = (State) mListAdapter.getChild(gpos, cpos);
            final boolean selected = isStateSelected(state.getId());
            onStateSelected(state.getId(), !selected);
        }
        else if (feature.getFeatureType() == 2 && cpos == 0) {
            onFeatureSelected(feature.getId());
        }
        else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onMediaClicked(byte mediaType, byte itemType, int itemId) {
        // Only media type 2 leads to a fact sheet, and only when the item has one and the host
        // listens.
        if (mediaType == 2 && hasFactSheet(itemType, itemId) && mItemClickListener != null) {
            mItemClickListener.onItemClicked(itemType, itemId);
        }
    }

    @Override
    public void onThumbnailClicked(byte itemType, int itemId) {
        // When the config flag is off, or the item has no fact sheet, the thumbnail opens the
        // image gallery instead.
        if (LucidPlayerConfig.thumbnailsOpenFactsheets() && hasFactSheet(itemType, itemId)) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClicked(itemType, itemId);
            }
        } else {
            openImageViewer(itemType, itemId);
        }
    }

    /**
     * Item type 2 means a state and loads its images; any other type is read as a feature id.
     */
    private void openImageViewer(final byte itemType, final int itemId) {
        try {
            final ArrayList<GalleryImage> images = new ArrayList<>();
            if (itemType == 2) {
                final List<StateImage> stateImages = getHelper().getStateImageDao().getImagesForState(itemId);
                for (final StateImage stateImage : stateImages) {
                    images.add(ImageUtils.convertImage(stateImage));
                }
            } else {
                final List<FeatureImage> featureImages = getHelper().getFeatureImageDao().getImagesForFeature(itemId);
                for (final FeatureImage featureImage : featureImages) {
                    images.add(ImageUtils.convertImage(featureImage));
                }
            }

            final Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
            if (2 == itemType) {
                intent.putExtra("_gallery_mode", getResources().getInteger(R.integer.state_image_gallery_mode));
            } else {
                intent.putExtra("_gallery_mode", getResources().getInteger(R.integer.feature_image_gallery_mode));
            }
            // The gallery receives the converted images and opens at the first one; on a database
            // error the activity is not started and only a log line is written.
            intent.putParcelableArrayListExtra("_gallery_images", images);
            intent.putExtra("_gallery_index", 0);
            startActivity(intent);
        }
        catch (SQLException e) {
            L.e(LOG_TAG, "exception getting images: " + e.getMessage(), e);
        }
    }

    public void onGroupSelected(int groupId) {
        L.d(LOG_TAG, "onGroupSelected, groupId: " + groupId);
        setGroupId(groupId);
    }

    @Override
    public void onNumericInput(final int featureId, final String input) {
        // Blank input means clear; non-blank input must pass validation before it is parsed.
        if (StringUtils.isNotBlank(input)) {
            final boolean valid = NumericInputUtils.isValidInput(input);
            if (valid) {
                final NumericInputHolder holder = NumericInputUtils.parseInput(input);
                // The select task runs only when it would change something: the feature is not yet
                // selected, or its stored input differs from the new value. Sending the same value
                // twice starts no task.
                if (!isFeatureSelected(featureId) || !holder.equals(getPlayerKey().getFeatureInput(featureId))) {
                    final SelectFeatureTask task = new SelectFeatureTask(getActivity(), featureId, holder);
                    task.setTaskListener(new TaskListener() {
                        @Override
                        public void onTaskResult(boolean result) {
                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                    task.execute();
                }
            } else {
                // Invalid input is not stored; an error dialog is shown in this fragment's child
                // fragment manager.
                final Bundle args = new Bundle();
                args.putString("_message", ResourceUtils.getString("error_invalid_numeric_input"));
                args.putString("_message_2", ResourceUtils.getString("error_invalid_numeric_input_2"));

                final ErrorDialog fragment = new ErrorDialog();
                fragment.setArguments(args);
                fragment.show(getChildFragmentManager(), "error_dialog");
            }

        } else if (isFeatureSelected(featureId)) {
            final UnselectFeatureTask task = new UnselectFeatureTask(getActivity(), featureId);
            task.setTaskListener(new TaskListener() {
                @Override
                public void onTaskResult(boolean result) {
                    mListAdapter.notifyDataSetChanged();
                }
            });
            task.execute();
        }
    }

    @Override
    public void onFeatureSelected(int featureId) {
        L.d(LOG_TAG, "onFeatureSelected, featureId: " + featureId);
        // The dialog reports back through onNumericInput, which does the validation and selection.
        final NumericInputDialog fragment = NumericInputDialog.newInstance(featureId);
        fragment.setNumericInputListener(this);
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), "numeric_input");
    }

    @Override
    public void onStateSelected(int stateId, boolean selected) {
        L.d(LOG_TAG, "onStateSelected, stateId: " + stateId + ", selected: " + selected);
        if (selected) {
            final SelectStateTask task = new SelectStateTask(stateId);
            task.setTaskListener(new TaskListener() {
                @Override
                public void onTaskResult(boolean result) {
                    mListAdapter.notifyDataSetChanged();
                }
            });
            task.execute();
        } else {
            // A state with selected dependents cannot simply be cleared: depending on config the
            // user is asked first, or the dependents are cleared at once.
            final boolean selectedDependents = getPlayerKey().hasSelectedDependents(stateId);
            if (selectedDependents) {
                if (LucidPlayerConfig.confirmUnselectDependents()) {
                    confirmUnselectDependents(stateId);
                } else {
                    unselectDependencies(stateId);
                }
            } else {
                unselectState(stateId);
            }
        }
    }

    private void confirmUnselectDependents(final int stateId) {
        final Bundle args = new Bundle();
        args.putString("title", ResourceUtils.getString("title_unselect_state"));
        args.putString("message", ResourceUtils.getString("confirm_unselect_deps_message"));
        args.putString("message_2", ResourceUtils.getString("confirm_unselect_deps_message_2"));
        args.putString("posButton", ResourceUtils.getString("button_yes"));
        args.putString("negButton", ResourceUtils.getString("button_no"));
        // "type" and "data" come back in onDialogResult, which uses them to find the state id
        // again.
        args.putInt("type", DIALOG_UNSELECT_DEPS);
        args.putSerializable("data", new Integer(stateId));

        final ConfirmDialog fragment = new ConfirmDialog();
        fragment.setTargetFragment(this, DIALOG_UNSELECT_DEPS);
        fragment.setArguments(args);
        // The dialog goes into this fragment's own manager, since its target must belong to it.
        fragment.show(getFragmentManager(), "confirm_dialog");
    }

    private void unselectDependencies(final int stateId) {
        // The state is cleared only in this task's callback, so dependents are removed before the
        // state they depend on. The list refresh comes from unselectState's own callback.
        final UnselectDependenciesTask task = new UnselectDependenciesTask(stateId);
        task.setTaskListener(new TaskListener() {
            @Override
            public void onTaskResult(boolean result) {
                unselectState(stateId);
            }
        });
        task.execute();
    }

    private void unselectState(final int stateId) {
        final UnselectStateTask task = new UnselectStateTask(stateId);
        task.setTaskListener(new TaskListener() {
            @Override
            public void onTaskResult(boolean result) {
                // Each select or unselect task refreshes the adapter only when its result arrives,
                // on the UI thread.
                mListAdapter.notifyDataSetChanged();
            }
        });
        task.execute();
    }

    /******************** APP EVENTS ********************/

    @Override
    public void onEvent(String key, AppEvent event) {
        // scrollToTop is never set to true here, so these events only reload the list.
        boolean restartLoader = false, scrollToTop = false;
        if ("init_key".equals(key) || "restart_key".equals(key) || "restore_session".equals(key)) {
            // reset to top level
            final int parentId = mListAdapter.getParentId();
            // Groups are collapsed only when the top level is already on screen; otherwise
            // setGroupId swaps in the top-level list anyway.
            if (parentId == -1) {
                collapseAll();
            }
            // Any of these three keys sends the view back to the top level, which reloads the data
            // and scrolls up.
            setGroupId(-1);
        } else if ("features_changed".equals(key)) {
            restartLoader = true;
        }

        if (restartLoader) {
            L.d(LOG_TAG, "onEvent, key: " + key + " - restarting loader..");
            refreshData();
            if (scrollToTop) {
                scrollToTop();
            }
        }
    }

    /**
     * Casts the host to MainActivity, so this fragment assumes that host. The title stays empty at
     * the top level.
     */
    private void setGroupId(int groupId) {
        L.d(LOG_TAG, "setGroupId: " + groupId);
        mListAdapter.setParentId(groupId);

        // update page title with feature group name
        String title = groupId != -1 ? NameUtils.getFeatureName(groupId) : "";
        ((MainActivity) getActivity()).setPageTitle(MainActivity.PAGE_FEATURES, title);
        refreshData();
        // The scroll is queued after the load task has started, so it may run before the new data
        // arrives.
        scrollToTop();
    }

    /**
     * Unlike setGroupId, this waits for the load to finish before scrolling, because group
     * positions only match the new group once its data is in the adapter.
     */
    private void setGroupIdAndScrollToFeature(int groupId, final int featureId) {
        L.d(LOG_TAG, "setGroupId: " + groupId + ",featureId: " + featureId);
        mListAdapter.setParentId(groupId);

        // update page title with feature group name
        String title = groupId != -1 ? NameUtils.getFeatureName(groupId) : "";
        ((MainActivity) getActivity()).setPageTitle(MainActivity.PAGE_FEATURES, title);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new LoadFeatureDataTask(new TaskListener() {
                    @Override
                    public void onTaskResult(boolean result) {
                        // scroll to feature
                        scrollToFeature(featureId);
                    }
                }).execute();
            }
        });
    }

    /**
     * AsyncTask must be started on the UI thread, so the start is posted there whatever thread
     * calls this.
     */
    private void refreshData() {
        L.d(LOG_TAG, "refreshData...");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new LoadFeatureDataTask().execute();
            }
        });
    }

    private void scrollToTop() {
        L.d(LOG_TAG, "scrollToTop...");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    // Skipped when the view is gone, since getListView needs it.
                    getListView().setSelectionAfterHeaderView();
                }
            }
        });
    }

    /**
     * The list is the children of the current parent, narrowed to the ids the player key still
     * offers. For a non-top level the parent feature itself is put at index 0 as a header row,
     * which onGroupItemClick relies on. A database error gives null.
     */
    private List<Feature> getFeatures() {
        List<Feature> features = null;
        final Set<Integer> filterSet = getPlayerKey().getFeaturesAvailableIdSet();
        final int parentId = mListAdapter.getParentId();
        try {
            features = getHelper().getFeatureDao().getFeatures(parentId, filterSet);
            if (parentId != -1) {
                features.add(0, getHelper().getFeatureDao().getFeature(parentId));
            }
        } catch (SQLException e) {
        }
        return features;
    }

    private boolean isFeatureSelected(int featureId) {
        return getPlayerKey().isFeatureSelected(featureId);
    }

    private boolean isStateSelected(int stateId) {
        return getPlayerKey().isStateSelected(stateId);
    }

    /**
     * Posted to the UI thread and skipped when there is no view; collapses every group the adapter
     * reports at that moment.
     */
    public void collapseAll() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    L.w(LOG_TAG, "null view?");
                    return;
                }

                final ExpandableListView list = getListView();
                final int count = list.getExpandableListAdapter().getGroupCount();
                for (int i=0; i<count; i++) {
                    list.collapseGroup(i);
                }
            }
        });
    }

    /**
     * Expand and scroll to "feature" (id).
     *
     * @param featureId
     */
    public void expandAndScrollToFeature(final int featureId) {
        // Public entry point: if the feature lives in another group, that group is loaded first
        // and the scroll waits for the load; if it is in the group on screen, the scroll happens
        // now.
        L.d(LOG_TAG, "expandAndScrollToFeature: " + featureId);
        if (getView() == null) {
            L.w(LOG_TAG, "null view?");
            return;
        }

        final int groupId = getFeatureGroupId(featureId);
        if (groupId != mListAdapter.getParentId()) {
            setGroupIdAndScrollToFeature(groupId, featureId);
        } else {
            scrollToFeature(featureId);
        }
    }

    private void scrollToFeature(final int featureId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The lookup reads the adapter, so it must run after the data for the target group
                // has loaded; -1 means the feature is not among the rows shown.
                final int groupPos = getGroupPosition(featureId);
                L.d(LOG_TAG, "groupPos: " + groupPos);
                if (groupPos == -1) {
                    // unable to locate feature
                    L.w(LOG_TAG, "unable to locate feature in current group, groupPos: " + groupPos);
                    return;
                }

                final ExpandableListView list = getListView();
                final byte featureType = getFeatureType(featureId);

                // expand group for feature
                if (1 == featureType || 2 == featureType) {
                    L.d(LOG_TAG, "expanding feature, groupPos: " + groupPos);
                    list.expandGroup(groupPos);
                }

                final long packedPos = ExpandableListView.getPackedPositionForGroup(groupPos);
                // The group position is turned into a flat position that counts the expanded
                // children above it, which is the index setSelectionFromTop needs to put the row
                // at the top.
                final int flatPos = list.getFlatListPosition(packedPos);

                L.d(LOG_TAG, "flatPos: " + flatPos);
                list.setSelectionFromTop(flatPos, 0);
            }
        });
    }

    /**
     * A linear search that takes the adapter's group ids to be feature ids; the first match wins.
     */
    private int getGroupPosition(int featureId) {
        final ExpandableListView list = getListView();
        int groupPos = -1;

        final int groupCount = list.getExpandableListAdapter().getGroupCount();
        for (int i=0; i<groupCount; i++) {
            final long groupId = list.getExpandableListAdapter().getGroupId(i);
            if (groupId == featureId) {
                groupPos = i;
                break;
            }
        }
        return groupPos;
    }

    /**
     * Returns 0 on a database error, which no caller treats as a real type.
     */
    private byte getFeatureType(int featureId) {
        byte featureType = 0;
        try {
            featureType = getHelper().getFeatureDao().getFeatureType(featureId);
        } catch (SQLException e) {
        }
        return featureType;
    }

    /**
     * Returns -1 on a database error, which callers treat as the top level.
     */
    private int getFeatureGroupId(int featureId) {
        int groupId = -1;
        try {
            groupId = getHelper().getFeatureDao().getGroupId(featureId);
        } catch (SQLException e) {
        }
        return groupId;
    }

    /**
     * A state is read for item type 2 and a feature for anything else; a database error gives
     * false.
     */
    private boolean hasFactSheet(final byte itemType, final int itemId) {
        boolean hasSheet = false;
        try {
            if (itemType == 2) {
                final State state = getHelper().getStateDao().getState(itemId);
                hasSheet = state.getHasFactSheet();
            } else {
                final Feature feature = getHelper().getFeatureDao().getFeature(itemId);
                hasSheet = feature.getHasFactSheet();
            }
        } catch (SQLException e) {
        }
        return hasSheet;
    }

    /******************** INNER CLASSES ********************/

    private class LoadFeatureDataTask extends AsyncTask<Void, Void, List<Feature>> {

        /**
         * Optional; called with true after the adapter has the new data, used to scroll once the
         * load has finished.
         */
        private TaskListener listener;

        public LoadFeatureDataTask() { }

        public LoadFeatureDataTask(TaskListener listener) {
            this.listener = listener;
        }

        @Override
        protected List<Feature> doInBackground(Void... params) {
            // Runs off the UI thread; it reads the adapter's parent id at run time, so a level
            // change made after execute but before this runs is still seen.
            return getFeatures();
        }

        @Override
        protected void onPostExecute(List<Feature> result) {
            // Runs on the UI thread; the new list replaces the old one before the listener fires,
            // so a follow-up scroll sees current positions.
            mListAdapter.setFeatureData(result);
            mListAdapter.notifyDataSetChanged();

            if (listener != null) {
                listener.onTaskResult(true);
            }
        }
    }
}
