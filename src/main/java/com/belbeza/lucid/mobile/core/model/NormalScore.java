/*
 * Maps one row of the normal_score table: the score that one entity has for one state of a
 * multistate feature, linked by feature, state and entity ids, with its kind given by value.
 */
package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.NormalScoreDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The score of an entity for a state: 1 common, 2 rare, 4 uncertain, 8 common by
 * misinterpretation, 16 rare by misinterpretation.
 */
@DatabaseTable(tableName = "normal_score", daoClass = NormalScoreDaoImpl.class)
public class NormalScore extends Model {

    @DatabaseField(columnName = "_id", id = true)
    private int id;

    @DatabaseField(columnName = "feature_id")
    private int featureId;

    @DatabaseField(columnName = "state_id")
    private int stateId;

    @DatabaseField(columnName = "entity_id")
    private int entityId;

    /**
     * The values listed above are powers of two from 1 to 16, so all of them fit in a byte.
     */
    @DatabaseField(columnName = "value")
    private byte value;

    public int getStateId() {
        return stateId;
    }

    public int getEntityId() {
        return entityId;
    }

    public byte getValue() {
        return value;
    }
}
