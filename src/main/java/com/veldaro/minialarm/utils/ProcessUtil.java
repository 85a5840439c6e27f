/*
 * Two Android helpers: one finds the running process's name by matching its pid among the app's
 * running processes, and the other registers a silent notification channel on API 26 and above.
 */
package com.veldaro.minialarm.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class ProcessUtil {

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 遍历运行进程
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26, so older versions skip creation entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "极简闹钟",
                    "闹钟响铃提醒通知",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // A null sound makes notifications posted to this channel silent.
            channel.setSound(null, null);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
