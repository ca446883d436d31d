/*
 * Backs an expandable list in which each group row is a feature and the children of a group are
 * either that feature's states or a single numeric-input row. The type of each group is chosen per
 * position from the feature's type, and position 0 becomes a non-interactive "back" row whenever a
 * parent id is set. The states for a group are loaded from the database the first time
 * getChildrenCount runs for that group and are cached by group position, so that call must come
 * before getChild or getChildView for the same group. Selection marks and numeric input values are
 * read from the shared player key on every bind. Clicks are sent on to optional listeners through
 * ids and kinds stored as tags on the clicked views.
 */
package com.belbeza.lucid.mobile.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.app.expansion.ExpansionFile;
import com.belbeza.lucid.mobile.app.image.utils.LoggingListener;
import com.belbeza.lucid.mobile.app.listener.FeatureSelectionListener;
import com.belbeza.lucid.mobile.app.listener.MediaClickListener;
import com.belbeza.lucid.mobile.app.listener.StateSelectionListener;
import com.belbeza.lucid.mobile.app.listener.ThumbnailClickListener;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.DrawableUtils;
import com.belbeza.lucid.mobile.app.utils.ExpansionUtils;
import com.belbeza.lucid.mobile.app.utils.NameUtils;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;
import com.belbeza.lucid.mobile.core.model.State;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Provides {@link android.widget.BaseExpandableListAdapter} functionality for an
 * {@link android.widget.ExpandableListView} of features and their states.
 */
public class FeatureListAdapter extends BaseExpandableListAdapter implements Constants {

    private static final String LOG_TAG = FeatureListAdapter.class.getSimpleName();

    /**
     * The group types 0 to 3 and the child types 0 to 1 double as the framework's recycling
     * indexes, so they must stay contiguous from 0 and below getGroupTypeCount() and
     * getChildTypeCount(); STATE_TYPE and HISTORY_TYPE share 0 because group types and child types
     * are kept apart.
     */
    private static final int HISTORY_TYPE = 0;
    private static final int GROUPING_TYPE = 1;
    private static final int MULTISTATE_TYPE = 2;
    private static final int NUMERIC_TYPE = 3;
    private static final int STATE_TYPE = 0;
    private static final int INPUT_TYPE = 1;

    /**
     * Static, so the constructor of the most recently built adapter sets it for every instance: 70
     * density-independent pixels converted to pixels for the current screen.
     */
    private static int thumbDim;
    private boolean mInListView;
    /**
     * Compared with LIST_FEATURES_CHOSEN in getStates, where it narrows each multistate feature's
     * states to the chosen ones.
     */
    private byte mListType;
    /**
     * -1 means there is no history row; any other value makes group position 0 a history row
     * whatever that feature's type is.
     */
    private int mParentId = -1;
    /**
     * One Feature per group position, in display order; setFeatureData may store null, and
     * getGroupCount treats null as no groups.
     */
    private List<Feature> mFeatureData = new ArrayList<Feature>();
    /**
     * Keyed by group position, not by feature id, so entries describe the wrong features once the
     * feature list changes; setFeatureData clears it for that reason.
     */
    private SparseArray<List<State>> mStateData = new SparseArray<List<State>>();
    private Context mContext;
    private FeatureSelectionListener mFeatureSelectionListener;
    private StateSelectionListener mStateSelectionListener;
    private MediaClickListener mMediaClickListener;
    private ThumbnailClickListener mThumbnailClickListener;
    /**
     * Static and replaced by each constructor call, so all instances inflate through the last
     * context given.
     */
    private static LayoutInflater inflater;

    public FeatureListAdapter(Context context, byte listType) {
        mContext = context;
        mListType = listType;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        thumbDim = DrawableUtils.getDensityPixels(mContext, 70);
    }

    public void setFeatureSelectionListener(FeatureSelectionListener l) {
        mFeatureSelectionListener = l;
    }

    public void setStateSelectionListener(StateSelectionListener l) {
        mStateSelectionListener = l;
    }

    public void setMediaClickListener(MediaClickListener l) {
        mMediaClickListener = l;
    }

    public void setThumbnailClickListener(ThumbnailClickListener l) {
        mThumbnailClickListener = l;
    }

    public void setFeatureData(List<Feature> featureData) {
        // Observers are not notified here; the list shows the new groups once notifyDataSetChanged
        // runs on this adapter.
        mFeatureData = featureData;
        // Without this clear, cached state lists would stay attached to positions that now hold
        // other features.
        mStateData.clear();
    }

    public int getParentId() {
        return mParentId;
    }

    public void setParentId(int parentId) {
        mParentId = parentId;
    }

    public boolean getInListView() {
        return mInListView;
    }

    public void setInListView(boolean inListView) {
        // When true, multistate and numeric group rows show the parent path built by
        // getFeatureDisplayName instead of the bare name.
        mInListView = inListView;
    }

    // -------------------------------------------------------------------------
    // Adapter overrides.
    // -------------------------------------------------------------------------

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reads the cache filled by getChildrenCount; numeric groups return null because their
        // single input row has no model object.
        if (getGroupType(groupPosition) == MULTISTATE_TYPE) {
            return mStateData.get(groupPosition).get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // State children use the state id; numeric input children are offset past the state ids.
        int groupType = getGroupType(groupPosition);
        if (groupType == MULTISTATE_TYPE) {
            // hasStableIds() returns true, so these ids must not collide: state rows use the
            // state's id, while the input row of a numeric group with feature id 7, when the
            // player key reports 120 states, gets 120 + 7 = 127.
            return mStateData.get(groupPosition).get(childPosition).getId();
        } else if (groupType == NUMERIC_TYPE) {
            return getStateCount() + getGroupId(groupPosition);
        }
        // History and grouping groups have no children, so this is never a real row id.
        return -1;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        if (getGroupType(groupPosition) == NUMERIC_TYPE) {
            // A numeric group's only child is the input row; every multistate child is a state
            // row.
            return INPUT_TYPE;
        }
        return STATE_TYPE;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View view, ViewGroup parent) {

        int type = getChildType(groupPosition, childPosition);
        // A recycled view is kept only when its holder's childType matches; group rows carry
        // childType -1 and untagged views get a fresh holder with -1, so neither is ever rebound
        // as a child.
        if (view == null || getViewHolder(view).childType != type) {
            if (type == INPUT_TYPE) {
                view = newInputView(parent);
            } else {
                view = newStateView(parent);
            }
        }

        if (type == INPUT_TYPE) {
            // The input row is bound from the group's own Feature, since a numeric group has
            // exactly one child.
            bindInputView(view, mFeatureData.get(groupPosition));
        } else {
            // Assumes the cache for this group was filled by an earlier getChildrenCount call.
            bindStateView(view, mStateData.get(groupPosition).get(childPosition), isLastChild);
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int groupType = getGroupType(groupPosition);
        if (groupType == MULTISTATE_TYPE) {
            List<State> states = mStateData.get(groupPosition);
            // The first call for a group queries the database and caches the list; for example,
            // group 3 holding feature 42 stores getStates(42) at key 3, and later calls only read
            // its size.
            if (states == null) {
                int featureId = (int) getGroupId(groupPosition);
                states = getStates(featureId);
                // An empty list, including the one returned after a query error, is cached as
                // well, so the query is not retried until setFeatureData clears the cache.
                mStateData.put(groupPosition, states);
                return states.size();
            }
            return mStateData.get(groupPosition).size();
        } else if (groupType == NUMERIC_TYPE) {
            // Numeric groups always show exactly one input row.
            return 1;
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mFeatureData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Guards against a null list passed to setFeatureData.
        return (mFeatureData != null) ? mFeatureData.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Feature ids serve as stable group ids, so each feature should appear at most once in the
        // list.
        return mFeatureData.get(groupPosition).getId();
    }

    @Override
    public int getGroupType(int groupPosition) {
        // In the case the first group is static history, return non-interactive type.
        if (mParentId != -1 && groupPosition == 0) {
            return HISTORY_TYPE;
        }

        // Feature type 1 maps to multistate, 2 to numeric, and any other value to a plain grouping
        // row without children.
        int dataType = mFeatureData.get(groupPosition).getFeatureType();
        if (dataType == 1) {
            return MULTISTATE_TYPE;
        } else if (dataType == 2) {
            return NUMERIC_TYPE;
        }
        return GROUPING_TYPE;
    }

    @Override
    public int getGroupTypeCount() {
        return 4;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // Dynamically assign group view types based on the returned data. Reuse view
        // only if groups data types match, else create new view.
        int type = getGroupType(groupPosition);
        // Group rows from the factories record their groupType while child rows keep -1, so a
        // child view offered here is always replaced.
        if (view == null || getViewHolder(view).groupType != type) {
            if (type == HISTORY_TYPE) {
                view = newHistoryView(parent);
            } else if (type == MULTISTATE_TYPE) {
                view = newMultistateView(parent);
            } else if (type == NUMERIC_TYPE) {
                view = newNumericView(parent);
            } else {
                view = newGroupingView(parent);
            }
        }

        // Fill data into view based on type.
        if (type == HISTORY_TYPE) {
            // The history row still receives the feature at position 0; only that feature's group
            // id is used to label it.
            bindHistoryView(view, (Feature)getGroup(groupPosition));
        } else if (type == MULTISTATE_TYPE) {
            bindMultistateView(view, (Feature)getGroup(groupPosition), isExpanded);
        } else if (type == NUMERIC_TYPE) {
            bindNumericView(view, (Feature)getGroup(groupPosition), isExpanded);
        } else {
            bindGroupingView(view, (Feature)getGroup(groupPosition));
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids let the list keep expansion and selection across data changes, using the
        // feature ids and the child ids built in getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // -------------------------------------------------------------------------
    // View binding methods.
    // -------------------------------------------------------------------------

    protected void bindGroupingView(View view, Feature feature) {
        // Grouping rows have no expand arrow or checkbox, only the name, an optional thumbnail and
        // an optional fact-sheet icon.
        L.v(LOG_TAG, "bindGroupingView, feature: " + feature);

        ViewHolder vh = (ViewHolder)view.getTag();
        vh.itemName.setText(feature.getName());

        // Thumbnails.
        if (feature.getHasThumbnail()) {
            loadImageIntoView(vh.thumbnail, feature.getThumbnailPath());
            // The click listener reads item_type and item_id back as Byte and Integer, so the
            // (byte) cast and the int id keep those boxed types; kind 1 marks a feature and kind 2
            // a state.
            vh.thumbnail.setOnClickListener(mThumbClickListener);
            vh.thumbnail.setTag(R.id.item_type, (byte) 1);
            vh.thumbnail.setTag(R.id.item_id, feature.getId());
            vh.thumbnail.setVisibility(View.VISIBLE);
        } else {
            // Clearing first stops a pending load for the row's previous item from landing in this
            // recycled view after it is hidden.
            clearImage(vh.thumbnail);
            vh.thumbnail.setVisibility(View.GONE);
        }

        // Fact Sheet text icons.
        if (LucidPlayerConfig.groupingFeatureTextIcons() && feature.getHasFactSheet()) {
            vh.textMedia.setVisibility(View.VISIBLE);
            vh.textMedia.setOnClickListener(mTextClickListener);
            vh.textMedia.setTag(R.id.item_type, (byte) 1);
            vh.textMedia.setTag(R.id.item_id, feature.getId());
        } else {
            vh.textMedia.setVisibility(View.GONE);
        }
    }

    protected void bindHistoryView(View view, Feature feature) {
        L.v(LOG_TAG, "bindHistoryView, feature: " + feature);

        ViewHolder vh = (ViewHolder)view.getTag();
        // A group id of -1 means the parent is the top level, so the row says only "back";
        // otherwise the parent's name is put into the "back to" string.
        if (feature.getGroupId() != -1) {
            String featureName = NameUtils.getFeatureName(feature.getGroupId());
            vh.itemName.setText(getString(R.string.feature_list_back_to, featureName));
        } else {
            vh.itemName.setText(R.string.feature_list_back);
        }
    }

    protected void bindMultistateView(View view, Feature feature, boolean isExpanded) {
        L.v(LOG_TAG, "bindMultistateView, feature: " + feature);

        ViewHolder vh = (ViewHolder)view.getTag();

        // Fill in feature name, respecting flat listview or hierarchical expandable list.
        if (mInListView) {
            // The flat list has no hierarchy around each row, so the name is prefixed with its
            // parent names.
            vh.itemName.setText(getFeatureDisplayName(feature));
        } else {
            vh.itemName.setText(feature.getName());
        }

        // Group has expanded/collapsed icon.
        if (isExpanded) {
            // The arrow reflects the isExpanded flag the list passes on each bind, not any state
            // kept in the adapter.
            vh.rightArrow.setImageResource(R.drawable.ic_circle_up);
        } else {
            vh.rightArrow.setImageResource(R.drawable.ic_circle_down);
        }

        // Fact Sheet text icons.
        if (LucidPlayerConfig.multistateFeatureTextIcons() && feature.getHasFactSheet()) {
            vh.textMedia.setVisibility(View.VISIBLE);
            vh.textMedia.setOnClickListener(mTextClickListener);
            vh.textMedia.setTag(R.id.item_type, (byte) 1);
            vh.textMedia.setTag(R.id.item_id, feature.getId());
        } else {
            vh.textMedia.setVisibility(View.GONE);
        }

        // Thumbnails.
        if (feature.getHasThumbnail()) {
            loadImageIntoView(vh.thumbnail, feature.getThumbnailPath());
            vh.thumbnail.setOnClickListener(mThumbClickListener);
            vh.thumbnail.setTag(R.id.item_type, (byte) 1);
            vh.thumbnail.setTag(R.id.item_id, feature.getId());
            vh.thumbnail.setVisibility(View.VISIBLE);
        } else {
            clearImage(vh.thumbnail);
            vh.thumbnail.setVisibility(View.GONE);
        }
    }

    protected void bindNumericView(View view, Feature feature, boolean isExpanded) {
        ViewHolder vh = (ViewHolder)view.getTag();

        // Fill in feature name, respecting flat listview or hierarchical expandable list.
        if (mInListView) {
            vh.itemName.setText(getFeatureDisplayName(feature));
        } else {
            vh.itemName.setText(feature.getName());
        }

        // Group has expanded/collapsed icon.
        if (isExpanded) {
            vh.rightArrow.setImageResource(R.drawable.ic_circle_up);
        } else {
            vh.rightArrow.setImageResource(R.drawable.ic_circle_down);
        }

        // Fact Sheet text icons.
        if (LucidPlayerConfig.numericFeatureTextIcons() && feature.getHasFactSheet()) {
            vh.textMedia.setVisibility(View.VISIBLE);
            vh.textMedia.setOnClickListener(mTextClickListener);
            vh.textMedia.setTag(R.id.item_type, (byte) 1);
            vh.textMedia.setTag(R.id.item_id, feature.getId());
        } else {
            vh.textMedia.setVisibility(View.GONE);
        }

        // Thumbnails.
        if (feature.getHasThumbnail()) {
            loadImageIntoView(vh.thumbnail, feature.getThumbnailPath());
            vh.thumbnail.setOnClickListener(mThumbClickListener);
            vh.thumbnail.setTag(R.id.item_type, (byte) 1);
            vh.thumbnail.setTag(R.id.item_id, feature.getId());
            vh.thumbnail.setVisibility(View.VISIBLE);
        } else {
            clearImage(vh.thumbnail);
            vh.thumbnail.setVisibility(View.GONE);
        }
    }

    protected void bindInputView(View view, Feature feature) {
        ViewHolder vh = (ViewHolder)view.getTag();

        // Input text is shown only for a selected feature; an unselected feature shows an empty
        // field even if the player key still holds an input for it.
        boolean isFeatureSelected = isFeatureSelected(feature.getId());

        // Show the current numeric input, followed by the units if there are any.
        String inputText = "";
        if (isFeatureSelected) {
            NumericInputHolder holder = getPlayerKey().getFeatureInput(feature.getId());
            // A selected feature with no stored input also shows empty text.
            if (holder != null) {
                inputText = holder.toString();
                if (StringUtils.isNotEmpty(feature.getUnits())) {
                    // For example, a holder printing "12.5" with units "mm" gives "12.5 mm"; empty
                    // or missing units add nothing.
                    inputText = inputText.concat(" ").concat(feature.getUnits());
                }
            }
        }
        vh.numericInput.setText(inputText);
        vh.numericInput.setClickable(true);
        // Tapping the input text reports the feature id to the feature selection listener.
        vh.numericInput.setOnClickListener(mFeatureClickListener);
        vh.numericInput.setTag(R.id.item_id, feature.getId());

        // Checkbox.
        if (isFeatureSelected) {
            vh.checkBox.setImageResource(R.drawable.ic_checkmark_checked);
        } else {
            vh.checkBox.setImageResource(R.drawable.ic_checkmark_unchecked);
        }
        // The checkbox only shows the state; the input text is the click target on this row.
        vh.checkBox.setClickable(false);
        vh.checkBox.setTag(R.id.item_id, feature.getId());
    }

    protected void bindStateView(View view, State state, boolean isLastChild) {
        ViewHolder vh = (ViewHolder)view.getTag();

        vh.itemName.setText(state.getName());

        // Fact Sheet text icons.
        if (LucidPlayerConfig.stateTextIcons() && state.getHasFactSheet()) {
            vh.textMedia.setVisibility(View.VISIBLE);
            vh.textMedia.setOnClickListener(mTextClickListener);
            vh.textMedia.setTag(R.id.item_type, (byte) 2);
            vh.textMedia.setTag(R.id.item_id, state.getId());
        } else {
            vh.textMedia.setVisibility(View.GONE);
        }

        // Thumbnails.
        if (state.getHasThumbnail()) {
            loadImageIntoView(vh.thumbnail, state.getThumbnailPath());
            vh.thumbnail.setOnClickListener(mThumbClickListener);
            vh.thumbnail.setTag(R.id.item_type, (byte) 2);
            vh.thumbnail.setTag(R.id.item_id, state.getId());
            vh.thumbnail.setVisibility(View.VISIBLE);
        } else {
            clearImage(vh.thumbnail);
            vh.thumbnail.setVisibility(View.GONE);
        }

        // Checkbox.
        boolean isStateSelected = isStateSelected(state.getId());
        if (isStateSelected) {
            vh.checkBox.setImageResource(R.drawable.ic_checkmark_checked);
        } else {
            vh.checkBox.setImageResource(R.drawable.ic_checkmark_unchecked);
        }
        // Only the checkbox toggles the state; the rest of the row uses the list's own child click
        // handling.
        vh.checkBox.setOnClickListener(mStateClickListener);
        vh.checkBox.setTag(R.id.item_id, state.getId());
    }

    // -------------------------------------------------------------------------
    // Loading images into views.
    // -------------------------------------------------------------------------

    private void loadImageIntoView(ImageView view, String imagePath) {
        // The stored image path is resolved first, and that resolved path decides the source.
        String path = AssetsUtils.getImagePath(imagePath);

        // Assets packed in an expansion file are loaded through an ExpansionFile model; all others
        // load from an asset URL.
        if (LucidPlayerConfig.hasExpansionFile() && ExpansionUtils.isAssetInExpansionFile(path)) {
            // RESULT keeps the decoded, transformed image in Glide's disk cache rather than the
            // source file.
            Glide.with(mContext)
                    .load(new ExpansionFile(path))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .listener(new LoggingListener<>(LOG_TAG))
                    .into(view);
        } else {
            Glide.with(mContext)
                    .load(AssetsUtils.getAssetUrl(path))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .listener(new LoggingListener<>(LOG_TAG))
                    .into(view);
        }

    }

    private void clearImage(ImageView view) {
        // Cancels any request still bound to the view before the drawable is removed, so a late
        // result cannot reappear.
        Glide.clear(view);
        view.setImageDrawable(null);
    }

    // -------------------------------------------------------------------------
    // Creating and recycling view holders.
    // -------------------------------------------------------------------------

    protected View newGroupingView(ViewGroup parent) {
        // Inflating with the parent but without attaching gives the row correct layout params,
        // while the list adds the row to itself.
        View view = inflater.inflate(R.layout.feature_list_grouping_row, parent, false);
        ViewHolder vh = new ViewHolder();
        // Recorded so getGroupView can tell whether a recycled view matches the type it needs.
        vh.groupType = GROUPING_TYPE;
        vh.textMedia = (ImageView)view.findViewById(R.id.text_media);
        vh.itemName = (TextView)view.findViewById(R.id.item_name);
        vh.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
        view.setTag(vh);
        return view;
    }

    protected View newHistoryView(ViewGroup parent) {
        // The history row binds only its name, so other holder fields stay null.
        View view = inflater.inflate(R.layout.feature_list_history_row, parent, false);
        ViewHolder vh = new ViewHolder();
        vh.groupType = HISTORY_TYPE;
        vh.itemName = (TextView)view.findViewById(R.id.item_name);
        view.setTag(vh);
        return view;
    }

    protected View newMultistateView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.feature_list_multistate_row, parent, false);
        ViewHolder vh = new ViewHolder();
        vh.groupType = MULTISTATE_TYPE;
        vh.textMedia = (ImageView)view.findViewById(R.id.text_media);
        vh.itemName = (TextView)view.findViewById(R.id.item_name);
        vh.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
        vh.rightArrow = (ImageView)view.findViewById(R.id.right_arrow);
        view.setTag(vh);
        return view;
    }

    protected View newNumericView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.feature_list_numeric_row, parent, false);
        ViewHolder vh = new ViewHolder();
        vh.groupType = NUMERIC_TYPE;
        vh.textMedia = (ImageView)view.findViewById(R.id.text_media);
        vh.itemName = (TextView)view.findViewById(R.id.item_name);
        vh.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
        vh.rightArrow = (ImageView)view.findViewById(R.id.right_arrow);
        view.setTag(vh);
        return view;
    }

    protected View newInputView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.feature_list_input_row, parent, false);
        ViewHolder vh = new ViewHolder();
        // Child factories set only childType; groupType stays -1, which keeps these views out of
        // group reuse.
        vh.childType = INPUT_TYPE;
        vh.numericInput = (TextView)view.findViewById(R.id.numeric_input);
        vh.checkBox = (ImageView)view.findViewById(R.id.check_box);
        view.setTag(vh);
        return view;
    }

    protected View newStateView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.feature_list_state_row, parent, false);
        ViewHolder vh = new ViewHolder();
        vh.childType = STATE_TYPE;
        vh.textMedia = (ImageView)view.findViewById(R.id.text_media);
        vh.itemName = (TextView)view.findViewById(R.id.item_name);
        vh.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
        vh.checkBox = (ImageView)view.findViewById(R.id.check_box);
        view.setTag(vh);
        return view;
    }

    private ViewHolder getViewHolder(View view) {
        // Views without a ViewHolder tag get a fresh holder whose types are -1, which never match,
        // so the caller inflates a new view.
        return (view.getTag() instanceof ViewHolder) ? (ViewHolder)view.getTag() : new ViewHolder();
    }

    private static class ViewHolder {
        /**
         * -1 is outside every valid type value, so it never matches in the reuse checks.
         */
        byte groupType = -1;
        byte childType = -1;
        ImageView textMedia;
        TextView itemName;
        ImageView thumbnail;
        ImageView checkBox;
        TextView numericInput;
        ImageView rightArrow;
    }

    // -------------------------------------------------------------------------
    // Click listeners.
    // -------------------------------------------------------------------------

    private final View.OnClickListener mFeatureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set as an Integer by bindInputView; a view without that tag would fail
            // this cast.
            int featureId = (Integer)v.getTag(R.id.item_id);
            if (mFeatureSelectionListener != null) {
                mFeatureSelectionListener.onFeatureSelected(featureId);
            }
        }
    };

    private final View.OnClickListener mStateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int stateId = (Integer)v.getTag(R.id.item_id);
            if (mStateSelectionListener != null) {
                // Sends the opposite of the current selection, so a tap toggles: a selected state
                // 15 is reported as (15, false).
                mStateSelectionListener.onStateSelected(stateId, !isStateSelected(stateId));
            }
        }
    };

    private final View.OnClickListener mTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            byte modelType = (Byte)v.getTag(R.id.item_type);
            int itemId = (Integer)v.getTag(R.id.item_id);
            if (mMediaClickListener != null) {
                // The fixed first argument 2 is passed with the model kind from the tag (1
                // feature, 2 state) and the item id.
                mMediaClickListener.onMediaClicked((byte) 2, modelType, itemId);
            }
        }
    };

    private final View.OnClickListener mThumbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Kind and id were stored by the bind methods when the thumbnail was made visible.
            byte type = (Byte)v.getTag(R.id.item_type);
            int id = (Integer)v.getTag(R.id.item_id);
            if (mThumbnailClickListener != null) {
                mThumbnailClickListener.onThumbnailClicked(type, id);
            }
        }
    };

    // -------------------------------------------------------------------------
    // Utility methods.
    // -------------------------------------------------------------------------

    private String getFeatureDisplayName(Feature feature) {
        // A feature's own list name wins and no parent path is built.
        if (feature.hasListName()) {
            return feature.getListName();
        } else if (feature.getGroupId() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(feature.getName());
            // Add parent names at the start of the feature name and separate
            // them with a special character.
            try {
                // Walks up the parents, adding each name in front; for "Length" in "Leaf" in
                // "Plant" with no list names this gives "Plant > Leaf > Length".
                while (feature.getGroupId() != -1) {
                    feature = getHelper().getFeatureDao().getFeature(feature.getGroupId());
                    if (feature.hasListName()) {
                        // Stop at the first parent that has a display name.
                        builder.insert(0, feature.getListName().concat(" > "));
                        // If "Leaf" had the list name "Leaf shape", the result would be "Leaf
                        // shape > Length", with nothing above it added.
                        break;
                    } else {
                        builder.insert(0, feature.getName().concat(" > "));
                    }
                }
            } catch (SQLException e) {/*Ignore*/}
            return builder.toString();
        }

        return feature.getName();
    }

    private int getStateCount() {
        // Used to offset input-row ids past the state ids in getChildId.
        return getPlayerKey().getStateCount();
    }

    private List<State> getStates(int featureId) {
        Set<Integer> states = null;

        // Only in the chosen-features list are states limited to the ids the player key has
        // chosen; every other list type shows all of the feature's states.
        if (mListType == LIST_FEATURES_CHOSEN) {
            states = getPlayerKey().getStatesChosenIdSet();
        }

        try {
            if (states != null) {
                // Returns the feature's states that are in the chosen id set.
                return getHelper().getStateDao().getStatesForFeature(featureId, states);
            }
            return getHelper().getStateDao().getStatesForFeature(featureId);
        } catch (SQLException e) {
            L.e(LOG_TAG, "Exception: " + e.getMessage(), e);
        }

        // Reached only when the query throws: the feature shows no states.
        return new ArrayList<State>();
    }

    private String getString(int resourceId, Object... args) {
        // Fills the string resource's format arguments, as in the "back to" label.
        return mContext.getString(resourceId, args);
    }

    private boolean isFeatureSelected(int featureId) {
        return getPlayerKey().isFeatureSelected(featureId);
    }

    private boolean isStateSelected(int stateId) {
        return getPlayerKey().isStateSelected(stateId);
    }

    private PlayerKey getPlayerKey() {
        // Reached through the player singleton on each call, so selections always come from the
        // current key.
        return LucidPlayer.getInstance().getPlayerKey();
    }

    private DatabaseHelper getHelper() {
        // Fetched on each call with the application context rather than held in a field.
        return LucidPlayer.getInstance().getDatabaseHelper(LucidPlayer.getContext());
    }
}
