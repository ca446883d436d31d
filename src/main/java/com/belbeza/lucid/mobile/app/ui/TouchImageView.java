package com.belbeza.lucid.mobile.app.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

import com.belbeza.lucid.mobile.core.utils.L;

/**
 * An ImageView that fits its image into the view and lets the user zoom it with a pinch or a
 * double tap and pan it with a drag. A single tap goes to the click listener. Inside a ViewPager
 * the view keeps horizontal drags while the zoomed image can still move that way, so the pager
 * pages only when the image is not zoomed or is panned to the edge.
 */
public class TouchImageView extends ImageView {
    private static final String LOG_TAG = TouchImageView.class.getSimpleName();

    /* Zoom is relative to the fitted image: 1 shows the whole image. */
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    /* Slack, in pixels, for float rounding when comparing image edges with view edges */
    private static final float EDGE_SLACK = 0.5f;

    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private float mZoom = MIN_ZOOM;

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Double tap toggles the zoom itself; a double tap and drag must not scale as well.
        mScaleDetector.setQuickScaleEnabled(false);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        setScaleType(ScaleType.MATRIX);
        setZoom(MIN_ZOOM);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may call this before the fields are set.
        if (mMatrix != null) {
            setZoom(MIN_ZOOM);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setZoom(mZoom);
    }

    /**
     * Sets the zoom, 1 being the image fitted into the view, and centres the image.
     */
    public void setZoom(float scale) {
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        Drawable drawable = getDrawable();
        if (drawable == null || contentWidth() <= 0 || contentHeight() <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            mMatrix.reset();
            setImageMatrix(mMatrix);
            return;
        }
        float s = fitScale(drawable) * mZoom;
        mMatrix.setScale(s, s);
        mMatrix.postTranslate((contentWidth() - drawable.getIntrinsicWidth() * s) / 2f,
                (contentHeight() - drawable.getIntrinsicHeight() * s) / 2f);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // A pinch must not turn into a page swipe half way.
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * True while part of the zoomed image is hidden on the side the content would scroll
     * towards: the right for a positive direction, the left for a negative one.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        mMatrix.getValues(mValues);
        float left = mValues[Matrix.MTRANS_X];
        float right = left + drawable.getIntrinsicWidth() * mValues[Matrix.MSCALE_X];
        if (direction > 0) {
            return right > contentWidth() + EDGE_SLACK;
        } else if (direction < 0) {
            return left < -EDGE_SLACK;
        }
        return false;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mZoom * factor));
        if (getDrawable() == null || zoom == mZoom) {
            return;
        }
        float f = zoom / mZoom;
        mZoom = zoom;
        mMatrix.postScale(f, f, focusX - getPaddingLeft(), focusY - getPaddingTop());
        keepInBounds();
    }

    private void panBy(float dx, float dy) {
        if (getDrawable() == null) {
            return;
        }
        mMatrix.postTranslate(dx, dy);
        keepInBounds();
    }

    /**
     * Centres the image along an axis where it is smaller than the view, and otherwise moves it
     * so that no empty space shows past its edges.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        mMatrix.getValues(mValues);
        float scale = mValues[Matrix.MSCALE_X];
        mValues[Matrix.MTRANS_X] = boundedTranslation(mValues[Matrix.MTRANS_X],
                drawable.getIntrinsicWidth() * scale, contentWidth());
        mValues[Matrix.MTRANS_Y] = boundedTranslation(mValues[Matrix.MTRANS_Y],
                drawable.getIntrinsicHeight() * scale, contentHeight());
        mMatrix.setValues(mValues);
        setImageMatrix(mMatrix);
    }

    private static float boundedTranslation(float trans, float imageSize, float viewSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2f;
        }
        return Math.max(viewSize - imageSize, Math.min(0f, trans));
    }

    private float fitScale(Drawable drawable) {
        return Math.min((float) contentWidth() / drawable.getIntrinsicWidth(),
                (float) contentHeight() / drawable.getIntrinsicHeight());
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return performClick();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mZoom > MIN_ZOOM) {
                setZoom(MIN_ZOOM);
            } else {
                zoomBy(DOUBLE_TAP_ZOOM / mZoom, e.getX(), e.getY());
            }
            L.d(LOG_TAG, "onDoubleTap: zoom " + mZoom);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            panBy(-distanceX, -distanceY);
            return true;
        }
    }
}
