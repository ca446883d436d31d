package com.belbeza.mobile.ecosites;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.MainActivity;
import com.belbeza.lucid.mobile.app.model.Key;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.mobile.ecosites.helpers.PrefsHelper;
import com.belbeza.mobile.ecosites.intro.IntroTermsActivity;

/**
 * Entry routing: shows the terms screen until they are accepted, then loads the configured main
 * key.
 */
public class StartActivity extends LucidActivity implements AppConstants {
    private static final String LOG_TAG = StartActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (!hasAcceptedTerms()) {
                Intent intent = new Intent(this, IntroTermsActivity.class);
                // IntroTermsActivity reads this extra name, so the two literals must match.
                intent.putExtra("_content_path", getString(R.string.intro_terms_path));
                startActivity(intent);
            }
            else {
                // The key to open comes from a resource, not from user choice.
                int keyId = getResources().getInteger(R.integer.main_key_id);
                startMainWithKey(keyId);
            }
        }
        finally {
            // ensure that on return from the Lucid activity, we don't return
            // to this activity.
            finish();
        }
    }

    /**
     * Has the user accepted the terms and conditions for using the app?
     */
    private boolean hasAcceptedTerms() {
        return PrefsHelper.getBoolean(PREF_ACCEPTED_TERMS, false);
    }

    /**
     * Start a thread for getting the key information can display it as quickly as possible
     *
     * @param keyId
     */
    private void startMainWithKey(final int keyId) {
        L.i(LOG_TAG, "startMainWithKey, keyId: "+keyId);
        // Key lookup and initKey run off the main thread. A null key only logs a warning, and no
        // further screen is started.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // this occurs on a background thread
                Key key = LucidPlayer.getInstance().getKeyById(keyId);
                if (key == null) {
                    // can't find the key?!
                    L.w(LOG_TAG, "null key for keyId: "+keyId);
                } else {
                    // initialise the key
                    LucidPlayer.getInstance().initKey(key);
                    // display the main view on success
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    // Extra names are string literals, so the receiving activity must read the
                    // same names.
                    intent.putExtra("_welcome_on_start", LucidPlayerConfig.showWelcomeMessage());
                    intent.putExtra("_on_start", true);
                    // start the intent to show the key (UI)
                    startIntentFromMain(intent);
                }
            }
        });
        // start initialisation in background...
        t.start();
    }

    /**
     * Send the intent (from the activity) on the main thread
     */
    private void startIntentFromMain(final Intent intent) {
        // start on the main thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // startActivity is called from the background thread's result, so it is posted onto the
        // main looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        });
    }

}
