package com.belbeza.lucid.mobile.core.utils;

import android.util.Log;

/**
 * Logging over android.util.Log. It is called before LucidPlayer.onCreate has finished, so it
 * touches nothing of LucidPlayer.
 */
public class L {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
