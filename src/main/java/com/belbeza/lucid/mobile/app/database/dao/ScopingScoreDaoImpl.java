/*
 * Reads scoping score rows through ORMLite to answer two ID lookups: which feature IDs have any
 * score at all, and which entity IDs have a score for one feature. Each query is built with the
 * query builder and rendered to SQL with prepareStatementString. It then runs raw with
 * IntRowMapper, so every row comes back as one Integer, and is read fully with getResults. The
 * finally block then hands the results to IOUtils.closeQuietly. The DISTINCT clause keeps each ID
 * only once in either list.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belbeza.lucid.mobile.app.database.dao.support.IntRowMapper;
import com.belbeza.lucid.mobile.core.model.ScopingScore;
import com.belbeza.lucid.mobile.core.utils.IOUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Implementation of ScopingScore dao.
 */
public class ScopingScoreDaoImpl extends BaseDaoImpl<ScopingScore, Integer> implements ScopingScoreDao {

    /**
     * Constructor
     *
     * @param dataClass
     * @throws SQLException
     */
    public ScopingScoreDaoImpl(Class<ScopingScore> dataClass) throws SQLException
    {
        // With only the data class, ORMLite's DAO still needs a connection source set and
        // initialize called before any query can run.
        super(dataClass);
    }

    /**
     * Constructor.
     *
     * @param connectionSource
     * @param dataClass
     * @throws SQLException
     */
    public ScopingScoreDaoImpl(ConnectionSource connectionSource, Class<ScopingScore> dataClass)
        throws SQLException
    {
        super(connectionSource, dataClass);
    }

    /**
     * Constructor.
     *
     * @param connectionSource
     * @param tableConfig
     * @throws SQLException
     */
    public ScopingScoreDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<ScopingScore> tableConfig)
        throws SQLException
    {
        super(connectionSource, tableConfig);
    }

    /* (non-Javadoc)
     * @see com.belbeza.lucid.mobile.app.database.dao.ScopingScoreDao#getScopedFeatureIds()
     */
    @Override
    public List<Integer> getScopedFeatureIds() throws SQLException
    {
        // Stays null if building the query throws, and that null is what closeQuietly receives in
        // that case.
        GenericRawResults<Integer> rawResults = null;

        try
        {
            QueryBuilder<ScopingScore, Integer> query = this.queryBuilder();
            query.selectColumns("feature_id");

            // Return each feature ID only once
            query.distinct();

            rawResults = this.queryRaw(query.prepareStatementString(), new IntRowMapper());
            // getResults reads every row into the list before the results are closed; a table with
            // no scores gives an empty list.
            return rawResults.getResults();

        }
        finally
        {
            IOUtils.closeQuietly(rawResults);
        }
    }

    /* (non-Javadoc)
     * @see com.belbeza.lucid.mobile.app.database.dao.ScopingScoreDao#getNotScopedEntityIds(int)
     */
    @Override
    public List<Integer> getNotScopedEntityIds(int featureId) throws SQLException
    {
        GenericRawResults<Integer> rawResults = null;

        try
        {
            // Query for all of the entity IDs that have been scoped
            QueryBuilder<ScopingScore, Integer> query = this.queryBuilder();
            // Returns the entity IDs that do have a score row for the feature: rows (feature 4,
            // entity 10), (4, 10) and (4, 12) give [10, 12].
            query.selectColumns("entity_id");

            Where<ScopingScore, Integer> where = query.where();
            where.eq("feature_id", featureId);
            query.distinct();

            rawResults = this.queryRaw(query.prepareStatementString(), new IntRowMapper());
            return rawResults.getResults();
         }
        finally
        {
            IOUtils.closeQuietly(rawResults);
        }
    }
}
