/*
 * Maps one row of the feature_image table through ORMLite: the shared image columns come from
 * ItemImage, and featureId names the owning feature.
 */
package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.FeatureImageDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An image of a feature.
 */
@DatabaseTable(tableName = "feature_image", daoClass = FeatureImageDaoImpl.class)
public class FeatureImage extends ItemImage {

    @DatabaseField(columnName = "feature_id")
    private int featureId;
}
