package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * An image of an entity, a feature or a state: its file under the key's images folder, with its
 * title and caption, shown in display order.
 */
public abstract class ItemImage extends Model {

    @DatabaseField(columnName = "_id", id = true)
    private int id;

    @DatabaseField(columnName = "filename")
    private String filename;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "caption")
    private String caption;

    @DatabaseField(columnName = "display_order")
    private int displayOrder;

    public String getFilename() {
        return filename;
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }
}
