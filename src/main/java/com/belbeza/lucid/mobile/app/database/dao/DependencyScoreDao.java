/*
 * Query contract for DependencyScore rows, by state, by a byte value, or both. Only getFeatureIds
 * declares SQLException; the other methods cannot throw it as a checked exception, so
 * implementations must handle it themselves.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.DependencyScore;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * A DAO interface for <em>DependencyScore</em>.
 */
public interface DependencyScoreDao extends Dao<DependencyScore, Integer> {

    long countByStateId(final int stateId);

    long countByStateId(final int stateId, final byte value);

    long countByValue(final byte value);

    List<DependencyScore> getByStateId(final int stateId);

    List<DependencyScore> getByStateId(final int stateId, final byte value);

    List<DependencyScore> getByStateIds(final Set<Integer> stateIds);

    List<DependencyScore> getByStateIds(final Set<Integer> stateIds, final byte value);

    List<Integer> getFeatureIds(final int stateId, final byte value) throws SQLException;
}
