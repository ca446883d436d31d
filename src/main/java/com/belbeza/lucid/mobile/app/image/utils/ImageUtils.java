package com.belbeza.lucid.mobile.app.image.utils;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.image.GalleryImage;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.core.model.ItemImage;

/**
 * Turns an item's images into gallery images.
 */
public class ImageUtils {

    /**
     * The asset path of the image's file, and its caption or, with the title-as-caption setting,
     * its title.
     */
    public static GalleryImage convertImage(ItemImage image) {
        return new GalleryImage(AssetsUtils.getImagePath(image.getFilename()),
                LucidPlayerConfig.useTitleAsImageCaption() ? image.getTitle() : image.getCaption());
    }
}
