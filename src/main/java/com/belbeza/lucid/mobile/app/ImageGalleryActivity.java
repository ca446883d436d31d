/*
 * Shows a swipeable pager of the images passed in the launching intent, with a close button, a
 * one-based "n/m" position label and an optional HTML caption. When there is more than one image,
 * the adapter reports one extra page at each end. getRealPosition and getPagerPosition convert
 * between pager positions and list indices, and the page change listener jumps silently from an
 * end page to its matching real page, so swiping wraps around. Tapping an image fades the overlays
 * in or out. The current index and overlay state are kept in saved state and applied in onResume.
 */
package com.belbeza.lucid.mobile.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.expansion.ExpansionFile;
import com.belbeza.lucid.mobile.app.image.GalleryImage;
import com.belbeza.lucid.mobile.app.image.utils.LoggingListener;
import com.belbeza.lucid.mobile.app.ui.TouchImageView;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.ExpansionUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.util.ArrayList;

/**
 * Displays gallery of images
 */
public class ImageGalleryActivity extends Activity implements Constants {
    private final String LOG_TAG = ImageGalleryActivity.class.getSimpleName();

    /* Private constants */
    private static final String HIDE_OVERLAYS = "_hide_overlays";

    /* Public constants */
    public static final String MODE = "_gallery_mode";
    /**
     * Intent extra holding an ArrayList of parcelable GalleryImage entries; a missing extra leaves
     * the list null, which every count treats as zero images.
     */
    public static final String IMAGES = "_gallery_images";
    /**
     * Zero-based index into the image list, not a pager position; the same key stores the current
     * index in saved state.
     */
    public static final String INDEX = "_gallery_index";

    /* UI elements */
    private ViewPager mViewPager;
    private ImagePagerAdapter mPagerAdapter;
    private ImagePageChangeListener mPageChangeListener;

    private ImageButton mCloseButton;
    private TextView mPositionView;
    private TextView mCaptionView;

    private View mNavigationLayout;
    private View mCaptionLayout;

    /* Images */
    private ArrayList<GalleryImage> mImages;

    /* Index - current image */
    private int mIndex;

    /* Mode - light or dark theme */
    private int mMode;

    /* Hide overlays on click */
    private boolean mHideOverlays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only mode 1 selects the light layout; any other value, including the -1 default for a
        // missing extra, uses the dark layout.
        mMode = getIntent().getIntExtra(ImageGalleryActivity.MODE, -1);
        if (mMode == 1) {
            setContentView(R.layout.image_gallery_light);
        } else {
            setContentView(R.layout.image_gallery);
        }

        mImages = getIntent().getParcelableArrayListExtra(ImageGalleryActivity.IMAGES);
        // Defaults to the first image; onRestoreInstanceState may replace it before onResume moves
        // the pager.
        mIndex = getIntent().getIntExtra(ImageGalleryActivity.INDEX, 0);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mCloseButton = (ImageButton) findViewById(R.id.close_button);

        mPositionView = (TextView) findViewById(R.id.position);
        mCaptionView = (TextView) findViewById(R.id.caption);

        mNavigationLayout = findViewById(R.id.navigation_layout);
        mCaptionLayout = findViewById(R.id.caption_layout);

        mPagerAdapter = new ImagePagerAdapter(this);
        mPageChangeListener = new ImagePageChangeListener();

        mViewPager.setAdapter(mPagerAdapter);
        // Keeps up to five pages on each side of the current one attached, so nearby images stay
        // loaded while swiping instead of being reloaded through Glide.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d(LOG_TAG, "closeButton.onClick...");
                finish();
            }
        });

        // Hide the caption initially
        mCaptionView.setVisibility(View.GONE);
        // Overlays start visible; a restored state can override this before onResume applies it.
        mHideOverlays = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the list index rather than the raw pager position; with three images, pager
        // position 1 is saved as 0 and end page 4 is saved as 0.
        outState.putInt(INDEX, getRealPosition(mViewPager.getCurrentItem()));
        outState.putBoolean(HIDE_OVERLAYS, mHideOverlays);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The -1 default marks a missing key, so the index from the intent is kept.
        int index = savedInstanceState.getInt(INDEX, -1);
        if (index != -1) {
            mIndex = index;
        }

        mHideOverlays = savedInstanceState.getBoolean(HIDE_OVERLAYS, false);
    }

    @Override
    protected void onResume() {
        L.d(LOG_TAG, "onResume...");
        super.onResume();
        // An out-of-range index leaves the pager where it is instead of selecting a page with no
        // image.
        if (mIndex >= 0 && mIndex < getRealCount()) {
            mViewPager.setCurrentItem(getPagerPosition(mIndex));
        }

        // With one image or none, the target pager position is 0, which is already current, and
        // ViewPager does not call onPageSelected for the same item. This explicit call fills the
        // position label and caption; with no images it shows "0/0".
        if (mIndex == 0) {
            mPageChangeListener.onPageSelected(getPagerPosition(mIndex));
        }

        // Reapplies the overlay state after recreation; the fade animation runs even when the
        // state has not changed.
        hideOverlays(mHideOverlays);
    }

    /**
     * Fades the navigation and caption overlays over 300 ms by changing their alpha, so they keep
     * their layout space, and records the new state for tap toggling and saving.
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

    private int getRealCount() {
        return mImages != null ? mImages.size() : 0;
    }

    /**
     * Maps a padded pager position to a list index. With three images, the pager has positions 0
     * to 4: position 0 maps to 2 (the last image), positions 1 to 3 map to 0 to 2, and position 4
     * maps to 0. With one image or none, the position is returned unchanged.
     */
    private int getRealPosition(int position) {
        int count = getRealCount();
        int pos = position;
        if (count > 1) {
            pos = position - 1;

            // Position 0 is the leading end page and shows the last image; pos equal to count is
            // the trailing end page and shows the first image.
            if (position < 1) {
                pos = count - 1;
            } else if (pos == count) {
                pos = 0;
            }
        }
        return pos;
    }

    /**
     * Inverse of getRealPosition for real indices: it adds one to skip the leading end page only
     * when the pager is padded, so index 2 of three images becomes pager position 3.
     */
    private int getPagerPosition(int index) {
        int count = getRealCount();
        return count > 1 ? index + 1 : index;
    }

    /**
     * Builds one page per pager position; the end pages are separate views that show the same
     * image as the real page they stand for.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public ImagePagerAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Inflates the page view and returns that view as the page key, which isViewFromObject and
         * destroyItem depend on.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Inflate layout for pager page
            View view = mInflater.inflate(R.layout.image_gallery_page, container, false);

            // Get ImageView
            final TouchImageView imageView = (TouchImageView) view.findViewById(R.id.image_view);

            // Get image
            int pos = getRealPosition(position);
            // An entry in the list may be null; that case is handled below as a blank page.
            GalleryImage image = mImages.get(pos);

            // Get image asset path and load appropriate image from expansion file or assets
            if (image != null) {
                String assetPath = image.getPath();
                // Uses the expansion file only when one is configured and it holds this path;
                // otherwise it loads the asset URL. Both paths skip Glide's disk cache.
                if (LucidPlayerConfig.hasExpansionFile() && ExpansionUtils.isAssetInExpansionFile(assetPath)) {
                    // The bitmap goes to a SimpleTarget so the code can set it itself and then
                    // reset the zoom to 1, which shows the whole image once it arrives.
                    Glide.with(mContext)
                            .load(new ExpansionFile(assetPath))
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .listener(new LoggingListener<ExpansionFile, Bitmap>(LOG_TAG))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bmp, GlideAnimation<? super Bitmap> anim) {
                                    imageView.setImageBitmap(bmp);
                                    imageView.setZoom(1f);
                                }
                            });
                } else {
                    Glide.with(mContext)
                            .load(AssetsUtils.getAssetUrl(assetPath))
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .listener(new LoggingListener<String, Bitmap>(LOG_TAG))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bmp, GlideAnimation<? super Bitmap> anim) {
                                    imageView.setImageBitmap(bmp);
                                    imageView.setZoom(1f);
                                }
                            });
                }
            } else {
                // A null entry cancels any pending load for the view and clears it, but the page
                // is still added and a tap on it still toggles the overlays.
                Glide.clear(imageView);
                imageView.setImageDrawable(null);
            }

            // Set click listener to hide overlays when image is tapped
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle overlays
                    hideOverlays(!mHideOverlays);
                }
            });

            // Add view to container
            container.addView(view);

            // Return view
            return view;
        }

        /**
         * Three images give five pages, one extra at each end; a single image gives one page, so
         * the pager does not wrap.
         */
        @Override
        public int getCount() {
            // Get image count
            int count = getRealCount();

            // Add 2 pages for faking infinite scrolling
            return count > 1 ? count + 2 : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page keys are the views themselves, matching what instantiateItem returns.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of image_gallery_page to be a FrameLayout.
            container.removeView((FrameLayout)object);
        }
    }

    // Private OnPageChangeListener implementation

    private class ImagePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        /**
         * Raw pager position of the last selected page, including the end pages, used when
         * scrolling settles.
         */
        private int mCurrentPos;
        /**
         * Scroll state from the previous callback, so the transition from settling to idle can be
         * detected.
         */
        private int mScrollState;

        @Override
        public void onPageSelected(int pos) {
            // Stores the unmapped position; only this raw value shows whether the pager stopped on
            // an end page.
            mCurrentPos = pos;

            // Update position
            int position = getRealPosition(pos);
            int count = getRealCount();
            // Shown as one-based, e.g. pager position 2 of 3 images shows "2/3".
            // With no images it shows "0/0".
            mPositionView.setText(String.format("%s/%s", Math.min(position + 1, count), count));

            String caption = null;

            // Update caption
            if (count > 0) {
                // Get image for item; a null entry is a blank page without a caption
                GalleryImage image = mImages.get(position);
                caption = image != null ? image.getCaption() : null;
            }

            if (StringUtils.isNotEmpty(caption)) {
                L.d(LOG_TAG, "caption: " + caption);
                // API 24 and later need the two-argument fromHtml; legacy mode keeps block
                // elements separated as the older call does.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mCaptionView.setText(Html.fromHtml(caption, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    mCaptionView.setText(Html.fromHtml(caption));
                }
                mCaptionView.setVisibility(View.VISIBLE);
            } else {
                mCaptionView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Handles the new state before storing it, so setNextItemIfNeeded still sees the
            // previous state and acts only when settling turns to idle.
            handleScrollStateChanged(state);
            mScrollState = state;
        }

        private void handleScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                setNextItemIfNeeded();
            }
        }

        private void setNextItemIfNeeded() {
            // Acts only once a settling animation has finished. With three images, lastPos is 4:
            // stopping on page 0 jumps to page 3, the last image, and stopping on page 4 jumps to
            // page 1, the first. The jump is not animated, so the swap is not visible.
            if (ViewPager.SCROLL_STATE_SETTLING == mScrollState) {
                // Get last position
                int lastPos = mPagerAdapter.getCount() - 1;

                // Jump to next page
                if (mCurrentPos == 0) {
                    mViewPager.setCurrentItem(lastPos - 1, false);
                } else if (mCurrentPos == lastPos) {
                    mViewPager.setCurrentItem(1, false);
                }
            }
        }
    }
}
