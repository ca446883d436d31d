/*
 * Routes app start to the first screen given by LucidPlayerConfig, then closes itself. A splash
 * screen takes priority. Without an intro page, MainActivity starts with start-up flags.
 * Otherwise, an implicit intent is sent for the configured intro action.
 */
package com.belbeza.lucid.mobile.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

public class InitActivity extends LucidActivity implements Constants {
    private static final String LOG_TAG = InitActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init);

        // finish() runs in finally, so this screen leaves the back stack even if starting the next
        // activity fails.
        try {
            if (LucidPlayerConfig.hasSplashScreen()) {
                Intent intent = new Intent(this, SplashScreenActivity.class);
                startActivity(intent);
            } else if (!LucidPlayerConfig.hasIntroPage()) {
                Intent intent = new Intent(this, MainActivity.class);
                // The welcome flag comes from the config, while the two start flags are always
                // true here.
                intent.putExtra("_init_on_start", true);
                intent.putExtra("_welcome_on_start", LucidPlayerConfig.showWelcomeMessage());
                intent.putExtra("_on_start", true);
                startActivity(intent);
            } else {
                String actionName = LucidPlayerConfig.introActionName();
                // With an empty action name, no activity is started and this screen still
                // finishes.
                if (StringUtils.isNotEmpty(actionName)) {
                    L.d(LOG_TAG, "showing introPage with actionName: " + actionName);
                    Intent intent = new Intent();
                    // Implicit intent. If nothing handles the action, the failure is logged, and
                    // the finally block still finishes this screen.
                    intent.setAction(actionName);
                    intent.putExtra("_on_start", true);
                    startActivity(intent);
                }
            }
        } catch (ActivityNotFoundException e) {
            // Only a missing activity is caught; other exceptions propagate after finally has run.
            L.e(LOG_TAG, "no activity for the intro page: " + e.getMessage(), e);
        } finally {
            // Finish the InitActivity
            finish();
        }
    }
}
