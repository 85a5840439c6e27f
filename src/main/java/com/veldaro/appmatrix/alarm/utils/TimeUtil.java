/*
 * Formats epoch milliseconds as a "yyyy-MM-dd HH:mm:ss" string in the default time zone.
 */
package com.veldaro.appmatrix.alarm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    // 毫秒时间戳转为本地时间字符串
    public static String toHumanString(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
