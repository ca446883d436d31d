/*
 * Walks the main screen's drawer and clicks each of the four text-page items. Each click must
 * start WebViewActivity with a title extra and an asset content path. The intent from the last
 * click is then used to open a page, and the test checks that asset links load in place and that
 * back first steps through the web view's history before finishing the activity. A second test
 * checks that an intent with no content path shows a blank asset page. Screen helpers such as
 * startMain, nextStarted, start and fragment come from ScreenTestBase.
 */
package com.belbeza.lucid.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.drawer.ActionDrawerItem;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.mobile.ecosites.AppHost;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebPagesTest extends ScreenTestBase {

    @Test
    public void theDrawerPagesOpenAndBackGoesThroughTheirHistory() {
        MainActivity main = startMain();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        List<String> opened = new ArrayList<String>();
        Intent intent = null;
        // Every row is scanned because the drawer can hold other entries. Only ActionDrawerItems
        // named glossary, howto, terms or about are clicked, so `opened` follows the drawer's
        // order rather than the order of the names here.
        for (int i = 0; i < drawer.getCount(); i++) {
            Object item = drawer.getItemAtPosition(i);
            if (item instanceof ActionDrawerItem && Arrays.asList("glossary", "howto", "terms",
                    "about").contains(((ActionDrawerItem) item).getName())) {
                // There is no row view to pass, so the view is null and the row position doubles
                // as the id.
                drawer.performItemClick(null, i, i);
                AppHost.settle();
                intent = nextStarted();
                assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
                opened.add(intent.getStringExtra("_title") + " "
                        + intent.getStringExtra("_content_path"));
            }
        }
        // This pins both the drawer order and each title/path pair. For example, the howto item is
        // titled "How to use" but its path keeps the item's name.
        assertEquals(Arrays.asList("Glossary ecosites/text/glossary.html",
                "How to use ecosites/text/howto.html", "Terms of use ecosites/text/terms.html",
                "About ecosites/text/about.html"), opened);

        // `intent` still holds the last match from the loop, the About page, which is why the
        // expected title is "About".
        WebViewActivity page = start(WebViewActivity.class, intent);
        assertEquals("About", page.getSupportActionBar().getTitle());
        WebView webView = fragment(page, WebViewFragment.class).getWebView();
        String glossary = "file:///android_asset/ecosites/text/glossary.html";
        // An asset link on a drawer page loads in place.
        assertFalse(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, glossary));
        // Loading glossary adds an entry on top of about.html, so there is one step of history for
        // back to undo.
        webView.loadUrl(glossary);

        // The first back only moves the web view back to about.html and leaves the activity open.
        // The second back has no history left, so it finishes the activity.
        page.onBackPressed();
        assertEquals("file:///android_asset/ecosites/text/about.html", webView.getUrl());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutAPathThePageIsBlank() {
        startMain();
        // A bare Intent has no _content_path extra, so the fragment falls back to
        // resources/blank.htm, and that asset path is then checked to exist.
        WebViewActivity page = start(WebViewActivity.class, new Intent());
        assertEquals("file:///android_asset/resources/blank.htm",
                fragment(page, WebViewFragment.class).getWebView().getUrl());
        assertTrue(AssetsUtils.isAssetPathValid("resources/blank.htm"));
    }
}
