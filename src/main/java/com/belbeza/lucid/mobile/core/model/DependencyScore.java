package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.DependencyScoreDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A dependency of a feature on a state: value 1 hides the feature while the state is selected, 2
 * shows it only once the state (or another of its positive states) is selected.
 */
@DatabaseTable(tableName = "dependency_score", daoClass = DependencyScoreDaoImpl.class)
public class DependencyScore extends Model {

    @DatabaseField(columnName = "_id", id = true)
    private int id;

    @DatabaseField(columnName = "state_id")
    private int stateId;

    @DatabaseField(columnName = "feature_id")
    private int featureId;

    @DatabaseField(columnName = "value")
    private byte value;

    public int getFeatureId() {
        return featureId;
    }
}
