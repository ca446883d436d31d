/*
 * Query contract for the images of one entity, on top of the generic DAO.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.EntityImage;

import java.sql.SQLException;
import java.util.List;

/**
 * A DAO interface for <em>EntityImage</em>.
 */
public interface EntityImageDao extends Dao<EntityImage, Integer> {

    List<EntityImage> getImagesForEntity(final int entityId) throws SQLException;
}
