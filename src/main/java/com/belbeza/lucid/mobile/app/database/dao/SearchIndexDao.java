/*
 * Query contract for the search index: its rows, all its words, or the words matched by a filter
 * string.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.Dao;
import com.belbeza.lucid.mobile.core.model.SearchIndex;

import java.sql.SQLException;
import java.util.List;

/**
 * A DAO interface for <em>SearchIndex</em>.
 */
public interface SearchIndexDao extends Dao<SearchIndex, Integer> {

    List<SearchIndex> getSearchIndices();

    List<String> getWords() throws SQLException;

    List<String> getWords(String filter) throws SQLException;
}
