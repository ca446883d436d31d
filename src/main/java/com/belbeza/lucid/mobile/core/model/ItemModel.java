/*
 * Holds the columns that the entity, feature and state tables share, mapped by ORMLite; each
 * subclass adds its own table name and columns, and callers see the values only through getters,
 * so they are filled from database rows.
 */
package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * What entities, features and states have alike: an id, a name, and an optional fact sheet,
 * images and thumbnail.
 */
public abstract class ItemModel extends Model {

    /**
     * The _id column is the primary key that ORMLite looks rows up by; the intents in the tests
     * pass items around by this id.
     */
    @DatabaseField(columnName = "_id", id = true)
    private int id;

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * Each has_ flag is its own column beside the matching path, and nothing in this class ties a
     * flag to whether its path is set.
     */
    @DatabaseField(columnName = "has_fact_sheet")
    private boolean hasFactSheet;

    @DatabaseField(columnName = "fact_sheet_path")
    private String factSheetPath;

    @DatabaseField(columnName = "has_images")
    private boolean hasImages;

    @DatabaseField(columnName = "has_thumbnail")
    private boolean hasThumbnail;

    @DatabaseField(columnName = "thumbnail_path")
    private String thumbnailPath;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getHasFactSheet() {
        return hasFactSheet;
    }

    public String getFactSheetPath() {
        return factSheetPath;
    }

    public boolean getHasImages() {
        return hasImages;
    }

    public boolean getHasThumbnail() {
        return hasThumbnail;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
