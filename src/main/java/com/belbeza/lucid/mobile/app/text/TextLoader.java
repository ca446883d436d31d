package com.belbeza.lucid.mobile.app.text;

import android.os.AsyncTask;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Asynchronous text loading.
 */
public class TextLoader {

    public static final String LOG_TAG = TextLoader.class.getSimpleName();

    // Singleton instance.
    private static TextLoader instance;

    /**
     * Lazily created on first call. The class lock ensures only one instance is constructed.
     */
    public static TextLoader getInstance(){
        if(instance == null){
            synchronized (TextLoader.class){
                if(instance == null){
                    instance = new TextLoader();
                }
            }
        }
        return instance;
    }

    private TextLoader(){

    }

    public void loadText(String path, TextView textView, boolean asHtml){

    }

    /**
     * Asynchronously load text into a text view.
     */
    private class TextLoaderTask extends AsyncTask<String, Void, String>{

        private String path;
        private boolean asHtml;
        /**
         * Held weakly so a pending load does not keep a discarded view and its activity in memory.
         */
        private WeakReference<TextView> viewRef;

        /**
         * Create a new task to load text into the provided view.
         *
         * @param view the view to set with the loaded text.
         */
        public TextLoaderTask(TextView view, boolean asHtml){
            this.viewRef = new WeakReference<TextView>(view);
            this.asHtml = asHtml;
        }

        @Override
        protected String doInBackground(String... params) {
            path = params[0];

            return null;
        }

        @Override
        protected void onPostExecute(String text) {
            // Return null if task cancelled.
            if(isCancelled()){
                text = null;
            }

            // Set the loaded text into the text view.
            if(viewRef != null && viewRef.get() != null){
                viewRef.get().setText(text);
            }
        }
    }
}
