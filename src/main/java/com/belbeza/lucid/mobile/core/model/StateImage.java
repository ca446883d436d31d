/*
 * Maps one row of the state_image table: the shared image columns, plus stateId, the state the
 * image belongs to.
 */
package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.StateImageDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An image of a state.
 */
@DatabaseTable(tableName = "state_image", daoClass = StateImageDaoImpl.class)
public class StateImage extends ItemImage {

    @DatabaseField(columnName = "state_id")
    private int stateId;
}
