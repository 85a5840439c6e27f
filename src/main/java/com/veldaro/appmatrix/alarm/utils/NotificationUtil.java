/*
 * Turns a service into a foreground service that shows a silent, high-priority alarm notification.
 * showNotification fills in a default title and text, makes sure the "alarm_channel" channel
 * exists on API 26+, builds the notification through createNotification and calls startForeground
 * with alarmId as the notification id. Tapping the notification, or its full-screen intent, opens
 * the app's launch activity carrying the given action and extras.
 */
package com.veldaro.appmatrix.alarm.utils;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;

public class NotificationUtil {
    public static void createNotificationChannel(Context ctx) {
        // Android 8.0及以上版本需要创建通知通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "alarm_channel",
                    "闹铃提醒通知",
                    NotificationManager.IMPORTANCE_HIGH
            );

            // No sound on the channel, which matches setSound(null) on the builder; once a channel
            // exists, creating it again with the same id does not change its sound.
            channel.setSound(null, null);

            NotificationManager notificationManager = ctx.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * 显示带有标题和内容的提醒通知，并将服务设置为前台服务
     *
     * @param service 前台服务
     * @param action 点击通知时启动的Intent的action
     * @param alarmId 闹钟ID（作为通知ID使用）
     * @param title 通知标题
     * @param content 通知内容
     * @param fullScreen 是否使用全屏Intent
     * @param intentExtra 附加到点击Intent的数据
     * @return 成功设置前台服务时返回true，否则返回false
     */
    public static boolean showNotification(Service service, String action, int alarmId, String title, String content,
        boolean fullScreen, Intent intentExtra) {
        // 处理标题和内容的默认值
        String notificationTitle = title != null ? title : "闹铃提醒";
        String notificationContent = content != null ? content : "设定的提醒已到时间，请您点击查看！";

        // 创建通知渠道（Android 8.0+）
        createNotificationChannel(service);

        // 构建通知对象
        Notification notification = createNotification(service, action, notificationTitle, notificationContent, fullScreen, intentExtra);

        // 尝试将服务设置为前台服务
        try {
            // 根据Android版本选择合适的前台服务启动方式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+ (API 30+)
                service.startForeground(alarmId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                // Android 11以下版本
                service.startForeground(alarmId, notification);
            }

            // On API 30+ the media-playback foreground type is passed, while older versions take
            // no type argument; reaching this line means the service is now in the foreground.
            return true;
        } catch (Exception e) {
            // 根据Android版本捕获特定的异常类型
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e instanceof ForegroundServiceStartNotAllowedException) {
                // Android 12+ (API 31+)
                LogUtil.e("showNotification => ERROR: Foreground service start not allowed", e);
            } else if (e instanceof SecurityException) {
                // 处理SecurityException
                LogUtil.e("showNotification => ERROR: Security exception", e);
            } else {
                // 捕获其他可能的异常
                LogUtil.e("showNotification => ERROR: Unknown exception", e);
            }

            // Each exception is logged by kind and becomes false; the API 31 check guards the
            // instanceof because that exception class exists only from Android 12, and an
            // exception from createNotification is raised before the try and leaves this method.
            return false;
        }
    }

    /**
     * 创建通知对象
     *
     * @param ctx 应用上下文
     * @param action 点击通知时启动的Intent的action
     * @param title 通知标题
     * @param content 通知内容
     * @param fullScreen 是否使用全屏Intent
     * @param intentExtra 附加到点击Intent的数据
     * @return 构建好的Notification对象
     */
    public static Notification createNotification(Context ctx, String action, String title, String content,
        boolean fullScreen, Intent intentExtra) {
        // 获取应用图标
        int iconResId;

        // The app's own icon becomes the small icon, and a failed lookup is rethrown unchecked.
        try {
            ApplicationInfo ai = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), 0);
            iconResId = ai.icon;
        } catch (Exception e) {
            throw new RuntimeException("Failed to retrieve application icon", e);
        }

        // 创建通知点击时的PendingIntent
        PendingIntent pendingIntent = null;
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());

        // Without a launch activity a bare intent is used, so the tap resolves only by the given
        // action.
        if (null == intent) {
            intent = new Intent();
        }

        intent.setAction(action);
        intent.putExtras(intentExtra);

        // Request code 0 is shared, so notifications whose intents are equal apart from extras
        // share one PendingIntent, and FLAG_UPDATE_CURRENT gives it the newest extras.
        pendingIntent = PendingIntent.getActivity(
                ctx,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        // 构建通知
        Notification.Builder builder;

        // On API 26+ the builder is tied to "alarm_channel", which has to be created first for the
        // notification to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(ctx, "alarm_channel");
        } else {
            // Android 7.1及以下版本不需要通道ID
            builder = new Notification.Builder(ctx);
        }

        // PRIORITY_MAX and the sound setting apply below API 26, and after that the channel
        // governs them; ongoing keeps the notification from being swiped away, and auto-cancel
        // removes it when tapped.
        builder.setSmallIcon(iconResId)
                .setContentTitle(title)
                .setContentText(content)

                // 提高通知优先级，确保在锁屏状态下可见
                .setPriority(Notification.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_ALARM)

                .setAutoCancel(true)

                // 前台服务通知必须设置
                .setOngoing(true)

                // 添加可点击能力
                .setContentIntent(pendingIntent)

                // 不指定声音
                .setSound(null)

                // 让通知在锁屏上可见
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        // Android 12+ 立即显示前台服务通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Without this, Android 12+ may hold back a foreground service notification for up to
            // ten seconds.
            builder.setForegroundServiceBehavior(
                    Notification.FOREGROUND_SERVICE_IMMEDIATE
            );
        }

        if (fullScreen) {
            // Reuses the tap PendingIntent as the full-screen intent, which the system may launch
            // directly, for example when the screen is locked; true marks it high priority.
            builder.setFullScreenIntent(pendingIntent, true);
        }

        // 构建并返回通知
        return builder.build();
    }
}
