/*
 * Query contract for NumericScore rows: the scores for one feature and one entity or a set of
 * entities, and the entity ids that have scores for a feature.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.NumericScore;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * A DAO interface for <em>NumericScore</em>.
 */
public interface NumericScoreDao extends Dao<NumericScore, Integer> {

    List<NumericScore> getScores(final int featureId, final int entityId) throws SQLException;

    List<NumericScore> getScores(final int featureId, final Set<Integer> entityIds) throws SQLException;

    List<Integer> getEntityIdsByFeatureId(final int featureId) throws SQLException;
}
