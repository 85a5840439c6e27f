package com.veldaro.appmatrix.alarm.utils;

import android.util.Log;

/**
 * 日志工具类，统一管理日志输出格式
 */
public class LogUtil {
    // 定义日志标签
    private static final String TAG = "AlarmPlugin";

    /**
     * 输出调试级别日志
     * @param message 日志内容
     */
    public static void d(String message) {
        // All output shares the single TAG so logs can be filtered together.
        Log.d(TAG, message);
    }

    /**
     * 输出信息级别日志
     * @param message 日志内容
     */
    public static void i(String message) {
        Log.i(TAG, message);
    }

    /**
     * 输出错误级别日志
     * @param message 日志内容
     */
    public static void e(String message) {
        Log.e(TAG, message);
    }

    /**
     * 输出错误级别日志，包含异常信息
     * @param message 日志内容
     * @param exception 异常对象
     */
    public static void e(String message, Exception exception) {
        // Passing the exception lets Log print its stack trace as well as the message.
        Log.e(TAG, message, exception);
    }
}
