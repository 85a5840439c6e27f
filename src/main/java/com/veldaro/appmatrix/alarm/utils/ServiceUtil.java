/*
 * Starts a service, swallowing any exception so callers never learn whether the start was refused.
 */
package com.veldaro.appmatrix.alarm.utils;

import android.content.Context;
import android.content.Intent;

public class ServiceUtil {
    // 启动服务
    public static void startService(Context ctx, Intent serviceIntent) {
        try {
            ctx.startService(serviceIntent);
        } catch (Exception e) {
            // 忽略 SecurityException 或其他异常
        }
    }
}
