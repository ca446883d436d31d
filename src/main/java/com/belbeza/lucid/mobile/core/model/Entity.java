package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.EntityDaoImpl;
import com.belbeza.lucid.mobile.core.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An entity of the key. Entity type 0 is a plain entity and 2 a grouping entity, whose children
 * name it as their parent; a top-level entity has parent id -1.
 */
@DatabaseTable(tableName = "entity", daoClass = EntityDaoImpl.class)
public class Entity extends ItemModel {

    @DatabaseField(columnName = "other_name")
    private String otherName;

    @DatabaseField(columnName = "entity_type")
    private byte entityType;

    @DatabaseField(columnName = "parent_id")
    private int parentId;

    public String getOtherName() {
        return otherName;
    }

    public boolean hasOtherName() {
        return StringUtils.isNotEmpty(otherName);
    }

    public byte getEntityType() {
        return entityType;
    }

    public int getParentId() {
        return parentId;
    }
}
