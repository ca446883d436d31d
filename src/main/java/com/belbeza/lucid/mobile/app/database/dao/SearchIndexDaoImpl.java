/*
 * Reads the search index table through ORMLite, either as whole rows or as just the word column,
 * optionally narrowed by a LIKE pattern. SQL errors from the full-row read are rewrapped as
 * DataAccessException, while both word lookups let SQLException reach the caller. The word lookups
 * run raw SQL whose rows arrive as String arrays. The first cell of each row is copied into a new
 * list, and the raw results are closed in a finally block.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belbeza.lucid.mobile.app.database.DataAccessException;
import com.belbeza.lucid.mobile.core.model.SearchIndex;
import com.belbeza.lucid.mobile.core.utils.IOUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of SearchIndex Dao. 
 */
public class SearchIndexDaoImpl extends BaseDaoImpl<SearchIndex, Integer> implements SearchIndexDao {
	
	/**
	 * Constructor.
	 * 
	 * @param connectionSource
	 * @param dataClass
	 * @throws SQLException
	 */
	public SearchIndexDaoImpl(ConnectionSource connectionSource, Class<SearchIndex> dataClass)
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
	public SearchIndexDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<SearchIndex> tableConfig)
		throws SQLException
	{
		super(connectionSource, tableConfig);
	}
	
	/* (non-Javadoc)
	 * @see com.belbeza.lucid.mobile.app.database.dao.SearchIndexDao#getSearchIndices()
	 */
	@Override
	public List<SearchIndex> getSearchIndices()
	{
		try
		{
			return this.queryForAll();
		}
		catch (SQLException e)
		{
			// DataAccessException must be unchecked, since this method declares no throws; the
			// message and the cause are carried over.
			throw new DataAccessException(e.getMessage(), e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.belbeza.lucid.mobile.app.database.dao.SearchIndexDao#getWords()
	 */
	@Override
	public List<String> getWords() throws SQLException
	{
		GenericRawResults<String[]> rawResults = null;
		
		try
		{
			QueryBuilder<SearchIndex, Integer> qb = this.queryBuilder();
			qb.selectColumns("word");
			
			// No DISTINCT here, so a word stored in several rows appears once per row.
			rawResults = this.queryRaw(qb.prepareStatementString());
			List<String> words = new ArrayList<String>();
			
			for (String[] result : rawResults.getResults())
			{
				// Only one column is selected, so index 0 is always the word.
				words.add(result[0]);
			}
			
			return words;
		}
		finally
		{
			IOUtils.closeQuietly(rawResults);
		}
	}

	/* (non-Javadoc)
	 * @see com.belbeza.lucid.mobile.app.database.dao.SearchIndexDao#getWords(String)
	 */
	@Override
	public List<String> getWords(String filter) throws SQLException
	{
		GenericRawResults<String[]> rawResults = null;
		
		try
		{
			QueryBuilder<SearchIndex, Integer> qb = this.queryBuilder();
			qb.selectColumns("word");
			// Bind the filter as an argument rather than embedding it in the SQL
			qb.where().like("word", new SelectArg());
			
			// The filter is the whole LIKE pattern, so callers add their own wildcards: "ca%"
			// matches "cat" and "car", but "ca" alone matches only "ca".
			rawResults = this.queryRaw(qb.prepareStatementString(), filter);
			List<String> results = new ArrayList<String>();
			
			for (String[] result : rawResults.getResults())
			{
				results.add(result[0]);
			}
			
			return results;
		}
		finally
		{
			IOUtils.closeQuietly(rawResults);
		}
	}
}
