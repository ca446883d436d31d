/*
 * Maps one row of the search_index table, an id and one search word of the key; it has no getters
 * of its own.
 */
package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.SearchIndexDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A search word of the key.
 */
@DatabaseTable(tableName = "search_index", daoClass = SearchIndexDaoImpl.class)
public class SearchIndex extends Model {

    @DatabaseField(columnName = "_id", id = true)
    private int id;

    @DatabaseField(columnName = "word")
    private String word;
}
