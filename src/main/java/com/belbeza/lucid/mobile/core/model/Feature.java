package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.FeatureDaoImpl;
import com.belbeza.lucid.mobile.core.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A feature of the key. Feature type 1 is multistate, 2 numeric and 3 a grouping feature that
 * holds the features naming it as their group; a top-level feature has group id -1.
 */
@DatabaseTable(tableName = "feature", daoClass = FeatureDaoImpl.class)
public class Feature extends ItemModel {

    @DatabaseField(columnName = "list_name")
    private String listName;

    @DatabaseField(columnName = "feature_type")
    private byte featureType;

    @DatabaseField(columnName = "group_id")
    private int groupId;

    @DatabaseField(columnName = "units")
    private String units;

    @DatabaseField(columnName = "include_in_best")
    private boolean includeInBest;

    public String getListName() {
        return listName;
    }

    public boolean hasListName() {
        return StringUtils.isNotEmpty(listName);
    }

    public byte getFeatureType() {
        return featureType;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getUnits() {
        return units;
    }
}
