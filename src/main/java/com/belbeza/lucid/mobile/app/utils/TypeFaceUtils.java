/*
 * Applies a single shared typeface to text views. The typeface is loaded on first use from the
 * font asset named by the custom typeface setting and kept in a static field.
 */
package com.belbeza.lucid.mobile.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayerConfig;

/**
 * The app's own typeface, the font asset named by the custom typeface setting.
 */
public class TypeFaceUtils {

    private static Typeface typeface;

    public static void applyTypeface(Context context, TextView textView) {
        textView.setTypeface(getTypeface(context));
    }

    /**
     * Synchronized so concurrent first calls create the typeface only once. Later calls ignore the
     * context.
     */
    private static synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(),
                    LucidPlayerConfig.customTypeFaceName());
        }
        return typeface;
    }
}
