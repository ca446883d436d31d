package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.EntityDaoImpl;
import com.belbeza.lucid.mobile.core.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An entity of the key. Entity type 0 is a plain entity and 2 a grouping entity, whose children
 * name it as their parent; a top-level entity has parent id -1.
 */
@DatabaseTable(tableName = "entity", daoClass = EntityDaoImpl.class)
public class Entity extends Model {

    @DatabaseField(columnName = "_id", id = true)
    private int id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "other_name")
    private String otherName;

    @DatabaseField(columnName = "entity_type")
    private byte entityType;

    @DatabaseField(columnName = "parent_id")
    private int parentId;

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

    public String getOtherName() {
        return otherName;
    }

    public boolean hasOtherName() {
        return StringUtils.isNotEmpty(otherName);
    }

    public byte getEntityType() {
        return entityType;
    }

    public int getParentId() {
        return parentId;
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
