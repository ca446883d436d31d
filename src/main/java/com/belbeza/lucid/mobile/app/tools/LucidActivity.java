package com.belbeza.lucid.mobile.app.tools;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.app.utils.TypeFaceUtils;
import com.belbeza.lucid.mobile.core.PlayerKey;

/**
 * Base class for activities in Player for Mobile apps.
 */
public abstract class LucidActivity extends AppCompatActivity {

    private boolean created;
    private boolean destroyed;

    /**
     * Get an instance of LucidPlayer.
     *
     * @return instance of {@link LucidPlayer}.
     */
    public LucidPlayer getLucidApplication(){
        // The cast assumes the application class is LucidPlayer. Any other application class
        // throws ClassCastException here.
        return (LucidPlayer) this.getApplication();
    }

    /**
     * Get the playerKey instance.
     *
     * @return {@link PlayerKey} in use by this instance of the application.
     */
    public PlayerKey getPlayerKey(){
        return getLucidApplication().getPlayerKey();
    }

    /**
     * Get the database helper for accessing the key database.
     *
     * @return database helper instance.
     */
    protected DatabaseHelper getHelper(){
        // Get the database helper from the application instance.
        return LucidPlayer.getInstance().getDatabaseHelper(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        created = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyed = true;
    }

    /**
     * Configure the typeface for the activity action bar.
     */
    protected void initActionBarTypeFace(){
        int resId = -1;
        // From Honeycomb onward the title view uses the platform id "action_bar_title" in the
        // "android" package. Earlier versions use the app's own R.id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            resId = getResources().getIdentifier("action_bar_title", "id", "android");
        }else{
            resId = R.id.action_bar_title;
        }

        // If the resource id is found, set the type face for the action bar text view.
        if (resId != -1){
            // findViewById may return null if the title view is absent. applyTypeFace tolerates
            // that.
            TextView action_bar_title = (TextView) findViewById(resId);
            applyTypeFace(action_bar_title);
        }
    }

    /**
     * Apply the application type face to the specified text view.
     *
     * @param textView the view to apply the type face for.
     */
    protected void applyTypeFace(TextView textView){
        // A null view is ignored so callers need not check lookups first.
        if(textView != null){
            TypeFaceUtils.applyTypeface(this, textView);
        }
    }
}
