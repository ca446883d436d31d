/*
 * Declares lookups on the Entity table by id, id set, type, parent and name on top of ORMLite's
 * generic Dao. Some return full Entity objects, and others return only ids, a name or a parent id.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.Entity;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * A DAO interface for <em>Entity</em>.
 */
public interface EntityDao extends Dao<Entity, Integer> {

    Entity getEntity(final int entityId);

    List<Entity> getEntities();

    List<Entity> getEntities(final Set<Integer> entityIds);

    List<Entity> getEntities(final Set<Integer> entityIds, final byte entityType);

    List<Entity> getEntitiesByParentId(final Integer parentId);

    List<Entity> getByName(final String name) throws SQLException;

    List<Integer> getEntityIds() throws SQLException;

    List<Integer> getEntityIdsByParentId(final Integer parentId) throws SQLException;

    List<Integer> getEntityIdsByType(final byte entityType) throws SQLException;

    String getEntityName(final int entityId) throws SQLException;

    /**
     * EntityDaoImpl returns -1 when the stored parent_id is NULL.
     */
    int getParentId(final int entityId) throws SQLException;
}
