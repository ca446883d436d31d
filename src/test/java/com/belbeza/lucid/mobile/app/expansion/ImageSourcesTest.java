/*
 * Tests two image sources. The ImageLoader singleton must deliver an asset bitmap only after
 * pending work has run, then hand the same Bitmap instance to a second view. Expansion zips
 * written into the obb directory must be read by entry name, with the patch file checked before
 * the main one. The zip helper writes name/content pairs into the obb directory, and the read
 * helper turns a whole stream into a UTF-8 string.
 */
package com.belbeza.lucid.mobile.app.expansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.belbeza.lucid.mobile.app.image.loader.ImageLoader;
import com.belbeza.lucid.mobile.app.image.loader.ImageLoadingListener;
import com.belbeza.mobile.ecosites.AppHost;
import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's image sources besides Glide's asset loads: its own image loader and the expansion
 * zip files.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSourcesTest {

    /**
     * The Robolectric application context, used to create ImageViews, name the expansion files and
     * find the obb directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theImageLoaderDecodesAnAssetImageOnceThenServesItFromItsCache() {
        AppHost.install();
        final List<Bitmap> loaded = new ArrayList<Bitmap>();
        // Collects the bitmap from every completed load, in order, so the second request can be
        // compared with the first; start callbacks are ignored.
        ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String path, ImageView imageView) {
            }

            @Override
            public void onLoadingComplete(String path, ImageView imageView, Bitmap image) {
                loaded.add(image);
            }
        };
        ImageView view = new ImageView(context);
        ImageLoader.getInstance().loadImage("ecosites/images/lobed_1.png", view, listener);
        // Right after loadImage nothing has been delivered, so the first load is not synchronous;
        // AppHost.settle() runs before anything is read.
        assertTrue(loaded.isEmpty());
        AppHost.settle();
        // The decoded bitmap must also be the one set on the view, not just the one passed to the
        // listener.
        assertEquals(320, loaded.get(0).getWidth());
        assertSame(loaded.get(0), ((BitmapDrawable) view.getDrawable()).getBitmap());

        ImageView other = new ImageView(context);
        // No settle happens before reading loaded.get(1), so a cached path is delivered at once,
        // and as the same Bitmap instance rather than a new decode.
        ImageLoader.getInstance().loadImage("ecosites/images/lobed_1.png", other, listener);
        assertSame(loaded.get(0), loaded.get(1));
        assertSame(loaded.get(0), ((BitmapDrawable) other.getDrawable()).getBitmap());
    }

    @Test
    public void theExpansionZipsInTheObbFolderAreReadByEntryNamePatchFirst() throws IOException {
        // Gives Robolectric an external storage directory before any obb file is written.
        ShadowEnvironment.addExternalDir("storage");
        // The boolean chooses the main (true) or patch (false) name. The main file is version 3
        // with a.txt and b.txt, the patch is version 4 with only a.txt.
        zip(LZFileSupport.getExpansionAPKName(context, true, 3),
                "a.txt", "main a", "b.txt", "main b");
        zip(LZFileSupport.getExpansionAPKName(context, false, 4), "a.txt", "patch a");

        // Passing main 3 and patch 4 finds both files. a.txt comes from the patch, b.txt falls
        // through to main, and an entry in neither returns null.
        LiteZipResourceFile expansion = LZFileSupport.getExpansionZipFile(context, 3, 4);
        assertEquals("patch a", read(expansion.getInputStream("a.txt")));
        assertEquals("main b", read(expansion.getInputStream("b.txt")));
        assertNull(expansion.getInputStream("c.txt"));
        // Versions for which no file was written give null rather than an empty reader.
        assertNull(LZFileSupport.getExpansionZipFile(context, 5, 0));

        // Glide takes expansion files as models, through the registered loader.
        Glide.with(context).load(new ExpansionFile("ecosites/images/lobed_1.png"));
    }

    /**
     * `entries` alternates entry name and content, so it must have an even length. The file is
     * created directly in context.getObbDir() under the given name.
     */
    private void zip(String name, String... entries) throws IOException {
        ZipOutputStream out =
                new ZipOutputStream(new FileOutputStream(new File(context.getObbDir(), name)));
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry(entries[i]));
            out.write(entries[i + 1].getBytes("UTF-8"));
        }
        // Closing writes the zip's central directory; without it the archive cannot be opened for
        // reading.
        out.close();
    }

    /**
     * Reads the whole stream as UTF-8 and closes it in finally, even when reading fails.
     */
    private static String read(InputStream in) throws IOException {
        try {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
