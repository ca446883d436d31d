/*
 * Implements EntityDao with ORMLite queries over the Entity table, keyed by the _id column.
 * Lookups that return objects use the mapped query API and wrap SQLException in
 * DataAccessException. The id, name and parent lookups select single columns and run them as raw
 * SQL, letting SQLException propagate and closing the raw results in finally blocks. Each call
 * builds its own QueryBuilder, so the methods can be called in any order.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belbeza.lucid.mobile.app.database.DataAccessException;
import com.belbeza.lucid.mobile.app.database.dao.support.IntRowMapper;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.utils.IOUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * A DAO implementation for <em>Entity</em>.
 */
public class EntityDaoImpl extends BaseDaoImpl<Entity, Integer> implements EntityDao {

    /**
     * Both constructors pass a ConnectionSource, which lets ORMLite's BaseDaoImpl initialize the
     * DAO while it is being constructed.
     */
    public EntityDaoImpl(final ConnectionSource cs, final Class<Entity> dataClass)
            throws SQLException {

        super(cs, dataClass);
    }

    public EntityDaoImpl(final ConnectionSource cs,
                         final DatabaseTableConfig<Entity> dtc) throws SQLException {

        super(cs, dtc);
    }

    @Override
    public Entity getEntity(final int entityId) {

        try {
            // queryForId returns null when no row has this _id rather than throwing.
            return queryForId(entityId);

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<Entity> getEntities() {

        try {
            // Loads every row of the table into memory at once.
            return queryForAll();

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<Entity> getEntities(final Set<Integer> entityIds) {

        try {
            final QueryBuilder<Entity, Integer> qb = queryBuilder();
            // Selects by membership of the primary key through an SQL IN clause on _id.
            qb.where().in("_id", entityIds);

            return query(qb.prepare());

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<Entity> getEntities(final Set<Integer> entityIds, final byte entityType) {

        try {
            final QueryBuilder<Entity, Integer> qb = queryBuilder();
            // Both conditions apply, so an id in the set whose entity_type differs is left out.
            qb.where().in("_id", entityIds).and().eq("entity_type", entityType);

            return query(qb.prepare());

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<Entity> getEntitiesByParentId(final Integer parentId) {

        try {
            final QueryBuilder<Entity, Integer> qb = queryBuilder();
            // Returns the child entities of the given parent, or an empty list when there are
            // none.
            qb.where().eq("parent_id", parentId);

            return query(qb.prepare());

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<Entity> getByName(final String name) throws SQLException {

        try {
            final QueryBuilder<Entity, Integer> qb = queryBuilder();
            // Several entities may share a name, so every match is returned as a list.
            qb.where().eq("name", name);

            return query(qb.prepare());

        } catch (final SQLException sqle) {

            throw new DataAccessException(sqle.getMessage(), sqle);
        }
    }

    @Override
    public List<Integer> getEntityIds() throws SQLException {

        GenericRawResults<Integer> rawResults = null;

        try {
            final QueryBuilder<Entity, Integer> query = queryBuilder();
            // Selects only _id, so IntRowMapper maps each row straight to an Integer without
            // building Entity objects.
            query.selectColumns("_id");

            rawResults = queryRaw(query.prepareStatementString(), new IntRowMapper());

            // getResults drains every row into a list, which stays valid after the finally block
            // closes the results.
            return rawResults.getResults();

        } finally {

            // Runs on every exit path so the raw cursor is released.
            IOUtils.closeQuietly(rawResults);
        }
    }

    @Override
    public List<Integer> getEntityIdsByParentId(final Integer parentId) throws SQLException {

        GenericRawResults<Integer> rawResults = null;

        try {
            final QueryBuilder<Entity, Integer> query = queryBuilder();
            query.selectColumns("_id");
            // Uses the same id projection as getEntityIds, narrowed to children of parentId.
            query.where().eq("parent_id", parentId);

            rawResults = queryRaw(query.prepareStatementString(), new IntRowMapper());

            return rawResults.getResults();

        } finally {

            IOUtils.closeQuietly(rawResults);
        }
    }

    @Override
    public List<Integer> getEntityIdsByType(final byte entityType) throws SQLException {

        GenericRawResults<Integer> rawResults = null;

        try {
            final QueryBuilder<Entity, Integer> query = queryBuilder();
            query.selectColumns("_id");
            // Restricts the id projection to one entity_type value.
            query.where().eq("entity_type", entityType);

            rawResults = queryRaw(query.prepareStatementString(), new IntRowMapper());

            return rawResults.getResults();

        } finally {

            IOUtils.closeQuietly(rawResults);
        }
    }

    @Override
    public String getEntityName(final int entityId) throws SQLException {

        GenericRawResults<String[]> rawResults = null;

        try {
            final QueryBuilder<Entity, Integer> qb = queryBuilder();
            qb.selectColumns("name");
            qb.where().eq("_id", entityId);

            // Without a row mapper, queryRaw yields each row as a String array of column values.
            rawResults = queryRaw(qb.prepareStatementString());

            // Expects the id to exist and returns the name, which is the first column of the first
            // row.
            return rawResults.getFirstResult()[0];

        } finally {

            IOUtils.closeQuietly(rawResults);
        }
    }

    @Override
    public int getParentId(final int entityId) throws SQLException {

        GenericRawResults<String[]> rawResults = null;

        try {
            final QueryBuilder<Entity, Integer> qb = queryBuilder();
            qb.selectColumns("parent_id");
            qb.where().eq("_id", entityId);

            rawResults = queryRaw(qb.prepareStatementString());

            // parent_id comes back as text and is parsed here; a NULL parent_id means no parent,
            // -1, and a non-integer value makes Integer.valueOf throw NumberFormatException.
            String parentId = rawResults.getFirstResult()[0];
            return parentId != null ? Integer.valueOf(parentId) : -1;

        } finally {

            // Closes the raw results even when parsing throws.
            IOUtils.closeQuietly(rawResults);
        }
    }
}
