/*
 * Looks up states through ORMLite: whole State objects by ID or by feature, single columns by
 * state ID, and the ID lists of a feature or of a state's siblings. Methods that return State
 * objects run prepared queries and rewrap SQLException as DataAccessException. The column lookups
 * build a query, render it with prepareStatementString and run it raw. Rows come back either as
 * String arrays or, through IntRowMapper, as Integers, and the raw results are closed in a finally
 * block. Single-value lookups read only the first row, so they rely on one row per state ID.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belbeza.lucid.mobile.app.database.DataAccessException;
import com.belbeza.lucid.mobile.app.database.dao.support.IntRowMapper;
import com.belbeza.lucid.mobile.core.model.State;
import com.belbeza.lucid.mobile.core.utils.IOUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Implementation of State data access object.
 */
public class StateDaoImpl extends BaseDaoImpl<State, Integer> implements StateDao {


	/**
	 * Constructor.
	 * 
	 * @param connectionSource
	 * @param dataClass
	 * @throws SQLException
	 */
	public StateDaoImpl(ConnectionSource connectionSource, Class<State> dataClass) 
		throws SQLException
	{
		super(connectionSource, dataClass);
	}

	/**
	 * Constructor.
	 * 
	 * @param connectionSource
	 * @param tableConfig
	 * @throws SQLException
	 */
	public StateDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<State> tableConfig) 
		throws SQLException
	{
		super(connectionSource, tableConfig);
	}

	/* (non-Javadoc)
	 * @see com.belbeza.lucid.mobile.app.database.dao.StateDao#getState(int)
	 */
	@Override
	public State getState(int stateId)
	{
		try
		{
			// queryForId gives null when no state has the ID.
			return this.queryForId(stateId);
		}
		catch (SQLException e)
		{
			throw new DataAccessException(e.getMessage(), e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.belbeza.lucid.mobile.app.database.dao.StateDao#getStateName(int)
	 */
	@Override
	public String getStateName(int stateId) throws SQLException
	{
		GenericRawResults<String[]> rawResults = null;
		
		try
		{
			QueryBuilder<State, Integer> qb = this.queryBuilder();
			qb.selectColumns("name");
			
			Where<State, Integer> where = qb.where();
			where.eq("_id", stateId);

			rawResults = this.queryRaw(qb.prepareStatementString());
			// The name is the only selected column, so it sits at index 0 of the first row.
			return rawResults.getFirstResult()[0];
		}
		finally
		{
			IOUtils.closeQuietly(rawResults);
		}
	}

	/* (non-Javadoc)
	 * @see com.belbeza.lucid.mobile.app.database.dao.StateDao#getStatesForFeature(int)
	 */
	@Override
	public List<State> getStatesForFeature(int featureId)
	{
		try
		{
			QueryBuilder<State, Integer> qb = this.queryBuilder();
			Where<State, Integer> where = qb.where();
			where.eq("feature_id", featureId);
			
			// A feature with no states gives an empty list.
			return this.query(qb.prepare());
		}
		catch (SQLException e)
		{
			throw new DataAccessException(e.getMessage(), e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.belbeza.lucid.mobile.app.database.dao.StateDao#getStatesForFeature(int, Set)
	 */
	@Override
	public List<State> getStatesForFeature(int featureId, Set<Integer> stateIds)
	{
		try
		{
			QueryBuilder<State, Integer> qb = this.queryBuilder();
			Where<State, Integer> where = qb.where();
			
			
			where.eq("feature_id", featureId);

			where.and();
			where.in("_id", stateIds);			
			
			// The feature match and the ID set are joined with AND, so IDs belonging to other
			// features drop out: feature 3 with the set {7, 20} returns only state 7 when state 20
			// belongs to feature 5.
			return this.query(qb.prepare());
		}
		catch (SQLException e)
		{
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	
	/* (non-Javadoc)
	 * @see com.belbeza.lucid.mobile.app.database.dao.StateDao#getFeatureId(int)
	 */
	@Override
	public Integer getFeatureId(int stateId) throws SQLException
	{
		GenericRawResults<Integer> rawResults = null;
		
		try
		{
			QueryBuilder<State, Integer> qb = this.queryBuilder();
			qb.selectColumns("feature_id");
			
			Where<State, Integer> where = qb.where();
			where.eq("_id", stateId);

			rawResults = this.queryRaw(qb.prepareStatementString(), new IntRowMapper());
			// getFirstResult gives null when no row matches, so an unknown state ID returns null
			// here.
			return rawResults.getFirstResult();
		}
		finally
		{
			IOUtils.closeQuietly(rawResults);
		}
	}

	/* (non-Javadoc)
	 * @see com.belbeza.lucid.mobile.app.database.dao.StateDao#getStateIds()
	 */
	@Override
	public List<Integer> getStateIds() throws SQLException
	{
		GenericRawResults<Integer> rawResults = null;
	
		try
		{
			QueryBuilder<State, Integer> qb = this.queryBuilder();
			qb.selectColumns("_id");
			
			rawResults = this.queryRaw(qb.prepareStatementString(), new IntRowMapper());
			// Every state ID in the table, with no filter.
			return rawResults.getResults();
		}
		finally
		{
			IOUtils.closeQuietly(rawResults);
		}
	}

	/* (non-Javadoc)
	 * @see com.belbeza.lucid.mobile.app.database.dao.StateDao#getStateIdsForFeature(int)
	 */
	@Override
	public List<Integer> getStateIdsForFeature(int featureId) throws SQLException
	{
		GenericRawResults<Integer> rawResults = null;
	
		try
		{
			QueryBuilder<State, Integer> qb = this.queryBuilder();
			qb.selectColumns("_id");
			qb.where().eq("feature_id", featureId);
			
			rawResults = this.queryRaw(qb.prepareStatementString(), new IntRowMapper());
			// A feature with no states gives an empty list.
			return rawResults.getResults();
		}
		finally
		{
			IOUtils.closeQuietly(rawResults);
		}
	}

	/* (non-Javadoc)
	 * @see com.belbeza.lucid.mobile.app.database.dao.StateDao#getSiblingStateIds(int)
	 */
	@Override
	public List<Integer> getSiblingStateIds(int stateId) throws SQLException 
	{
		GenericRawResults<Integer> rawResults = null;
		
		try
		{
			/* 
			 * Build a sub-query that returns a select feature_id from State where _id = stateId
			 * and then a second that returns the state ids where feature_id in (subquery)
			 */
			QueryBuilder<State, Integer> subQuery = this.queryBuilder();
			// The subquery yields the given state's feature, and the outer query returns every
			// state ID of that feature, the given state included. For example, state 7 of feature
			// 3, alongside states 8 and 9, gives [7, 8, 9]. An unknown state ID leaves the
			// subquery empty and the list empty.
			subQuery.selectColumns("feature_id");
			subQuery.where().eq("_id", stateId);
			
			QueryBuilder<State, Integer> query = this.queryBuilder();
			query.selectColumns("_id");
			
			Where<State, Integer> where = query.where();
			where.in("feature_id", subQuery);
			
			// Execute the query			
			rawResults = this.queryRaw(query.prepareStatementString(), new IntRowMapper());
			
			return rawResults.getResults();
		}
		finally
		{
			IOUtils.closeQuietly(rawResults);
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.belbeza.lucid.mobile.app.database.dao.StateDao#hasFactSheet(int)
	 */
	@Override
	public Boolean hasFactSheet(int stateId) throws SQLException
	{
		GenericRawResults<String[]> rawResults = null;

		try
		{
			QueryBuilder<State, Integer> qb = this.queryBuilder();
			qb.selectColumns("has_fact_sheet");
			
			Where<State, Integer> where = qb.where();
			where.eq("_id", stateId);

			rawResults = this.queryRaw(qb.prepareStatementString());
			// The flag is read as text and only "1" (case ignored) counts as true, so "0" or a
			// null column gives false.
			return "1".equalsIgnoreCase(rawResults.getFirstResult()[0]);
		}
		finally
		{
			IOUtils.closeQuietly(rawResults);
		}
	}
}
