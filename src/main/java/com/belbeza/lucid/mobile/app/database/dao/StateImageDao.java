/*
 * Query contract for the images of one state, on top of the generic DAO.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.StateImage;

import java.sql.SQLException;
import java.util.List;

/**
 * A DAO interface for <em>StateImage</em>.
 */
public interface StateImageDao extends Dao<StateImage, Integer> {

    List<StateImage> getImagesForState(final int stateId) throws SQLException;
}
