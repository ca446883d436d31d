/*
 * Answers Feature table lookups through ORMLite with whole Feature objects by id, id set or group,
 * or with ids, names or types selected as single columns. Object queries wrap SQLException in
 * DataAccessException. The raw single-column queries let SQLException propagate and close their
 * results in finally blocks. getGroupId reuses getFeature, so it loads the full row to read one
 * field.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belbeza.lucid.mobile.app.database.DataAccessException;
import com.belbeza.lucid.mobile.app.database.dao.support.IntRowMapper;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.utils.IOUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * A DAO implementation for <em>Feature</em>.
 */
public class FeatureDaoImpl extends BaseDaoImpl<Feature, Integer> implements FeatureDao {

    /**
     * Passing a ConnectionSource lets ORMLite's BaseDaoImpl initialize here, so the DAO is usable
     * once it is constructed.
     */
    public FeatureDaoImpl(final ConnectionSource cs, final Class<Feature> dataClass)
            throws SQLException {

        super(cs, dataClass);
    }

    public FeatureDaoImpl(final ConnectionSource cs,
    					  final DatabaseTableConfig<Feature> dtc) throws SQLException {

        super(cs, dtc);
    }

    @Override
    public Feature getFeature(final int featureId) {

        try {
            // queryForId returns null for an unknown id.
            return queryForId(featureId);

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<Feature> getFeatures() {

        try {
            return queryForAll();

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<Feature> getFeatures(final Set<Integer> featureIds) {

        try {
            final QueryBuilder<Feature, Integer> qb = queryBuilder();
            qb.where().in("_id", featureIds);

            return query(qb.prepare());

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    /**
     * This int overload filters on group_id, while the Set overload filters on _id.
     */
    @Override
    public List<Feature> getFeatures(final int groupId) {

        try {
            final QueryBuilder<Feature, Integer> qb = queryBuilder();
            qb.where().eq("group_id", groupId);

            return query(qb.prepare());

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<Feature> getFeatures(final int groupId, final Set<Integer> featureIds) {

        try {
            final QueryBuilder<Feature, Integer> qb = queryBuilder();
            // Returns only the features in the group whose id is also in the set, so ids belonging
            // to another group are dropped.
            qb.where().eq("group_id", groupId).and().in("_id", featureIds);

            return query(qb.prepare());

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<Integer> getFeatureIds() throws SQLException {

        GenericRawResults<Integer> rawResults = null;

        try {
            final QueryBuilder<Feature, Integer> query = queryBuilder();
            // Projecting only _id lets IntRowMapper turn each row into an Integer without building
            // Feature objects.
            query.selectColumns("_id");

            rawResults = queryRaw(query.prepareStatementString(), new IntRowMapper());

            // getResults reads all rows into a list before the finally block closes the raw
            // results.
            return rawResults.getResults();

        } finally {

            IOUtils.closeQuietly(rawResults);
        }
    }

    @Override
    public List<Integer> getFeatureIdsByGroupId(final int groupId) throws SQLException {

        GenericRawResults<Integer> rawResults = null;

        try {
            final QueryBuilder<Feature, Integer> query = queryBuilder();
            query.selectColumns("_id");
            // Uses the same projection as getFeatureIds, limited to one group_id.
            query.where().eq("group_id", groupId);

            rawResults = queryRaw(query.prepareStatementString(), new IntRowMapper());

            return rawResults.getResults();

        } finally {

            IOUtils.closeQuietly(rawResults);
        }
    }

    @Override
    public List<Integer> getFeatureIdsByType(final byte featureType) throws SQLException {

        GenericRawResults<Integer> rawResults = null;

        try {
            final QueryBuilder<Feature, Integer> query = queryBuilder();
            query.selectColumns("_id");
            // Uses the same projection, limited to one feature_type value.
            query.where().eq("feature_type", featureType);

            rawResults = queryRaw(query.prepareStatementString(), new IntRowMapper());

            return rawResults.getResults();

        } finally {

            IOUtils.closeQuietly(rawResults);
        }
    }

    @Override
    public List<Integer> getBestFeatureIds() throws SQLException {

        GenericRawResults<Integer> rawResults = null;

        try {
            final QueryBuilder<Feature, Integer> qb = queryBuilder();
            qb.selectColumns("_id");
            // Keeps features flagged include_in_best and sorts them by ascending _id, so ids 7, 2
            // and 9 come back as 2, 7 and 9.
            qb.where().eq("include_in_best", true);
            qb.orderBy("_id", true);

            rawResults = queryRaw(qb.prepareStatementString(), new IntRowMapper());

            return rawResults.getResults();

        } finally {

            IOUtils.closeQuietly(rawResults);
        }
    }

    @Override
    public String getFeatureName(final int featureId) throws SQLException {

        GenericRawResults<String[]> rawResults = null;

        try {
            final QueryBuilder<Feature, Integer> qb = queryBuilder();
            qb.selectColumns("name");
            qb.where().eq("_id", featureId);

            // With no row mapper, each row arrives as a String array.
            rawResults = queryRaw(qb.prepareStatementString());

            // Expects a row for featureId and returns its name, which is the first selected
            // column.
            return rawResults.getFirstResult()[0];

        } finally {

            IOUtils.closeQuietly(rawResults);
        }
    }

    @Override
    public byte getFeatureType(final int featureId) throws SQLException {

        GenericRawResults<String[]> rawResults = null;

        try {
            final QueryBuilder<Feature, Integer> qb = queryBuilder();
            qb.selectColumns("feature_type");
            qb.where().eq("_id", featureId);

            rawResults = queryRaw(qb.prepareStatementString());

            // feature_type is read back as text and parsed with Byte.valueOf, so the stored value
            // must fit a byte, from -128 to 127, or a NumberFormatException is thrown.
            return Byte.valueOf(rawResults.getFirstResult()[0]);

        } finally {

            // Closes the raw results on every exit path, including a parse failure.
            IOUtils.closeQuietly(rawResults);
        }
    }

    @Override
    public int getGroupId(final int featureId) throws SQLException {

        // Fetches the whole Feature through getFeature, which wraps SQL errors in
        // DataAccessException, and then reads its group id.
        return getFeature(featureId).getGroupId();
    }
}
