/*
 * Sends error messages, with an optional exception, to Android's log under the tag minialarm; the
 * debug and info methods have empty bodies and discard their messages.
 */
package com.veldaro.minialarm.utils;

import android.util.Log;

public class LogUtil {

    public static void e(String message) {
        Log.e("minialarm", message);
    }

    public static void e(String message, Exception exception) {
        Log.e("minialarm", message, exception);
    }

    public static void d(String message) {
    }

    public static void i(String message) {
    }

}
