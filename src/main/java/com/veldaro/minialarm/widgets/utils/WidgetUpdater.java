/*
 * Asks a widget provider to refresh by sending an explicit broadcast. The intent carries a custom
 * action and names the provider class directly, so only that receiver in this app gets it. The
 * provider decides how to handle the action.
 */
package com.veldaro.minialarm.widgets.utils;

import android.content.Context;
import android.content.Intent;

import com.veldaro.minialarm.widgets.alarm.AlarmWidgetProvider;
import com.veldaro.minialarm.widgets.anniversary.AnniversaryWidgetProvider;

public class WidgetUpdater {
    /**
     * 触发刷新纪念日小组件
     */
    public static void updateAnniversaryWidget(Context context) {
        Intent intent = new Intent("com.veldaro.minialarm.UPDATE_ANNIVERSARY_WIDGET");
        intent.setClass(context, AnniversaryWidgetProvider.class);
        context.sendBroadcast(intent);
    }

    /**
     * 触发刷新闹钟小组件
     */
    public static void updateAlarmWidget(Context context) {
        Intent intent = new Intent("com.veldaro.minialarm.UPDATE_ALARM_WIDGET");
        intent.setClass(context, AlarmWidgetProvider.class);
        context.sendBroadcast(intent);
    }
}
