/*
 * Query contract for Feature rows and their ids: single lookups, whole-table lists, and lists
 * narrowed by group id, by an id set, or both. Methods that return ids or single fields declare
 * SQLException. getFeature and the getFeatures overloads do not, so their implementations must
 * handle it.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.Feature;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * A DAO interface for <em>Feature</em>.
 */
public interface FeatureDao extends Dao<Feature, Integer> {

    Feature getFeature(final int featureId);

    List<Feature> getFeatures();

    List<Feature> getFeatures(final Set<Integer> featureIds);

    List<Feature> getFeatures(final int groupId);

    List<Feature> getFeatures(final int groupId, final Set<Integer> featureIds);

    List<Integer> getFeatureIds() throws SQLException;

    List<Integer> getFeatureIdsByGroupId(final int groupId) throws SQLException;

    List<Integer> getFeatureIdsByType(final byte featureType) throws SQLException;

    List<Integer> getBestFeatureIds() throws SQLException;

    String getFeatureName(final int featureId) throws SQLException;

    byte getFeatureType(final int featureId) throws SQLException;

    int getGroupId(final int featureId) throws SQLException;
}
