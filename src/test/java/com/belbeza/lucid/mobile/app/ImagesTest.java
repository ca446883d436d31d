/*
 * Drives the image screens in Robolectric on top of ScreenTestBase. One test opens the gallery
 * from a thumbnail in the remaining-entities list, then pages, taps and closes it. The other calls
 * the fact-sheet web view's JavaScript bridge to open the single-image viewer and then the
 * gallery. Each screen is started from the intent the previous step launched, read with
 * nextStarted, so reads must follow launch order. Images are awaited with loadedImage because they
 * arrive from loader threads, while drawFrames and doubleTap advance the main looper's clock so
 * animations and gesture timers run.
 */
package com.belbeza.lucid.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.image.GalleryImage;
import com.belbeza.lucid.mobile.app.ui.TouchImageView;
import com.belbeza.lucid.mobile.app.webview.ImageGalleryInterface;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;

public class ImagesTest extends ScreenTestBase {

    @Test
    public void aListThumbnailOpensTheGalleryAtItsImage() throws Exception {
        // The row at child index 1 is used; the assertions below expect it to open the gallery on
        // the second of two images.
        ListView list = startRemainingEntities();
        ImageView thumbnail = (ImageView) list.getChildAt(1).findViewById(R.id.thumbnail);
        // Waiting here means the click happens with the thumbnail loaded; loadedImage gives up
        // after 100 tries of 20 ms, about two seconds, and then returns null.
        assertNotNull(loadedImage(thumbnail));
        click(thumbnail);

        // The gallery is started from the exact intent the click produced, so its extras decide
        // which image and caption come first.
        ImageGalleryActivity gallery = start(ImageGalleryActivity.class, nextStarted());
        TextView position = (TextView) gallery.findViewById(R.id.position);
        TextView caption = (TextView) gallery.findViewById(R.id.caption);
        // The position label is one-based current over total, so "2/2" is the second and last
        // image.
        assertEquals("2/2", position.getText().toString());
        assertEquals("Acer alpha, bark", caption.getText().toString());
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        // Only the pages the pager has attached as children are checked, not every image in the
        // list.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.image_view);
            assertNotNull(loadedImage(image));
        }

        // Paging on from the last image comes round to the first.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        // The smooth scroll is animated, so frames are run before the current item and labels are
        // read.
        drawFrames(gallery);
        // After the wrap, the pager reports item 1 while the labels show the first image, "1/2".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("1/2", position.getText().toString());
        assertEquals("Acer alpha, leaves", caption.getText().toString());

        // A tap on the image hides the overlays; after the fade runs, both layers are expected at
        // alpha 0 exactly.
        click(pager.getChildAt(0).findViewById(R.id.image_view));
        drawFrames(gallery);
        assertEquals(0f, gallery.findViewById(R.id.navigation_layout).getAlpha(), 0f);
        assertEquals(0f, gallery.findViewById(R.id.caption_layout).getAlpha(), 0f);

        // The close button ends the gallery itself, which isFinishing confirms.
        click(gallery.findViewById(R.id.close_button));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void theFactSheetGalleryBridgeOpensTheViewerWithZoomAndTheGallery() throws Exception {
        startMain();
        // Item id 2 opens the entity screen whose fact-sheet web view has the bridge registered
        // under the name "gallery".
        EntityActivity entity = start(EntityActivity.class, new Intent().putExtra("_item_id", 2));
        WebView webView = fragment(entity, WebViewFragment.class).getWebView();
        ImageGalleryInterface bridge =
                (ImageGalleryInterface) shadowOf(webView).getJavascriptInterface("gallery");

        // Calls the bridge as page script would, with a bare file name; the path check further
        // down shows the folder being added.
        bridge.showImage("acer_alpha_1.png", "Acer alpha, leaves");
        ImageViewerActivity viewer = start(ImageViewerActivity.class, nextStarted());
        assertEquals("Acer alpha, leaves",
                ((TextView) viewer.findViewById(R.id.caption_view)).getText().toString());
        TouchImageView image = (TouchImageView) viewer.findViewById(R.id.image_view);
        assertNotNull(loadedImage(image));
        // The x scale from the image matrix before any gesture, i.e. the scale that fits the image
        // to the view.
        float fitted = scale(image);
        doubleTap(image);
        // One double tap is expected to zoom to exactly twice the fitted scale, within 0.001.
        assertEquals(2 * fitted, scale(image), 0.001f);

        // Paths and captions are parallel '|'-separated lists, and the last argument is a
        // zero-based index: 1 picks acer_alpha_2.png, which the gallery shows as "2/2".
        bridge.showGallery("acer_alpha_1.png|acer_alpha_2.png",
                "Acer alpha, leaves|Acer alpha, bark", 1);
        Intent intent = nextStarted();
        ArrayList<GalleryImage> images =
                intent.getParcelableArrayListExtra(ImageGalleryActivity.IMAGES);
        // The bridge prefixes the image folder, so "acer_alpha_2.png" becomes
        // "ecosites/images/acer_alpha_2.png".
        assertEquals("ecosites/images/acer_alpha_2.png", images.get(1).getPath());
        assertEquals("Acer alpha, bark", images.get(1).getCaption());
        ImageGalleryActivity gallery = start(ImageGalleryActivity.class, intent);
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.position)).getText().toString());

        // A null image is a blank page without a caption.
        images = new ArrayList<GalleryImage>();
        // A one-entry list whose only image is null, passed straight in without the bridge.
        images.add(null);
        gallery = start(ImageGalleryActivity.class, new Intent()
                .putParcelableArrayListExtra(ImageGalleryActivity.IMAGES, images));
        // GONE rather than empty text, so the caption takes no space on that page.
        assertEquals(View.GONE, gallery.findViewById(R.id.caption).getVisibility());
    }

    /**
     * Lets the screen draw frames for a second, as animations and scrolls need.
     */
    private static void drawFrames(Activity activity) {
        // The bitmap is sized to the decor view; createBitmap throws on a zero width or height, so
        // the window must already be laid out.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888));
        // 60 steps of 16 ms cover 960 ms, about a second at sixty frames; each step runs due
        // looper tasks and then draws, so draw-driven animations also advance.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /**
     * Reads MSCALE_X from the view's current image matrix, which holds how far the bitmap is
     * enlarged horizontally.
     */
    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Sends two taps sharing one down time at offsets 0, 50, 100 and 150 ms, all at (100, 100) in
     * the view.
     */
    private static void doubleTap(View view) {
        long time = SystemClock.uptimeMillis();
        for (long at : new long[] {0, 50, 100, 150}) {
            // Offsets 0 and 100 divide evenly by 100 and become ACTION_DOWN; 50 and 150 become
            // ACTION_UP, so the second tap starts 100 ms after the first, well within the
            // platform's double-tap timeout.
            MotionEvent event = MotionEvent.obtain(time, time + at, at % 100 == 0
                    ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100, 100, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idling 500 ms lets delayed gesture callbacks and any zoom animation finish before the
        // scale is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
