/*
 * Reads a state's images through the ORMLite base DAO by filtering one column and sorting. Either
 * constructor forwards to BaseDaoImpl: one derives the table from the class, the other takes an
 * explicit table config.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belbeza.lucid.mobile.core.model.StateImage;

import java.sql.SQLException;
import java.util.List;

/**
 * A DAO implementation for <em>StateImage</em>.
 */
public class StateImageDaoImpl extends BaseDaoImpl<StateImage, Integer> implements StateImageDao {

    public StateImageDaoImpl(final ConnectionSource cs, final Class<StateImage> dataClass)
            throws SQLException {

        super(cs, dataClass);
    }

    public StateImageDaoImpl(final ConnectionSource cs,
                          final DatabaseTableConfig<StateImage> dtc) throws SQLException {

        super(cs, dtc);
    }

    @Override
    public List<StateImage> getImagesForState(final int stateId) throws SQLException {

        final QueryBuilder<StateImage, Integer> qb = queryBuilder();
        // Only rows whose state_id matches; a state with no images gives an empty list.
        qb.where().eq("state_id", stateId);
        // The images come in the order the key shows them.
        qb.orderBy("display_order", true);

        // Runs the prepared query and maps each row to a StateImage.
        return query(qb.prepare());
    }
}
