/*
 * Lets Glide load images whose model is an ExpansionFile by streaming the file's bytes out of
 * expansion storage. Glide gets the loader from Factory. The loader makes one ExpansionDataFetcher
 * per request from the model's path. That fetcher opens the stream in loadData and closes the same
 * stream in cleanup.
 */
package com.belbeza.lucid.mobile.app.expansion;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.belbeza.lucid.mobile.app.utils.ExpansionUtils;
import com.belbeza.lucid.mobile.core.utils.IOUtils;

import java.io.InputStream;

public class ExpansionStreamLoader implements StreamModelLoader<ExpansionFile> {
    private Context context;

    public ExpansionStreamLoader(Context context) {
        this.context = context;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(ExpansionFile model, int width, int height) {
        // Width and height are ignored, so every requested size of one file opens the same full
        // stream.
        return new ExpansionDataFetcher(context, model);
    }

    /**
     * The default factory for {@link ExpansionStreamLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<ExpansionFile, InputStream> {

        @Override
        public ModelLoader<ExpansionFile, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new ExpansionStreamLoader(context);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    private static class ExpansionDataFetcher implements DataFetcher<InputStream> {
        private InputStream data;
        private Context context;
        private String path;

        public ExpansionDataFetcher(Context context, ExpansionFile expansionFile) {
            this.context = context;
            path = expansionFile.getPath();
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            // The stream is kept in a field so cleanup can close it later; it stays null if this
            // call throws.
            data = ExpansionUtils.getExpansionInputStream(path);

            return data;
        }

        @Override
        public String getId() {
            // Serves as the cache identity, so package com.x with path img/a.png gives
            // "com.x@img/a.png" for every request of that path.
            return context.getPackageName() + "@" + path;
        }

        @Override
        public void cleanup() {
            IOUtils.closeQuietly(data);
        }

        @Override
        public void cancel() {
        }
    }
}
