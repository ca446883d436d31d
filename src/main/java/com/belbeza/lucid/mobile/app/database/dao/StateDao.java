/*
 * Query contract for State rows: lookups by state id, the states or state ids of a feature, and
 * the sibling ids of a state. getState and getStatesForFeature do not declare SQLException, so
 * their implementations must handle it.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.State;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * A DAO interface for <em>State</em>.
 */
public interface StateDao extends Dao<State, Integer> {

    State getState(int stateId);

    String getStateName(int stateId) throws SQLException;

    List<State> getStatesForFeature(int featureId);

    List<State> getStatesForFeature(int featureId, Set<Integer> stateIds);

    Integer getFeatureId(int stateId) throws SQLException;

    List<Integer> getStateIds() throws SQLException;

    List<Integer> getStateIdsForFeature(int featureId) throws SQLException;

    List<Integer> getSiblingStateIds(int stateId) throws SQLException;

    Boolean hasFactSheet(int stateId) throws SQLException;
}
