package com.belbeza.lucid.mobile.app.image.utils;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.image.GalleryImage;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.core.model.EntityImage;
import com.belbeza.lucid.mobile.core.model.FeatureImage;
import com.belbeza.lucid.mobile.core.model.StateImage;

/**
 * Turns an item's images into gallery images: the asset path of the file, and its caption or,
 * with the title-as-caption setting, its title.
 */
public class ImageUtils {

    public static GalleryImage convertImage(EntityImage image) {
        return convertImage(image.getFilename(), image.getTitle(), image.getCaption());
    }

    public static GalleryImage convertImage(FeatureImage image) {
        return convertImage(image.getFilename(), image.getTitle(), image.getCaption());
    }

    public static GalleryImage convertImage(StateImage image) {
        return convertImage(image.getFilename(), image.getTitle(), image.getCaption());
    }

    private static GalleryImage convertImage(String filename, String title, String caption) {
        return new GalleryImage(AssetsUtils.getImagePath(filename),
                LucidPlayerConfig.useTitleAsImageCaption() ? title : caption);
    }
}
