package com.belbeza.lucid.mobile.app.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.expansion.ExpansionFile;
import com.belbeza.lucid.mobile.app.image.utils.LoggingListener;
import com.belbeza.lucid.mobile.app.listener.SearchListener;
import com.belbeza.lucid.mobile.app.listener.ThumbnailClickListener;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.DatabaseUtils;
import com.belbeza.lucid.mobile.app.utils.DrawableUtils;
import com.belbeza.lucid.mobile.app.utils.ExpansionUtils;
import com.belbeza.lucid.mobile.app.utils.ResourceUtils;
import com.belbeza.lucid.mobile.app.utils.SpannableUtils;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * {@link android.widget.ListAdapter} for Entity data
 */
public class EntityListAdapter extends BaseAdapter implements Filterable, SectionIndexer {
    private static final String LOG_TAG = EntityListAdapter.class.getSimpleName();

    private static final int ENTITY_TYPE = 0;
    private static final int GROUPING_TYPE = 1;
    /**
     * The leading space is section 0. compare() maps empty names to it.
     */
    private static final String ALPHABET = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private Context mContext;
    private SearchListener mSearchListener;
    private ThumbnailClickListener mThumbnailClickListener;

    // database data
    private List<Entity> mEntities;
    private List<Entity> mFilteredEntities;

    // text filtering
    private Filter filter;
    private CharSequence mFilterText;
    private boolean mFiltered;

    // adapter views
    private LayoutInflater inflater;
    private int thumbDim;

    // sections (A-Z)
    private String[] alphabetArray;
    private Collator collator;

    // color groups
    private boolean mColorGroups;

    public EntityListAdapter(Context context) {
        this.mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        thumbDim = DrawableUtils.getDensityPixels(context, 70);

        // section index
        alphabetArray = new String[ALPHABET.length()];
        for (int i = 0; i < ALPHABET.length(); i++) {
            alphabetArray[i] = Character.toString(ALPHABET.charAt(i));
        }
        // PRIMARY strength ignores case and accents, so "a", "A" and "Á" all compare equal to
        // section "A".
        collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);

        // color groups
        mColorGroups = LucidPlayerConfig.colorEntityGroups();
    }

    public void setSearchListener(SearchListener searchListener) {
        this.mSearchListener = searchListener;
    }

    public void setThumbnailListener(ThumbnailClickListener listener) {
        mThumbnailClickListener = listener;
    }

    public List<Entity> getEntities() {
        return mEntities;
    }

    public void setEntities(List<Entity> mEntities) {
        this.mEntities = mEntities;
    }

    public boolean isFiltered() {
        return mFiltered;
    }

    public void setFiltered(boolean mFiltered) {
        this.mFiltered = mFiltered;
    }

    public CharSequence getFilterText() {
        return mFilterText;
    }

    public void setFilterText(CharSequence mFilterText) {
        this.mFilterText = mFilterText;
        // Filtering runs asynchronously. The filtered list and flag change later, in
        // publishResults.
        getFilter().filter(this.mFilterText);
    }

    /**
     * Backs every count, item and section lookup. While mFiltered is set it is the filtered list,
     * otherwise the full list.
     */
    private List<Entity> intEntities() {
        return mFiltered ? mFilteredEntities : mEntities;
    }

    public List<Entity> getFilteredEntities() {
        return mFilteredEntities;
    }

    public void setFilteredEntities(List<Entity> mFilteredEntities) {
        this.mFilteredEntities = mFilteredEntities;
    }


    @Override
    public int getCount() {
        if (intEntities() != null) {
            return intEntities().size();
        }
        return 0;
    }

    @Override
    public Object getItem(final int pos) {
        if (pos < 0 || pos >= getCount()) {
            return null;
        }
        return intEntities().get(pos);
    }

    @Override
    public long getItemId(final int pos) {
        if (pos < 0 || pos >= getCount()) {
            return 0;
        }
        return intEntities().get(pos).getId();
    }

    @Override
    public int getItemViewType(final int pos) {
        final Entity entity = intEntities().get(pos);
        // Entity type 2 marks a grouping row. Both row types must stay below getViewTypeCount().
        if (entity.getEntityType() == 2) {
            return GROUPING_TYPE;
        }
        return ENTITY_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        final int viewType = getItemViewType(pos);
        // Recycled rows are reused only when their holder's row type matches. Otherwise a new row
        // of the right layout is inflated, because grouping rows lack the entity row's views.
        if (v == null || getViewHolder(v).viewType != viewType) {
            if (viewType == GROUPING_TYPE) {
                v = newGroupingView(parent);
            } else {
                v = newEntityView(parent);
            }
        }
        if (viewType == GROUPING_TYPE) {
            bindGroupingView(v, intEntities().get(pos));
        } else {
            bindEntityView(v, intEntities().get(pos));
        }
        return v;
    }


    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new EntityFilter();
        }
        return filter;
    }

    /*
        SectionIndexer methods
     */

    @Override
    public int getPositionForSection(final int section) {
        // Binary search for the first row whose name's first letter sorts at or after the section
        // letter. This assumes the rows are sorted by name consistently with the collator. A match
        // narrows end to pos to find the first matching row, stopping once start reaches it. When
        // every name sorts before the letter, the result is count. Sections past the alphabet give
        // -1. Example: with 10 rows the first probe is pos 5.
        int result;

        if (section >= alphabetArray.length) {
            result = -1;

        } else {
            final String letter = alphabetArray[section];

            final int count = getCount();
            int start = 0;
            int end = count;
            int pos = (start + end) / 2;

            while (pos < end) {
                final String name = ((Entity) getItem(pos)).getName();

                final int diff = compare(name, letter);
                if (diff != 0) {
                    if (diff < 0) {
                        start = pos + 1;
                        if (start >= count) {
                            pos = count;
                            break;
                        }
                    } else {
                        end = pos;
                    }
                } else {
                    // found
                    if (start == pos) {
                        break;
                    }
                    end = pos;
                }

                // Update position
                pos = (start + end) / 2;
            }

            result = pos;
        }

        return result;
    }

    @Override
    public int getSectionForPosition(final int position) {
        // Names whose first letter matches no section letter (e.g. a digit), and out-of-range
        // positions, map to section 0, the blank section.
        if (position < getCount()) {
            String name = intEntities().get(position).getName();
            for (int i = 0; i < alphabetArray.length; i++) {
                if (compare(name, alphabetArray[i]) == 0) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return alphabetArray;
    }

    /*
        Private methods and implementations
     */

    /**
     * Return true if the item is an entity
     *
     * @param pos item position
     * @return true if item is an entity, false if it is a grouping entity
     */
    @Override
    public boolean isEnabled(final int pos) {
        final int viewType = getItemViewType(pos);
        return viewType == ENTITY_TYPE;
    }

    /**
     * Bind an entity's data to a view
     *
     * @param view   view displayed in {@link android.widget.ListView} to bind data to
     * @param entity entity data to bind to view
     */
    private void bindEntityView(final View view, final Entity entity) {
        ViewHolder holder = (ViewHolder) view.getTag();

        if (LucidPlayerConfig.italiciseEntityNames()) {
            holder.name.setText(SpannableUtils.getItalicisedName(entity.getName()));
        } else {
            holder.name.setText(entity.getName());
        }

        if (StringUtils.isNotBlank(entity.getOtherName())) {
            if (LucidPlayerConfig.italiciseEntityOtherNames()) {
                holder.otherName.setText(SpannableUtils.getItalicisedName(entity.getOtherName()));
            } else {
                holder.otherName.setText(entity.getOtherName());
            }
            holder.otherName.setVisibility(View.VISIBLE);
        } else {
            holder.otherName.setVisibility(View.GONE);
        }

        if (LucidPlayerConfig.entityTextIcons() && entity.getHasFactSheet()) {
            holder.textMedia.setVisibility(View.VISIBLE);
        } else {
            holder.textMedia.setVisibility(View.GONE);
        }

        if (entity.getHasThumbnail()) {
            loadImageIntoView(holder.thumbnail, entity.getThumbnailPath());
            holder.thumbnail.setOnClickListener(new ThumbClickListener());
            // ThumbClickListener reads these tags back with (byte) and (int) casts, so they must
            // stay a Byte and an Integer.
            holder.thumbnail.setTag(R.id.item_type, Byte.valueOf((byte) 3));
            holder.thumbnail.setTag(R.id.item_id, entity.getId());
            holder.thumbnail.setVisibility(View.VISIBLE);
        } else {
            // Cancels any pending Glide load so a recycled row doesn't show the previous entity's
            // thumbnail.
            clearImage(holder.thumbnail);
            holder.thumbnail.setVisibility(View.GONE);
        }

        // if color groups enabled, then color view
        if (mColorGroups) {
            int argb = getColorForGroup(entity.getId());
            // -1 means no color is defined for the entity's group. The row background then loses
            // the color a recycled row may still have.
            LinearLayout rowLayout = (LinearLayout) view.findViewById(R.id.row_layout);
            if (argb != -1) {
                // color background of row
                rowLayout.getBackground().setColorFilter(new PorterDuffColorFilter(argb, PorterDuff.Mode.MULTIPLY));
            } else {
                rowLayout.getBackground().clearColorFilter();
            }
        }
    }

    protected void bindGroupingView(final View view, final Entity entity) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.name.setText(entity.getName());
    }

    /**
     * Load a thumbnail image into an {@link ImageView}
     * <p>
     * The image is loaded from the expansion file if it is stored there, otherwise
     * from the assets folder.
     *
     * @param imageView {@link ImageView} to load {@link android.graphics.drawable.Drawable}
     * @param path      path to the image
     */
    private void loadImageIntoView(final ImageView imageView, final String path) {
        String imagePath = AssetsUtils.getImagePath(path);

        if (LucidPlayerConfig.hasExpansionFile() && ExpansionUtils.isAssetInExpansionFile(imagePath)) {
            Glide.with(mContext)
                    .load(new ExpansionFile(imagePath))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .listener(new LoggingListener<>(LOG_TAG))
                    .into(imageView);
        } else {
            Glide.with(mContext)
                    .load(AssetsUtils.getAssetUrl(imagePath))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .listener(new LoggingListener<>(LOG_TAG))
                    .into(imageView);
        }
    }

    /**
     * Cancel any pending {@link Glide} load for the {@link ImageView} and remove
     * its current image.
     *
     * @param imageView the image view to clear
     */
    private void clearImage(final ImageView imageView) {
        Glide.clear(imageView);
        imageView.setImageDrawable(null);
    }

    /**
     * Compare the first letter of a word with a letter
     *
     * @param word The word
     * @param letter The letter to compare with
     * @return the collator comparison of the first letter of the word
     * (a space for an empty word) and the letter
     */
    private int compare(String word, String letter) {
        String firstLetter;
        // Empty names compare as " " so they fall into the blank section instead of failing on
        // substring.
        if (word.length() == 0) {
            firstLetter = " ";
        } else {
            firstLetter = word.substring(0, 1);
        }
        return collator.compare(firstLetter, letter);
    }

    /**
     * Create a new {@link android.widget.ListView} row containing a {@link com.belbeza.lucid.mobile.core.model.Entity}
     *
     * @param parent parent view group to inflate layout
     * @return new {@link android.widget.ListView} row
     */
    private View newEntityView(ViewGroup parent) {
        final View view = inflater.inflate(R.layout.entity_list_row, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.viewType = ENTITY_TYPE;
        holder.textMedia = (ImageView) view.findViewById(R.id.text_media);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.otherName = (TextView) view.findViewById(R.id.other_name);
        holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

        view.setTag(holder);
        return view;
    }

    /**
     * Create a new {@link android.widget.ListView} row containing a grouping {@link com.belbeza.lucid.mobile.core.model.Entity}
     *
     * @param parent parent view group to inflate layout
     * @return new {@link android.widget.ListView} row
     */
    private View newGroupingView(ViewGroup parent) {
        final View view = inflater.inflate(R.layout.entity_group_row, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.viewType = GROUPING_TYPE;
        holder.name = (TextView) view.findViewById(R.id.name);
        view.setTag(holder);
        return view;
    }

    private ViewHolder getViewHolder(View v) {
        // Views without a ViewHolder tag get a fresh holder whose viewType is 0.
        return (v.getTag() instanceof ViewHolder) ? (ViewHolder) v.getTag() : new ViewHolder();
    }

    /**
     * Return the color of the group an entity belongs to
     *
     * @param entityId entity id to determine group
     * @return color for group, -1 if no color applies
     */
    private synchronized int getColorForGroup(int entityId) {
        int color = -1;
        if (mColorGroups) {
            try {
                // get group id for entity
                int entityGroupId = DatabaseUtils.getDatabaseHelper().getEntityDao().getParentId(entityId);

                if (entityGroupId != -1) {
                    // The color resource is named after the parent id, e.g. parent 12 looks up
                    // color "group_12". A resource id of 0 means no such color, and -1 is
                    // returned.
                    String colorName = "group_" + entityGroupId;
                    int resId = ResourceUtils.getResourceIdentifier(colorName, "color");
                    if (resId != 0) {
                        color = ContextCompat.getColor(LucidPlayer.getContext(), resId);
                    }
                }

            } catch (SQLException e) {
                L.e(LOG_TAG, "Exception: " + e.getMessage(), e);
            }
        }
        return color;
    }

    /**
     * Holder - optimized list items
     */
    private static class ViewHolder {
        byte viewType;
        ImageView textMedia;
        TextView name;
        TextView otherName;
        ImageView thumbnail;
    }

    private class ThumbClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            byte type = (byte) view.getTag(R.id.item_type);
            int id = (int) view.getTag(R.id.item_id);
            if (mThumbnailClickListener != null) {
                mThumbnailClickListener.onThumbnailClicked(type, id);
            }
        }
    }

    /**
     * Filter entities by text matching either name or other names
     */
    private class EntityFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence filter) {
            // Filter runs this on a background thread. An empty filter leaves results.values null,
            // which publishResults treats as unfiltered.
            String filterString = filter.toString().toLowerCase(Locale.getDefault());

            FilterResults results = new FilterResults();
            if (StringUtils.isNotEmpty(filterString)) {
                List<Entity> values = new ArrayList<>();

                // search working data
                for (Entity entity : getEntities()) {
                    // Grouping rows are never part of filtered results.
                    if (entity.getEntityType() != 2) {
                        if (contains(entity.getName(), filterString) || contains(entity.getOtherName(), filterString)) {
                            values.add(entity);
                        }
                    }
                }

                results.count = values.size();
                results.values = values;
            }

            return results;
        }

        /**
         * Return true if the search name contains the filter, ignoring case
         *
         * @param name   entity name to find filter
         * @param filter filter to filter on name
         * @return true if the filter is found within the name and matches ignoring case
         */
        private boolean contains(String name, String filter) {
            // Both sides are lowercased in the default locale, so the match ignores case. A blank
            // name never matches.
            return (!StringUtils.isBlank(name) && name.toLowerCase().contains(filter));
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. Null values switch the adapter back to the full entity list.
            final boolean useFilteredData = (results.values != null);

            setFiltered(useFilteredData);

            if (useFilteredData) {
                setFilteredEntities((List<Entity>) results.values);
            } else {
                setFilteredEntities(null);
            }

            if (mSearchListener != null) {
                mSearchListener.searchResults(useFilteredData);
            }
        }

    }

}
