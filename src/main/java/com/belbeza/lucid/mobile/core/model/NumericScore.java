/*
 * Maps one row of the numeric_score table: how one entity scores on one numeric feature, as four
 * bounds plus a value that says whether the range is scored, uncertain or by misinterpretation.
 */
package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.NumericScoreDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The range of an entity for a numeric feature: its normal range within its outside range. The
 * value is 1 for a scored range, 4 uncertain and 8 by misinterpretation.
 */
@DatabaseTable(tableName = "numeric_score", daoClass = NumericScoreDaoImpl.class)
public class NumericScore extends Model {

    @DatabaseField(columnName = "_id", id = true)
    private int id;

    @DatabaseField(columnName = "feature_id")
    private int featureId;

    @DatabaseField(columnName = "entity_id")
    private int entityId;

    @DatabaseField(columnName = "value")
    private byte value;

    /**
     * The four bounds nest, going by the class comment: outsideMin and outsideMax enclose
     * normalMin and normalMax, so the outside span adds rarer extremes around the normal one.
     */
    @DatabaseField(columnName = "outside_min")
    private double outsideMin;

    @DatabaseField(columnName = "normal_min")
    private double normalMin;

    @DatabaseField(columnName = "normal_max")
    private double normalMax;

    @DatabaseField(columnName = "outside_max")
    private double outsideMax;

    /**
     * Nothing here exposes featureId, so callers reach the feature through the query that loaded
     * the row.
     */
    public int getEntityId() {
        return entityId;
    }

    public byte getValue() {
        return value;
    }

    public double getOutsideMin() {
        return outsideMin;
    }

    public double getNormalMin() {
        return normalMin;
    }

    public double getNormalMax() {
        return normalMax;
    }

    public double getOutsideMax() {
        return outsideMax;
    }
}
