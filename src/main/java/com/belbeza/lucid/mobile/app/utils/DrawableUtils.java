package com.belbeza.lucid.mobile.app.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes for drawing.
 */
public class DrawableUtils {

    /**
     * The pixels of a size in density-independent pixels on this screen.
     */
    public static int getDensityPixels(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
