/*
 * Hosts one WebViewFragment that shows the page named by the "_content_path" intent extra, and
 * titles the action bar from the "_title" extra or, once a page loads, from that page's own title.
 * The action bar Up button and the system back button both go through doBackNavigation first. That
 * gives the fragment in the container the chance to consume the press. Only when it does not does
 * Up finish the activity, or back fall through to the default handling.
 */
package com.belbeza.lucid.mobile.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.listener.BackButtonPressedListener;
import com.belbeza.lucid.mobile.app.listener.WebViewPageListener;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

public class ContentActivity extends LucidActivity 
        implements Constants, WebViewPageListener {

    private final String LOG_TAG = ContentActivity.class.getSimpleName(); 
    
    /**
     * Gates doBackNavigation; when false, both Up and back skip the fragment and go straight to
     * finish or the default back behaviour.
     */
    private boolean mBackNavigationEnabled = true;
    
    private String mContentPath;

    private String mTitle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content);

        mContentPath = getIntent().getStringExtra("_content_path");

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, so adding here again would put a second fragment into the container.
        if (savedInstanceState == null) {
            Fragment fragment = WebViewFragment.newInstance(mContentPath);
            // add it
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, fragment);
            ft.commit();
        }

        // enable back navigation
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
        // title
        mTitle = getIntent().getStringExtra("_title");       
        // A blank or missing extra leaves the action bar's default title in place.
        if (StringUtils.isNotBlank(mTitle)) {
            // set title bar
            actionBar.setTitle(mTitle);
        }
    }
    
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        
        // Blank titles, such as a loaded page without one, reach super.setTitle but leave the
        // action bar title as it was.
        if (StringUtils.isNotBlank(title)) {
            // set title bar
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is treated like back: the fragment may consume it, and only when it does not
                // does the activity close.
                if (!doBackNavigation()) {
                    finish();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;  
    }

    @Override
    public void onBackPressed() {
        if (!doBackNavigation()) {
            super.onBackPressed();
        }
    }
    
    /* callbacks */
    
    @Override
    public void onPageFinished(final WebView view, final String url) {
        L.d(LOG_TAG, "onPageFinished, url: " + url);
        
        // set title
        setTitle(view.getTitle());
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        L.d(LOG_TAG, "onPageStarted, url: " + url);
    }
    
    /* private methods */
    
    private boolean doBackNavigation() {
        // Returns true only when the container's fragment implements BackButtonPressedListener and
        // reports the press as handled. With no fragment present, instanceof is false, so the
        // result is false.
        if (mBackNavigationEnabled) {
            // get fragment
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // if fragment implements
            if (fragment instanceof BackButtonPressedListener) {
                // inform fragment back button pressed
                return ((BackButtonPressedListener) fragment).onBackButtonPressed();
            }
        }
        
        return false;
    }    
}
