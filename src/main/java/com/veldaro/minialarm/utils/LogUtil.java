package com.veldaro.minialarm.utils;

import android.util.Log;

/**
 * Only e writes to logcat, under the tag "minialarm".
 */
public class LogUtil {

    public static void e(String e) {
        Log.e("minialarm", e);
    }

    public static void e(String e, Exception expression) {
        Log.e("minialarm", e, expression);
    }

    /**
     * d and i discard their messages.
     */
    public static void d(String e) {
    }

    public static void i(String e) {
    }

}
