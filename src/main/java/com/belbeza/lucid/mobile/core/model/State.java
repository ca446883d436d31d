/*
 * Maps one row of the state table: the columns it shares with every item, plus featureId, the
 * multistate feature that owns this state.
 */
package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.StateDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A state of a multistate feature.
 */
@DatabaseTable(tableName = "state", daoClass = StateDaoImpl.class)
public class State extends ItemModel {

    @DatabaseField(columnName = "feature_id")
    private int featureId;

    public int getFeatureId() {
        return featureId;
    }
}
