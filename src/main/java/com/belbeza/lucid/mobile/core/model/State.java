package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.StateDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A state of a multistate feature.
 */
@DatabaseTable(tableName = "state", daoClass = StateDaoImpl.class)
public class State extends Model {

    @DatabaseField(columnName = "_id", id = true)
    private int id;

    @DatabaseField(columnName = "feature_id")
    private int featureId;

    @DatabaseField(columnName = "name")
    private String name;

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

    public int getFeatureId() {
        return featureId;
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
