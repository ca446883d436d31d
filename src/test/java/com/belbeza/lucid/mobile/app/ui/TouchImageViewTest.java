/*
 * Drives a TouchImageView with synthetic MotionEvents and reads its scale and offset back from the
 * image matrix. Every test starts from a 200x100 bitmap in a 400x300 view. The tap, touch and
 * pinch helpers share mDownTime and time each event as an offset from mTime, so each gesture has
 * to begin with ACTION_DOWN to set its down time. idleTapTimeout advances the main looper past the
 * double-tap timeout, which is when a pending single tap is reported as a click. The tests cover
 * double-tap zoom toggling, click versus drag, horizontal scroll reporting at the image edges, and
 * pinch zoom stopping at a maximum.
 */
package com.belbeza.lucid.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    private TouchImageView mView;
    /**
     * Counts onClick calls, so a test can tell a confirmed single tap from a double tap or drag.
     */
    private int mClicks;
    /**
     * Uptime captured at the end of setUp; the `at` arguments are milliseconds after it.
     */
    private long mTime;
    /**
     * Down time of the gesture in progress, shared by every event until the next ACTION_DOWN.
     */
    private long mDownTime;

    @Before
    public void setUp() {
        mView = new TouchImageView(RuntimeEnvironment.getApplication());
        // 200x100 fitted into 400x300: scale 2, image 400x200 at (0, 50).
        mView.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        mView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        mView.layout(0, 0, 400, 300);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClicks++;
            }
        });
        mTime = SystemClock.uptimeMillis();
    }

    @Test
    public void doubleTapTogglesZoomAndSetZoomFitsAgain() {
        // At fit the scale is 2, and the 200-pixel-high image is centred as (300 - 200) / 2 = 50.
        assertEquals(2f, value(Matrix.MSCALE_X), 0.001f);
        assertEquals(50f, value(Matrix.MTRANS_Y), 0.001f);

        // Downs 100 ms apart, each tap lasting 50 ms, form a double tap. That doubles the fitted
        // scale from 2 to 4 and produces no click.
        tap(200, 150, 0);
        tap(200, 150, 100);
        idleTapTimeout();
        assertEquals(4f, value(Matrix.MSCALE_X), 0.001f);
        assertEquals(0, mClicks);

        // A fresh pair 400 ms later is a second double tap, which toggles back to the fitted scale
        // of 2.
        tap(200, 150, 500);
        tap(200, 150, 600);
        idleTapTimeout();
        assertEquals(2f, value(Matrix.MSCALE_X), 0.001f);

        // setZoom(1f) restores the fitted matrix exactly, scale 2 and offset (0, 50), whatever
        // zoom was set before.
        mView.setZoom(3f);
        mView.setZoom(1f);
        assertEquals(2f, value(Matrix.MSCALE_X), 0.001f);
        assertEquals(0f, value(Matrix.MTRANS_X), 0.001f);
        assertEquals(50f, value(Matrix.MTRANS_Y), 0.001f);
    }

    @Test
    public void singleTapClicksButDragDoesNot() {
        // A single tap is not clicked at once because a second tap might still follow; the click
        // only arrives once the timeout passes.
        tap(200, 150, 0);
        assertEquals(0, mClicks);
        idleTapTimeout();
        assertEquals(1, mClicks);

        // A 60-pixel move between down and up counts as a drag, so no click follows.
        touch(MotionEvent.ACTION_DOWN, 200, 150, 1000);
        touch(MotionEvent.ACTION_MOVE, 260, 150, 1050);
        touch(MotionEvent.ACTION_UP, 260, 150, 1100);
        idleTapTimeout();
        assertEquals(1, mClicks);
    }

    @Test
    public void pagingIsLeftToTheParentOnlyAtTheImageEdges() {
        // At fit the image covers the full 400-pixel width, so neither direction can scroll and
        // paging is left to a parent.
        assertFalse(mView.canScrollHorizontally(1));
        assertFalse(mView.canScrollHorizontally(-1));

        // At zoom 2 the scale is 4 and the image is 800 pixels wide, with room to move on both
        // sides.
        mView.setZoom(2f);
        assertTrue(mView.canScrollHorizontally(1));
        assertTrue(mView.canScrollHorizontally(-1));

        // Dragging right past the left edge stops at it.
        touch(MotionEvent.ACTION_DOWN, 50, 150, 0);
        touch(MotionEvent.ACTION_MOVE, 150, 150, 50);
        touch(MotionEvent.ACTION_MOVE, 390, 150, 100);
        touch(MotionEvent.ACTION_UP, 390, 150, 150);
        assertEquals(0f, value(Matrix.MTRANS_X), 0.001f);
        assertFalse(mView.canScrollHorizontally(-1));
        assertTrue(mView.canScrollHorizontally(1));
    }

    @Test
    public void pinchZoomsUpToTheMaximum() {
        // The first finger goes down alone at x = 100. The second is added as pointer index 1 by
        // shifting the index into the action, with both fingers 100 from the centre.
        pinch(MotionEvent.ACTION_DOWN, 1, 100, 0);
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, 100, 10);
        // Spans start above the detector's minimum span; it ignores the first slop of change.
        for (int i = 1; i <= 10; i++) {
            pinch(MotionEvent.ACTION_MOVE, 2, 100 + 10 * i, 10 + 10 * i);
        }
        float zoomed = value(Matrix.MSCALE_X);
        assertTrue("scale " + zoomed, zoomed > 3f && zoomed < 6f);

        // Spreading to a half span of 400 would pass the limit, so the scale stops at exactly 6,
        // three times the fitted scale.
        for (int i = 1; i <= 10; i++) {
            pinch(MotionEvent.ACTION_MOVE, 2, 200 + 20 * i, 110 + 10 * i);
        }
        assertEquals(6f, value(Matrix.MSCALE_X), 0.001f);
    }

    /**
     * Reads one of the nine matrix values, by a Matrix index constant, from the view's current
     * image matrix.
     */
    private float value(int index) {
        float[] values = new float[9];
        mView.getImageMatrix().getValues(values);
        return values[index];
    }

    /**
     * A tap is a down and an up at the same point 50 ms apart.
     */
    private void tap(float x, float y, long at) {
        touch(MotionEvent.ACTION_DOWN, x, y, at);
        touch(MotionEvent.ACTION_UP, x, y, at + 50);
    }

    /**
     * Single-pointer event at time mTime + at. Only ACTION_DOWN resets mDownTime, so moves and ups
     * report the gesture's own down time. Each event is recycled after dispatch.
     */
    private void touch(int action, float x, float y, long at) {
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = mTime + at;
        }
        MotionEvent event = MotionEvent.obtain(mDownTime, mTime + at, action, x, y, 0);
        mView.dispatchTouchEvent(event);
        event.recycle();
    }

    private void idleTapTimeout() {
        // Waits 100 ms beyond the platform double-tap timeout so any pending single tap is
        // settled.
        shadowOf(Looper.getMainLooper())
                .idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    /**
     * Sends an event for one or two fingers on the line y = 150, each halfSpan from x = 200.
     */
    private void pinch(int action, int pointers, float halfSpan, long at) {
        // As in touch, only the first down starts a new gesture; pointer-down and moves keep its
        // down time.
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = mTime + at;
        }
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits left of x = 200 and pointer 1 right, so the span between them is 2 *
            // halfSpan.
            coords[i].x = i == 0 ? 200 - halfSpan : 200 + halfSpan;
            coords[i].y = 150;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Precision values of 1 and a touchscreen source make the event look like ordinary finger
        // input to the view.
        MotionEvent event = MotionEvent.obtain(mDownTime, mTime + at, action, pointers, properties,
                coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        mView.dispatchTouchEvent(event);
        event.recycle();
    }
}
