/*
 * Shows snackbars one at a time among those passed to this helper. show and dismiss post their
 * work to the main looper, so calls from any thread run in order on the UI thread. show first
 * dismisses the tracked snackbar if it is still on screen. The tracked snackbar is held only
 * weakly, so getSnackbar returns null once it has been collected.
 */
package com.belbeza.lucid.mobile.app.helpers;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;

import java.lang.ref.WeakReference;

public class SnackbarHelper {
    private static final String LOG_TAG = SnackbarHelper.class.getSimpleName();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static WeakReference<Snackbar> snackbarWeakReference;

    private SnackbarHelper() {
    }

    public static void show(@NonNull final Snackbar snackbar) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Snackbar currentSnackbar = getSnackbar();
                if (currentSnackbar != null && currentSnackbar.isShown()) {
                    currentSnackbar.dismiss();
                }

                // Stored before showing, so a dismiss posted after this runnable acts on the new
                // snackbar.
                snackbarWeakReference = new WeakReference<>(snackbar);

                snackbar.show();
            }
        });
    }

    public static void dismiss() {
        // Posted to the main thread like show, so it also dismisses a snackbar whose show was
        // posted before and has not run yet.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Snackbar snackbar = getSnackbar();

                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }
        });
    }

    /**
     * Reads the reference directly instead of posting, so a show still queued on the handler is
     * not yet reflected here.
     */
    public static boolean isShown() {
        Snackbar snackbar = getSnackbar();
        return snackbar != null && snackbar.isShown();
    }

    public static Snackbar getSnackbar() {
        return snackbarWeakReference != null ? snackbarWeakReference.get() : null;
    }
}
