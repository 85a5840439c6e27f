/*
 * Schedules alarm broadcasts to AlarmReceiver in two ways: in-process timers on the main-thread
 * Handler, held in two static maps keyed by alarm id, and exact wake-up alarms through
 * AlarmManager wrapped in broadcast PendingIntents. setDelayedAlarm turns a relative delay into an
 * absolute trigger second and hands it to setPendingAlarm. Cancelling rebuilds the same base
 * intent and request code so AlarmManager can match the PendingIntent it holds, and stopAlarm
 * stops AlarmService before doing that.
 */
package com.veldaro.appmatrix.alarm.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.veldaro.appmatrix.alarm.receiver.AlarmReceiver;
import com.veldaro.appmatrix.alarm.service.AlarmService;

import java.util.HashMap;
import java.util.Map;

public class AlarmUtil {
    // 使用Handler实现定时功能
    public static final Map<Integer, Handler> immediateAlarmHandlers = new HashMap<>();
    /**
     * Paired with the map above and keyed by alarm id; setImmediateAlarm adds to both, and only
     * cancelImmediateAlarm removes, so an entry remains after its runnable has fired.
     */
    public static final Map<Integer, Runnable> immediateAlarmRunnables = new HashMap<>();

    // 公共方法：获取PendingIntent标志
    public static int getPendingIntentFlags() {
        // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT alone,
        // which makes a matching PendingIntent take the newest intent's extras.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    // 创建基础的警报Intent
    public static Intent createBaseAlarmIntent(Context context, int id) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.appmatrix.alarm.ALARM_ACTION");
        intent.putExtra("id", id);
        // PendingIntent matching ignores extras, so the per-id category keeps the intents for
        // different ids distinct; stopPendingAlarm depends on rebuilding exactly this intent.
        intent.addCategory("alarm_id_" + id);

        return intent;
    }

    public static boolean setImmediateAlarm(Context context, Intent intent, int delaySeconds) {
        // The timer is keyed by the intent's "id" extra, and an intent without it falls under id
        // 0; cancelling first means a repeat call for the same id replaces the earlier timer
        // instead of adding a second.
        int id = intent.getIntExtra("id", 0);

        // 先取消已存在的定时器
        cancelImmediateAlarm(id);

        // 创建新的Handler和Runnable
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = () -> {
            context.sendBroadcast(intent);
        };

        // 保存Handler和Runnable引用
        immediateAlarmHandlers.put(id, handler);
        immediateAlarmRunnables.put(id, runnable);

        // 延迟执行
        handler.postDelayed(runnable, delaySeconds * 1000L);

        return true;
    }

    // 取消指定ID的即时定时器
    public static void cancelImmediateAlarm(int id) {
        Handler handler = immediateAlarmHandlers.get(id);
        Runnable runnable = immediateAlarmRunnables.get(id);

        // Acts only when both maps hold an entry for the id, so an unknown id is a no-op.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            immediateAlarmHandlers.remove(id);
            immediateAlarmRunnables.remove(id);
        }
    }

    // 设置延迟定时警报
    public static boolean setDelayedAlarm(Context context, Intent intent, int delaySeconds, int alarmRequestCode) {
        long currentSeconds = System.currentTimeMillis() / 1000;
        // Epoch seconds are narrowed to int here; e.g. a clock at 1000 s with a 600 s delay gives
        // 1600, which setPendingAlarm turns back into 1,600,000 ms.
        int triggerAtSeconds = (int) (currentSeconds + delaySeconds);
        return setPendingAlarm(context, intent, triggerAtSeconds, alarmRequestCode);
    }

    // 设置定时警报
    public static boolean setPendingAlarm(Context context, Intent intent, int triggerAtSeconds, int alarmRequestCode) {
        long triggerAtMillis = triggerAtSeconds * 1000L;
        try {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    alarmRequestCode,
                    intent,
                    getPendingIntentFlags());

            LogUtil.d("alarmMain::setPendingAlarm => id['"+ alarmRequestCode + "','" + TimeUtil.toHumanString(triggerAtMillis) + "']");

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // 根据Android版本选择合适的设置方法
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // RTC_WAKEUP uses wall-clock time and wakes the device, and the AllowWhileIdle
                // variant also fires during Doze; setting an alarm with an equal PendingIntent
                // replaces the earlier one.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            }

            return true;
        } catch (Exception e) {
            // Any exception from building the PendingIntent or from scheduling is logged and
            // reported as false instead of being thrown.
            LogUtil.e("AlarmUtil::setPendingAlarm => exception['" + e.getMessage() + "']", e);

            return false;
        }
    }

    // 关闭定时警报
    public static boolean stopPendingAlarm(Context context, int id) {
        try {
            // 取消即时定时器
            cancelImmediateAlarm(id);

            Intent intent = createBaseAlarmIntent(context, id);

            // The same request code and an intent equal under filterEquals yield a PendingIntent
            // that matches the scheduled one, which cancel then removes; alarms set under another
            // request code or intent are left alone.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    id,
                    intent,
                    getPendingIntentFlags());

            // 取消警报
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);

            LogUtil.d("alarmMain::stopPendingAlarm => id['"+ id + "']");

            return true;
        } catch (Exception e) {
            LogUtil.e("AlarmUtil::stopPendingAlarm => exception['" + e.getMessage() + "']", e);

            return false;
        }
    }

    // 打印Intent的所有键值对
    public static void printIntentExtras(String tag, Intent intent) {
        if (intent == null) {
            LogUtil.d(tag + "::" + "printIntentExtras => Intent is null");

            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            LogUtil.d(tag + "::" + "printIntentExtras => Intent not extras");

            return;
        }

        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            LogUtil.d(tag + "::" + "printIntentExtras => key['" + key + "'] => value['" + value + "']");
        }
    }

    // 停止闹钟服务和定时警报
    public static boolean stopAlarm(Context context, int id) {
        // 停止闹钟服务
        Intent serviceIntent = new Intent(context, AlarmService.class);
        // stopService ends the service however many times it was started and does not deliver this
        // action or extra; the return value comes only from stopPendingAlarm.
        serviceIntent.setAction("ACTION_STOP_ALARM");
        serviceIntent.putExtra("id", id);
        context.stopService(serviceIntent);

        // 停止定时警报
        return stopPendingAlarm(context, id);
    }
}
