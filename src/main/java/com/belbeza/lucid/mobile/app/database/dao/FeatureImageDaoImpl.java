/*
 * Reads a feature's images through the ORMLite base DAO by filtering one column and sorting.
 * Either constructor forwards to BaseDaoImpl: one derives the table from the class, the other
 * takes an explicit table config.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belbeza.lucid.mobile.core.model.FeatureImage;

import java.sql.SQLException;
import java.util.List;

/**
 * A DAO implementation for <em>FeatureImage</em>.
 */
public class FeatureImageDaoImpl extends BaseDaoImpl<FeatureImage, Integer> implements FeatureImageDao {

    public FeatureImageDaoImpl(final ConnectionSource cs, final Class<FeatureImage> dataClass)
            throws SQLException {

        super(cs, dataClass);
    }

    public FeatureImageDaoImpl(final ConnectionSource cs,
                          final DatabaseTableConfig<FeatureImage> dtc) throws SQLException {

        super(cs, dtc);
    }

    @Override
    public List<FeatureImage> getImagesForFeature(final int featureId) throws SQLException {

        final QueryBuilder<FeatureImage, Integer> qb = queryBuilder();
        // Only rows whose feature_id matches; a feature with no images gives an empty list.
        qb.where().eq("feature_id", featureId);
        // The images come in the order the key shows them.
        qb.orderBy("display_order", true);

        // Runs the prepared query and maps each row to a FeatureImage.
        return query(qb.prepare());
    }
}
