/*
 * Reads an entity's images through the ORMLite base DAO by filtering one column and sorting.
 * Either constructor forwards to BaseDaoImpl: one derives the table from the class, the other
 * takes an explicit table config.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belbeza.lucid.mobile.core.model.EntityImage;

import java.sql.SQLException;
import java.util.List;

/**
 * A DAO implementation for <em>EntityImage</em>.
 */
public class EntityImageDaoImpl extends BaseDaoImpl<EntityImage, Integer> implements EntityImageDao {

    public EntityImageDaoImpl(final ConnectionSource cs, final Class<EntityImage> dataClass)
            throws SQLException {

        super(cs, dataClass);
    }

    public EntityImageDaoImpl(final ConnectionSource cs,
                          final DatabaseTableConfig<EntityImage> dtc) throws SQLException {

        super(cs, dtc);
    }

    @Override
    public List<EntityImage> getImagesForEntity(final int entityId) throws SQLException {

        final QueryBuilder<EntityImage, Integer> qb = queryBuilder();
        // Only rows whose entity_id matches; an entity with no images gives an empty list.
        qb.where().eq("entity_id", entityId);
        // The images come in the order the key shows them.
        qb.orderBy("display_order", true);

        // Runs the prepared query and maps each row to an EntityImage.
        return query(qb.prepare());
    }
}
