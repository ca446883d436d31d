/*
 * Builds a horizontal strip of an item's images when its view is created. onCreate reads the asset
 * type and item id from the arguments set by newInstance, and getImages picks the matching image
 * DAO from them. Each image loads through Glide, from the expansion file when it holds the path,
 * otherwise from the assets. Each image gets an optional caption and a click listener. openGallery
 * chooses a gallery mode resource with the same type split, then sends the whole list and the
 * tapped index to ImageGalleryActivity.
 */
package com.belbeza.lucid.mobile.app.image.pager;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.ImageGalleryActivity;
import com.belbeza.lucid.mobile.app.expansion.ExpansionFile;
import com.belbeza.lucid.mobile.app.image.GalleryImage;
import com.belbeza.lucid.mobile.app.image.utils.ImageUtils;
import com.belbeza.lucid.mobile.app.image.utils.LoggingListener;
import com.belbeza.lucid.mobile.app.tools.LucidFragment;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.ExpansionUtils;
import com.belbeza.lucid.mobile.core.model.EntityImage;
import com.belbeza.lucid.mobile.core.model.FeatureImage;
import com.belbeza.lucid.mobile.core.model.StateImage;
import com.belbeza.lucid.mobile.core.utils.L;
import com.bumptech.glide.Glide;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * An item's images in a strip on its page (asset type 1 a feature, 2 a state, 3 an entity), with
 * their captions as the image pager captions setting says; a tap opens the gallery at that image.
 */
public class ImagePagerFragment extends LucidFragment {

    private static final String LOG_TAG = ImagePagerFragment.class.getSimpleName();

    /**
     * Set in onCreate from the arguments; onCreateView and openGallery depend on it having run
     * first.
     */
    private byte mAssetType;
    private int mItemId;

    public static ImagePagerFragment newInstance(byte assetType, int itemId) {
        // Kept in arguments so the system can rebuild the fragment with the same values.
        final Bundle args = new Bundle();
        args.putByte("_asset_type", assetType);
        args.putInt("_item_id", itemId);
        ImagePagerFragment f = new ImagePagerFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAssetType = getArguments().getByte("_asset_type");
        mItemId = getArguments().getInt("_item_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_pager_fragment, container, false);
        LinearLayout strip = (LinearLayout) view.findViewById(R.id.image_strip);

        // One list is shared by every image's click listener and sent whole to the gallery, so the
        // indexes match the strip's order.
        final ArrayList<GalleryImage> images = getImages();
        for (int i = 0; i < images.size(); i++) {
            // A final copy of the loop index that the click listener can capture.
            final int index = i;
            // Inflated without attaching, so the parent supplies layout params; the item is added
            // to the strip at the end of the loop.
            View item = inflater.inflate(R.layout.image_pager_item, strip, false);
            loadImageIntoView((ImageView) item.findViewById(R.id.image_view), images.get(i).getPath());

            TextView caption = (TextView) item.findViewById(R.id.caption);
            // A missing caption, or captions turned off, hides the view with GONE, so it takes no
            // space.
            if (LucidPlayerConfig.imagePagerCaptions() && images.get(i).getCaption() != null) {
                // The flags overload of fromHtml exists from API 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    caption.setText(Html.fromHtml(images.get(i).getCaption(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    caption.setText(Html.fromHtml(images.get(i).getCaption()));
                }
            } else {
                caption.setVisibility(View.GONE);
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGallery(images, index);
                }
            });
            strip.addView(item);
        }

        return view;
    }

    private ArrayList<GalleryImage> getImages() {
        ArrayList<GalleryImage> images = new ArrayList<GalleryImage>();
        try {
            // Type 1 uses feature images and 2 uses state images; any other value, such as 3,
            // falls through to entity images.
            if (mAssetType == 1) {
                for (FeatureImage image : getHelper().getFeatureImageDao().getImagesForFeature(mItemId)) {
                    images.add(ImageUtils.convertImage(image));
                }
            } else if (mAssetType == 2) {
                for (StateImage image : getHelper().getStateImageDao().getImagesForState(mItemId)) {
                    images.add(ImageUtils.convertImage(image));
                }
            } else {
                for (EntityImage image : getHelper().getEntityImageDao().getImagesForEntity(mItemId)) {
                    images.add(ImageUtils.convertImage(image));
                }
            }
        } catch (SQLException e) {
            // The query fails before anything is added, so a database error leaves the list and
            // the strip empty.
            L.e(LOG_TAG, "exception getting images: " + e.getMessage(), e);
        }
        return images;
    }

    private void loadImageIntoView(ImageView imageView, String assetPath) {
        // The expansion file is used only when the key has one and the path lies inside it. Both
        // branches log load results through LoggingListener.
        if (LucidPlayerConfig.hasExpansionFile() && ExpansionUtils.isAssetInExpansionFile(assetPath)) {
            Glide.with(this)
                    .load(new ExpansionFile(assetPath))
                    .listener(new LoggingListener<>(LOG_TAG))
                    .into(imageView);
        } else {
            Glide.with(this)
                    .load(AssetsUtils.getAssetUrl(assetPath))
                    .listener(new LoggingListener<>(LOG_TAG))
                    .into(imageView);
        }
    }

    private void openGallery(ArrayList<GalleryImage> images, int index) {
        // The mode uses the same split as getImages: 1 feature, 2 state, anything else entity.
        int mode;
        if (mAssetType == 1) {
            mode = getResources().getInteger(R.integer.feature_image_gallery_mode);
        } else if (mAssetType == 2) {
            mode = getResources().getInteger(R.integer.state_image_gallery_mode);
        } else {
            mode = getResources().getInteger(R.integer.entity_image_gallery_mode);
        }

        Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
        intent.putExtra(ImageGalleryActivity.MODE, mode);
        // GalleryImage is Parcelable, so the list can travel in the intent.
        intent.putParcelableArrayListExtra(ImageGalleryActivity.IMAGES, images);
        intent.putExtra(ImageGalleryActivity.INDEX, index);
        startActivity(intent);
    }
}
