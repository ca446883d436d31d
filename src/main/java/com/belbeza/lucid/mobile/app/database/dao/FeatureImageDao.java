/*
 * Query contract for the images of one feature, on top of the generic DAO.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.FeatureImage;

import java.sql.SQLException;
import java.util.List;

/**
 * A DAO interface for <em>FeatureImage</em>.
 */
public interface FeatureImageDao extends Dao<FeatureImage, Integer> {

    List<FeatureImage> getImagesForFeature(final int featureId) throws SQLException;
}
