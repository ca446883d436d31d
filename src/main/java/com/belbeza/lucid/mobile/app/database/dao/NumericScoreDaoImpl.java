/*
 * Reads NumericScore rows for one feature through ORMLite. It returns them as mapped objects for
 * one entity or for a set of entities, or as the distinct entity ids that have scores for the
 * feature. Results are sorted by ascending entity_id. The mapped queries wrap SQLException in
 * DataAccessException, and the id query lets it propagate and closes its raw results in a finally
 * block.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belbeza.lucid.mobile.app.database.DataAccessException;
import com.belbeza.lucid.mobile.app.database.dao.support.IntRowMapper;
import com.belbeza.lucid.mobile.core.model.NumericScore;
import com.belbeza.lucid.mobile.core.utils.IOUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * A DAO implementation for <em>NumericScore</em>.
 */
public class NumericScoreDaoImpl extends BaseDaoImpl<NumericScore, Integer> implements
        NumericScoreDao {

    /**
     * Without a ConnectionSource, ORMLite needs setConnectionSource and then initialize before
     * queries can run.
     */
    public NumericScoreDaoImpl(final Class<NumericScore> dataClass) throws SQLException {

        super(dataClass);
    }

    public NumericScoreDaoImpl(final ConnectionSource cs, final Class<NumericScore> dataClass)
            throws SQLException {

        super(cs, dataClass);
    }

    public NumericScoreDaoImpl(final ConnectionSource cs,
                               final DatabaseTableConfig<NumericScore> dtc) throws SQLException {

        super(cs, dtc);
    }

    @Override
    public List<NumericScore> getScores(final int featureId, final int entityId)
            throws SQLException {

        try {
            final QueryBuilder<NumericScore, Integer> qb = queryBuilder();
            qb.where().eq("feature_id", featureId).and().eq("entity_id", entityId);
            qb.orderBy("entity_id", true);

            return query(qb.prepare());

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<NumericScore> getScores(final int featureId,
                                        final Set<Integer> entityIds) throws SQLException {

        try {
            final QueryBuilder<NumericScore, Integer> qb = queryBuilder();
            // Both filters apply, so rows for other features are excluded even when their entity
            // is in the set.
            qb.where().eq("feature_id", featureId).and().in("entity_id", entityIds);
            // Sorting by entity_id returns ids from the set in ascending order, such as 4, 4, 9
            // for the set {9, 4}.
            qb.orderBy("entity_id", true);

            return query(qb.prepare());

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<Integer> getEntityIdsByFeatureId(final int featureId) throws SQLException {

        GenericRawResults<Integer> rawResults = null;

        try {
            final QueryBuilder<NumericScore, Integer> qb = queryBuilder();
            qb.selectColumns("entity_id");
            qb.where().eq("feature_id", featureId);
            qb.orderBy("entity_id", true);
            qb.distinct();

            rawResults = queryRaw(qb.prepareStatementString(), new IntRowMapper());

            // getResults copies every row into a list before the finally block closes the results.
            return rawResults.getResults();

        } finally {

            IOUtils.closeQuietly(rawResults);
        }
    }
}
