package com.belbeza.lucid.mobile.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Main splash screen activity.
 *
 */
public class SplashScreenActivity extends LucidActivity implements Constants {

    /** The displayed splash screen time in milliseconds. */
    public static final int TIMEOUT = 5500;

    private final static String LOG_TAG = SplashScreenActivity.class.getSimpleName();

    // timer
    private Handler mHandler = new Handler();
    private Timer mTimer;
    private boolean mTimerFinished;

    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        mImageView = (ImageView)findViewById(R.id.imageView);
        mImageView.setClickable(true);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending timer before navigating, and sets the flag that startMain
                // requires.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimerFinished = true;
                }
                startMain();
            }
        });

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, TIMEOUT (5500 ms) after onCreate.
                mTimerFinished = true;
                startMain();
            }
        }, TIMEOUT);
    }

    @Override
    protected void onDestroy() {
        // A splash destroyed without finishing, as on a rotation, leaves the start to the new one.
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * Start main activity, or the intro page if one is configured.
     */
    private synchronized void startMain() {

        // Both the timer task and an image click call this, one at a time. After the first call,
        // finish() makes isFinishing() true, so any later call does nothing. mTimerFinished must
        // also be set, or nothing happens.
        if (!isFinishing() && mTimerFinished) {

            try {

                if (!LucidPlayerConfig.hasIntroPage()) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("_welcome_on_start", LucidPlayerConfig.showWelcomeMessage());
                    intent.putExtra("_init_on_start", true);
                    intent.putExtra("_on_start", true);
                    startActivity(intent);

                } else {
                    String actionName = LucidPlayerConfig.introActionName();
                    // With an empty intro action name, no activity is started, yet the splash
                    // still finishes.
                    if (StringUtils.isNotEmpty(actionName)) {
                        L.d(LOG_TAG, "showing introPage with actionName: " + actionName);

                        Intent intent = new Intent();
                        intent.setAction(actionName);
                        intent.putExtra("_on_start", true);

                        startActivity(intent);
                    }
                }

            } catch (ActivityNotFoundException e) {
                L.e(LOG_TAG, "no activity for the intro page: " + e.getMessage(), e);
            } finally {
                // In finally, so the splash closes even when no intro action name is set or
                // starting the next screen fails.
                finish();
            }
        }
    }

}
