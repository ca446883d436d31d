/*
 * Query contract for ScopingScore rows: the feature ids that have scoping scores, and the entity
 * ids not scoped for a feature.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.ScopingScore;

import java.sql.SQLException;
import java.util.List;

/**
 * A DAO interface for <em>ScopingScore</em>.
 */
public interface ScopingScoreDao extends Dao<ScopingScore, Integer> {

    List<Integer> getScopedFeatureIds() throws SQLException;

    List<Integer> getNotScopedEntityIds(int featureId) throws SQLException;
}
