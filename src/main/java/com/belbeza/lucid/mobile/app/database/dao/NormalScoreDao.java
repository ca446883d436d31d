/*
 * Declares NormalScore lookups by feature and entity, and by state with an optional entity set. It
 * also declares a masked query that reduces matching rows to state and entity id pairs in a
 * MappedList.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.lang.MappedList;
import com.belbeza.lucid.mobile.core.model.NormalScore;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * A DAO interface for <em>NormalScore</em>.
 */
public interface NormalScoreDao extends Dao<NormalScore, Integer> {

    List<NormalScore> getByFeatureIdEntityId(final int featureId, final int entityId);

    List<NormalScore> getByStateId(final int stateId);

    List<NormalScore> getByStateId(final int stateId, final Set<Integer> entityIds);

    /**
     * Throws SQLException rather than wrapping it.
     */
    MappedList<Integer> getByFeatureIdWithMask(final int featureId, final int mask,
                                               final Set<Integer> entityIds) throws SQLException;
}
