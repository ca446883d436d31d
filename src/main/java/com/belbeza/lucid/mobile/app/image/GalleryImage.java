/*
 * Carries an image's path and caption between screens as a Parcelable.
 */
package com.belbeza.lucid.mobile.app.image;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image as the gallery and the viewer show it: its full asset path and its caption.
 */
public class GalleryImage implements Parcelable {

    private final String path;
    private final String caption;

    public GalleryImage(String path, String caption) {
        this.path = path;
        this.caption = caption;
    }

    public String getPath() {
        return path;
    }

    public String getCaption() {
        return caption;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written path first and then caption; createFromParcel must read them in
        // the same order.
        dest.writeString(path);
        dest.writeString(caption);
    }

    public static final Creator<GalleryImage> CREATOR = new Creator<GalleryImage>() {
        @Override
        public GalleryImage createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first read is the path and the second
            // is the caption.
            return new GalleryImage(source.readString(), source.readString());
        }

        @Override
        public GalleryImage[] newArray(int size) {
            return new GalleryImage[size];
        }
    };
}
