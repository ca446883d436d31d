package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.ScopingScoreDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A scoping row names an entity outside the feature's scope: the feature is hidden while any
 * such entity remains.
 */
@DatabaseTable(tableName = "scoping_score", daoClass = ScopingScoreDaoImpl.class)
public class ScopingScore extends Model {

    @DatabaseField(columnName = "_id", id = true)
    private int id;

    @DatabaseField(columnName = "feature_id")
    private int featureId;

    @DatabaseField(columnName = "entity_id")
    private int entityId;
}
