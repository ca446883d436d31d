/*
 * Shows one image from the launching intent full screen, with a close button and an optional HTML
 * caption. onCreate reads the image and starts a Glide bitmap load from the expansion file or from
 * assets. Tapping the image fades the overlays in or out, and that state is kept across recreation
 * and applied in onResume.
 */
package com.belbeza.lucid.mobile.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.expansion.ExpansionFile;
import com.belbeza.lucid.mobile.app.image.GalleryImage;
import com.belbeza.lucid.mobile.app.image.utils.LoggingListener;
import com.belbeza.lucid.mobile.app.ui.TouchImageView;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.ExpansionUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

/**
 * Displays a single image
 */
public class ImageViewerActivity extends Activity {
    private final String LOG_TAG = ImageViewerActivity.class.getSimpleName();

    /* Private constants */
    private static final String HIDE_OVERLAYS = "_hide_overlays";

    /* Public constants */
    public static final String IMAGE = "_viewer_image";

    /* UI elements */
    private TouchImageView mImageView;
    private ImageButton mCloseButton;
    private TextView mCaptionView;

    private View mNavigationLayout;
    private View mCaptionLayout;

    /* Image */
    private GalleryImage mImage;

    /* Hide overlays on click */
    private boolean mHideOverlays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);

        mImageView = (TouchImageView) findViewById(R.id.image_view);
        mCloseButton = (ImageButton) findViewById(R.id.close_button);
        mCaptionView = (TextView) findViewById(R.id.caption_view);

        mNavigationLayout = findViewById(R.id.navigation_layout);
        mCaptionLayout = findViewById(R.id.caption_layout);

        // Each tap flips the stored overlay state and starts the matching fade.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d(LOG_TAG, "imageView.onClick...");
                hideOverlays(!mHideOverlays);
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d(LOG_TAG, "closeButton.onClick...");
                finish();
            }
        });

        // The image is null when the extra is missing; initImageView then loads nothing and
        // initCaption hides the caption.
        mImage = getIntent().getParcelableExtra(IMAGE);
        initImageView();
        initCaption();

        // onRestoreInstanceState runs after onCreate and before onResume, so a saved value
        // replaces this default before it is applied.
        mHideOverlays = false;
    }

    @Override
    protected void onResume() {
        L.d(LOG_TAG, "onResume...");
        super.onResume();
        // Applies the current or restored overlay state through the same 300 ms fade used by taps.
        hideOverlays(mHideOverlays);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Overlays stay visible when no saved value exists.
        mHideOverlays = savedInstanceState.getBoolean(HIDE_OVERLAYS, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(HIDE_OVERLAYS, mHideOverlays);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets the alpha of both overlays to 0 or 1 over 300 ms, leaving their layout unchanged, and
     * records the state for toggling and saving.
     */
    private void hideOverlays(boolean hide) {
        L.d(LOG_TAG, "hideOverlays: " + hide);

        mHideOverlays = hide;
        if (hide) {
            mNavigationLayout.animate().alpha(0.0f).setDuration(300);
            mCaptionLayout.animate().alpha(0.0f).setDuration(300);
        } else {
            mNavigationLayout.animate().alpha(1.0f).setDuration(300);
            mCaptionLayout.animate().alpha(1.0f).setDuration(300);
        }
    }

    /**
     * Loads from the expansion file when one is configured and it contains the path, otherwise
     * from the asset URL, with no disk caching. Both paths hand the bitmap to updateImageView.
     */
    private void initImageView() {
        if (mImage != null) {
            String assetPath = mImage.getPath();
            if (LucidPlayerConfig.hasExpansionFile() && ExpansionUtils.isAssetInExpansionFile(assetPath)) {
                Glide.with(this)
                        .load(new ExpansionFile(assetPath))
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .listener(new LoggingListener<ExpansionFile, Bitmap>(LOG_TAG))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bmp, GlideAnimation<? super Bitmap> anim) {
                                updateImageView(bmp);
                            }
                        });
            } else {
                Glide.with(this)
                        .load(AssetsUtils.getAssetUrl(assetPath))
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .listener(new LoggingListener<String, Bitmap>(LOG_TAG))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bmp, GlideAnimation<? super Bitmap> anim) {
                                updateImageView(bmp);
                            }
                        });
            }
        }
    }

    /**
     * Ignores a null bitmap. A loaded bitmap replaces the image and resets the zoom to 1, so the
     * whole image is shown.
     */
    private void updateImageView(Bitmap bmp) {
        if (bmp != null) {
            mImageView.setImageBitmap(bmp);
            mImageView.setZoom(1f);
        }
    }

    /**
     * Shows the caption only when it is non-empty. On API 24 and later, compact mode separates
     * block elements with single line breaks, which differs from the legacy mode used in the
     * gallery.
     */
    private void initCaption() {
        if (mImage != null && StringUtils.isNotEmpty(mImage.getCaption())) {
            String caption = mImage.getCaption();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mCaptionView.setText(Html.fromHtml(caption, Html.FROM_HTML_MODE_COMPACT));
            } else {
                mCaptionView.setText(Html.fromHtml(caption));
            }
            mCaptionView.setVisibility(View.VISIBLE);
        } else {
            mCaptionView.setVisibility(View.GONE);
        }
    }
}
