/*
 * Maps one row of the entity_image table through ORMLite: the shared image columns come from
 * ItemImage, and entityId names the entity that owns the image.
 */
package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.EntityImageDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An image of an entity.
 */
@DatabaseTable(tableName = "entity_image", daoClass = EntityImageDaoImpl.class)
public class EntityImage extends ItemImage {

    @DatabaseField(columnName = "entity_id")
    private int entityId;
}
