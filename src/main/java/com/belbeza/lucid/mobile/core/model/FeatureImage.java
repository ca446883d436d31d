package com.belbeza.lucid.mobile.core.model;

import com.belbeza.lucid.mobile.app.database.dao.FeatureImageDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An image of a feature: its file under the key's images folder, with its title and caption,
 * shown in display order.
 */
@DatabaseTable(tableName = "feature_image", daoClass = FeatureImageDaoImpl.class)
public class FeatureImage extends Model {

    @DatabaseField(columnName = "_id", id = true)
    private int id;

    @DatabaseField(columnName = "feature_id")
    private int featureId;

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
