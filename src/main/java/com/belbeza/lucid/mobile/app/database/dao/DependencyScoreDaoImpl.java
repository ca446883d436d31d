/*
 * Reads rows of the DependencyScore table through ORMLite, filtering on state_id, value and sets
 * of state ids, and returns counts, mapped objects or only the matching feature ids. Each query
 * builds a fresh QueryBuilder from the inherited BaseDaoImpl, so calls share no state beyond the
 * DAO's connection source and can run in any order. Methods that return counts or objects wrap
 * SQLException in DataAccessException. getFeatureIds lets SQLException propagate and closes its
 * raw results in a finally block.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belbeza.lucid.mobile.app.database.DataAccessException;
import com.belbeza.lucid.mobile.app.database.dao.support.IntRowMapper;
import com.belbeza.lucid.mobile.core.model.DependencyScore;
import com.belbeza.lucid.mobile.core.utils.IOUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * A DAO implementation for <em>DependencyScore</em>.
 */
public class DependencyScoreDaoImpl extends BaseDaoImpl<DependencyScore, Integer> implements
        DependencyScoreDao {

    /**
     * With no ConnectionSource, ORMLite's BaseDaoImpl needs setConnectionSource and then
     * initialize to be called before any query here can run.
     */
    public DependencyScoreDaoImpl(final Class<DependencyScore> dataClass) throws SQLException {

        super(dataClass);
    }

    public DependencyScoreDaoImpl(final ConnectionSource cs, final Class<DependencyScore> dataClass)
            throws SQLException {

        super(cs, dataClass);
    }

    public DependencyScoreDaoImpl(final ConnectionSource cs,
                                  final DatabaseTableConfig<DependencyScore> dtc) throws SQLException {

        super(cs, dtc);
    }

    @Override
    public long countByStateId(final int stateId) {

        try {
            final QueryBuilder<DependencyScore, Integer> qb = queryBuilder();
            // setCountOf(true) turns the select into SELECT COUNT(*), and countOf on a prepared
            // query rejects one built without it.
            qb.setCountOf(true).where().eq("state_id", stateId);

            return countOf(qb.prepare());

        } catch (final SQLException sqle) {

            // Keeps the SQLException as the cause, so callers get an unchecked DataAccessException
            // with the original message.
            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public long countByStateId(final int stateId, final byte value) {

        try {
            final QueryBuilder<DependencyScore, Integer> qb = queryBuilder();
            // Both conditions must hold, so a state id of 3 with value 1 counts only rows where
            // state_id is 3 and value is 1.
            qb.setCountOf(true).where().eq("state_id", stateId).and().eq("value", value);

            return countOf(qb.prepare());

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public long countByValue(final byte value) {

        try {
            final QueryBuilder<DependencyScore, Integer> qb = queryBuilder();
            qb.setCountOf(true).where().eq("value", value);

            return countOf(qb.prepare());

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<DependencyScore> getByStateId(final int stateId) {

        try {
            // queryForEq is shorthand for a single equality where clause, and it returns an empty
            // list when no row has this state id.
            return queryForEq("state_id", stateId);

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<DependencyScore> getByStateId(final int stateId, final byte value) {

        try {
            final QueryBuilder<DependencyScore, Integer> qb = queryBuilder();
            qb.where().eq("state_id", stateId).and().eq("value", value);

            return query(qb.prepare());

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<DependencyScore> getByStateIds(final Set<Integer> stateIds) {

        try {
            final QueryBuilder<DependencyScore, Integer> qb = queryBuilder();
            // Matches rows whose state_id is any member of the set, built as an SQL IN clause.
            qb.where().in("state_id", stateIds);

            return query(qb.prepare());

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<DependencyScore> getByStateIds(final Set<Integer> stateIds, final byte value) {

        try {
            final QueryBuilder<DependencyScore, Integer> qb = queryBuilder();
            // Applies the same set filter as the one-argument overload plus an equality on value;
            // the order of the two conditions does not change which rows match.
            qb.where().eq("value", value).and().in("state_id", stateIds);

            return query(qb.prepare());

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<Integer> getFeatureIds(final int stateId, final byte value) throws SQLException {

        GenericRawResults<Integer> rawResults = null;

        try {
            final QueryBuilder<DependencyScore, Integer> qb = queryBuilder();
            // Selecting feature_id narrows the raw rows, and IntRowMapper turns each one into an
            // Integer instead of a DependencyScore.
            qb.selectColumns("feature_id");
            qb.where().eq("state_id", stateId).and().eq("value", value);

            // prepareStatementString renders the builder as SQL text, because queryRaw takes a
            // string rather than a prepared query.
            rawResults = queryRaw(qb.prepareStatementString(), new IntRowMapper());

            // getResults reads every row into a list before the finally block closes the raw
            // results.
            return rawResults.getResults();

        } finally {

            // Runs on success and on failure so the underlying cursor is released, and the
            // returned list no longer depends on it.
            IOUtils.closeQuietly(rawResults);
        }
    }
}
