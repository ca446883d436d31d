/*
 * Queries the NormalScore table through ORMLite. It returns mapped objects filtered by feature,
 * entity and state ids, or a MappedList of state and entity id pairs whose value shares a bit with
 * a mask. Mapped queries wrap SQLException in DataAccessException. The masked query runs raw SQL,
 * lets SQLException propagate and closes its results in a finally block.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belbeza.lucid.mobile.app.database.DataAccessException;
import com.belbeza.lucid.mobile.core.lang.MappedList;
import com.belbeza.lucid.mobile.core.model.NormalScore;
import com.belbeza.lucid.mobile.core.utils.IOUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * A DAO implementation for <em>NormalScore</em>.
 */
public class NormalScoreDaoImpl extends BaseDaoImpl<NormalScore, Integer> implements
        NormalScoreDao {

    /**
     * Without a ConnectionSource, ORMLite needs setConnectionSource and then initialize before
     * this DAO can query.
     */
    public NormalScoreDaoImpl(final Class<NormalScore> dataClass) throws SQLException {

        super(dataClass);
    }

    public NormalScoreDaoImpl(final ConnectionSource cs, final Class<NormalScore> dataClass)
            throws SQLException {

        super(cs, dataClass);
    }

    public NormalScoreDaoImpl(final ConnectionSource cs,
                              final DatabaseTableConfig<NormalScore> dtc) throws SQLException {

        super(cs, dtc);
    }

    @Override
    public List<NormalScore> getByFeatureIdEntityId(final int featureId, final int entityId) {

        try {
            final QueryBuilder<NormalScore, Integer> qb = queryBuilder();
            qb.where().eq("feature_id", featureId).and().eq("entity_id", entityId);

            return query(qb.prepare());

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<NormalScore> getByStateId(final int stateId) {

        try {
            return queryForEq("state_id", stateId);

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<NormalScore> getByStateId(final int stateId, final Set<Integer> entityIds) {

        try {
            final QueryBuilder<NormalScore, Integer> qb = queryBuilder();
            // Limits the state's rows to the given entities through an IN clause on entity_id.
            qb.where().eq("state_id", stateId).and().in("entity_id", entityIds);

            return query(qb.prepare());

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public MappedList<Integer> getByFeatureIdWithMask(final int featureId, final int mask,
                                               final Set<Integer> entityIds) throws SQLException {

        GenericRawResults<String[]> rawResults = null;

        try {
            final QueryBuilder<NormalScore, Integer> qb = queryBuilder();
            // Raw rows are String arrays whose indices follow this column order: 0 is state_id, 1
            // is entity_id and 2 is value.
            qb.selectColumns("state_id", "entity_id", "value");
            // Only the feature and entity filters run in SQL, and the mask is applied in Java
            // below.
            qb.where().eq("feature_id", featureId).and().in("entity_id", entityIds);

            rawResults = queryRaw(qb.prepareStatementString());

            final MappedList<Integer> results = new MappedList<>();
            for (final String[] rawResult : rawResults) {
                // A row is kept when value and mask share any set bit. Value 5 (binary 101) is
                // kept with mask 4 and dropped with mask 2, and a mask of 0 keeps nothing.
                if ((Integer.parseInt(rawResult[2]) & mask) != 0) {
                    // state_id and entity_id are parsed from text and passed to put in that order.
                    results.put(Integer.valueOf(rawResult[0]), Integer.valueOf(rawResult[1]));
                }
            }

            return results;

        } finally {

            // Closes the raw results even if parsing a column throws.
            IOUtils.closeQuietly(rawResults);
        }
    }
}
